/*
 * Supplies rows of night records to a list view, each row showing a header, a count and a time
 * taken from the NightDataPG at that position. Row views are inflated once and then reused, with a
 * ViewHolder kept as the view's tag so the three labels are not looked up again on each bind. The
 * list is held by reference, so changes made to it show after notifyDataSetChanged.
 */
package com.lanrira.popthecondom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NightsAdapterPG extends BaseAdapter {

    private LayoutInflater inflter;
    private NigthsPGActivity context;
    private ArrayList<NightDataPG> nightDataPGArrayList;

    public NightsAdapterPG(NigthsPGActivity context, ArrayList<NightDataPG> nightDataPGArrayList) {
        inflter = LayoutInflater.from(context);
        this.context = context;
        this.nightDataPGArrayList = nightDataPGArrayList;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the held list, so an empty list shows no rows.
        return getNightDataPGArrayList().size();
    }

    @Override
    public Object getItem(int position) {
        return nightDataPGArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ArrayList<NightDataPG> getNightDataPGArrayList() {

        return nightDataPGArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // labels are found once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflter.inflate(R.layout.list_item_pg, parent, false);

            holder.lblHeader = convertView.findViewById(R.id.lblHeader);
            holder.lblTime = convertView.findViewById(R.id.lblTime);
            holder.lblCount = convertView.findViewById(R.id.lblCondomCount);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        NightDataPG rowData = nightDataPGArrayList.get(position);
        holder.lblHeader.setText(rowData.getHeader());
        holder.lblCount.setText(rowData.getCount());
        holder.lblTime.setText(rowData.getTime());

        // Each bind stores the row index on the data object, so it holds the position it was last
        // shown at.
        rowData.setPosition(position);
        return convertView;
    }

    public static class ViewHolder {
        public TextView lblCount;
        public TextView lblHeader;
        public TextView lblTime;
        public int postion = -1;
    }
}
