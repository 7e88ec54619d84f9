/*
 * Shows the themes of a TreeMap as list rows in ascending key order. The constructor copies the
 * keys into an array, and getItem and getView index that array by position to reach each Tema.
 * getView inflates a row once and reuses it through a holder in the row's tag, then fills the
 * title and subtitle from the Tema and the icon from the key.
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

/**
 * Adapter for the themes of an area. The key picks the icon and identifies the row; the Tema
 * supplies the title and subtitle.
 */
class TreeMapAdapter extends BaseAdapter {
    private final int layoutResourceId;
    private final Context context;
    private final TreeMap<String, Tema> mData;
    private final String[] mKeys;

    public TreeMapAdapter(Context context,
                          int layoutResourceId,
                          TreeMap<String, Tema> mData) {
        this.mData = mData;
        // Snapshot of the keys in ascending String order; position n is the n-th smallest theme
        // key.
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
        Tema item = (Tema) getItem(position);
        TemaHolder holder;

        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new TemaHolder();
            holder.imgIcon = convertView.findViewById(R.id.imgIcon);
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtSubTitle = convertView.findViewById(R.id.txtSubTitle);

            convertView.setTag(holder);
        } else {
            // A reused row keeps the views found when it was first inflated.
            holder = (TemaHolder) convertView.getTag();
        }

        holder.txtTitle.setText(item.titulo);
        holder.txtSubTitle.setText(item.subtitulo);

        // Lowercasing follows pt-BR rules instead of the device's default locale, so a key such as
        // "Saude" looks up the drawable "saude" on every device.
        Locale br = new Locale("pt", "BR");
        // The icon is the drawable named after the theme key; getIdentifier returns 0 when there
        // is none, and "outros" is used instead.
        int imgid = context.getResources().getIdentifier(
                mKeys[position].toLowerCase(br), "drawable", context.getPackageName());

        if (imgid == 0) {
            imgid = context.getResources().getIdentifier(
                    ("outros").toLowerCase(br), "drawable", context.getPackageName());
        }

        holder.imgIcon.setImageResource(imgid);

        // Keeps the row's theme key on the holder, so it can be read back from the row view
        // through getTag.
        holder.chave = mKeys[position];

        return convertView;
    }

    /**
     * Holds a row's views and its key; one instance is kept per inflated row.
     */
    static class TemaHolder {

        ImageView imgIcon;
        TextView txtTitle;
        TextView txtSubTitle;
        String chave;
    }
}
