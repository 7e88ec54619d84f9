/*
 * Feeds a ListView from a sorted String-to-String map, showing each key as a row title and its
 * value as the subtitle. The keys are copied into an array once, in the map's sorted order, and
 * every position indexes that array. Rows are recycled through a holder kept in the view tag,
 * which callers read back on clicks.
 */
package br.gov.sp.barueri.AppBarueri;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.TreeMap;

class SimpleTreeMapAdapter extends BaseAdapter {
    private final int layoutResourceId;
    private final Context context;
    private final TreeMap<String, String> mData;
    private final String[] mKeys;

    public SimpleTreeMapAdapter(Context context,
                                int layoutResourceId,
                                TreeMap<String, String> mData) {
        this.mData = mData;
        // Snapshot of the keys in ascending order; getCount uses the map's size, so the map must
        // not change after construction.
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
        String item = (String) getItem(position);
        TelefonesHolder holder;

        if (convertView == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new TelefonesHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtSubTitle = convertView.findViewById(R.id.txtSubTitle);

            // The holder stays in the tag so recycled rows skip findViewById and click handlers
            // can read the row's text.
            convertView.setTag(holder);
        } else {
            holder = (TelefonesHolder) convertView.getTag();
        }

        // Position 0 shows the alphabetically first key with its value as the subtitle.
        holder.txtTitle.setText(mKeys[position]);
        holder.txtSubTitle.setText(item);

        return convertView;
    }

    static class TelefonesHolder {
        TextView txtTitle;
        TextView txtSubTitle;
    }
}
