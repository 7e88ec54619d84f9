/*
 * Feeds a ListView of wait times from a sorted map of place names to detail maps holding "tempo"
 * and "atualizacao". Each row shows the name, the estimated time and the update time, plus a fixed
 * icon resolved by drawable name at run time. Keys are copied once in sorted order and positions
 * index them; the holder in each row's tag also keeps the row's key.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.TreeMap;

class TempoAtendAdapter extends BaseAdapter {
    private final int layoutResourceId;
    private final Context context;
    private final TreeMap<String, TreeMap<String, String>> mData;
    private final String[] mKeys;

    public TempoAtendAdapter(Context context,
                             int layoutResourceId,
                             TreeMap<String, TreeMap<String, String>> mData) {
        this.mData = mData;
        // Snapshot of the keys in ascending order; the map must not change afterwards, as getCount
        // reads its current size.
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
        // The cast holds because the constructor only accepts values of this map type.
        TreeMap<String, String> item = (TreeMap<String, String>) getItem(position);
        TempoHolder holder;

        if (convertView == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new TempoHolder();
            holder.imgIcon = convertView.findViewById(R.id.imgIcon);
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtSubTitle = convertView.findViewById(R.id.txtSubTitle);
            holder.txtSubTitle2 = convertView.findViewById(R.id.txtSubTitle2);

            convertView.setTag(holder);
        } else {
            holder = (TempoHolder) convertView.getTag();
        }

        holder.txtTitle.setText(mKeys[position]);

        Locale br = new Locale("pt", "BR");
        // getIdentifier returns 0 when no drawable has that name, which selects the "outros"
        // drawable below.
        int imgid = context.getResources().getIdentifier(
                ("tempodeespera").toLowerCase(br), "drawable", context.getPackageName());

        if (imgid == 0) {
            imgid = context.getResources().getIdentifier(
                    ("outros").toLowerCase(br), "drawable", context.getPackageName());
        }

        holder.imgIcon.setImageResource(imgid);

        // A detail map without "tempo" or "atualizacao" shows the text "null" after the label,
        // from string concatenation.
        holder.txtSubTitle.setText("Tempo Estimado: " + item.get("tempo"));
        holder.txtSubTitle2.setText("Atualizado Em: " + item.get("atualizacao"));

        // The key goes into the holder so code reading the tag can tell which place the row is
        // for.
        holder.chave = mKeys[position];

        return convertView;
    }

    static class TempoHolder {

        ImageView imgIcon;
        TextView txtTitle;
        TextView txtSubTitle;
        TextView txtSubTitle2;
        String chave;
    }
}
