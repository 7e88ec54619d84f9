/*
 * Lists medicines in the ascending key order of the TreeMap given to the constructor. The keys are
 * copied once into mKeys, so a list position picks a key by index and the map then gives that
 * key's fields. getView inflates a row the first time it is needed and later reuses it through the
 * holder kept in the row's tag.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Adapter for the medicine search. The key is the medicine's name, and each field of the inner
 * map is shown below it as "field: value", one per line.
 */
class MedicamentosAdapter extends BaseAdapter {
    private final int layoutResourceId;
    private final Context context;
    private final TreeMap<String, TreeMap<String, String>> mData;
    private final String[] mKeys;

    public MedicamentosAdapter(Context context,
                               int layoutResourceId,
                               TreeMap<String, TreeMap<String, String>> mData) {
        this.mData = mData;
        // Snapshot of the keys in ascending String order, so position 0 is the smallest medicine
        // name and getCount matches the array's length.
        this.mKeys = mData.keySet().toArray(new String[mData.size()]);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(mKeys[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeMap<String, String> item = (TreeMap<String, String>) getItem(position);
        MedicamentoHolder holder;

        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new MedicamentoHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtSubTitle = convertView.findViewById(R.id.txtSubTitle);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById is not run again for it.
            holder = (MedicamentoHolder) convertView.getTag();
        }

        holder.txtTitle.setText(mKeys[position]);

        // Fields follow the inner TreeMap's key order and are joined by newlines, with none at the
        // end: {dose=10mg, via=oral} gives "dose: 10mg\nvia: oral", and an empty inner map gives
        // an empty subtitle.
        StringBuilder campos = new StringBuilder();
        for (Map.Entry<String, String> campo : item.entrySet()) {
            if (campos.length() > 0) {
                campos.append("\n");
            }
            campos.append(campo.getKey()).append(": ").append(campo.getValue());
        }
        holder.txtSubTitle.setText(campos);

        return convertView;
    }

    /**
     * Keeps the two TextViews of a row so a reused row skips the lookups.
     */
    static class MedicamentoHolder {
        TextView txtTitle;
        TextView txtSubTitle;
    }
}
