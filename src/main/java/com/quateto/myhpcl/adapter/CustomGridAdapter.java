/*
 * Feeds a GridView with one cell per transaction-type entry, showing that entry's description
 * beside the number at the same index of a parallel count array. Both come in through the
 * constructor, which keeps the given list and array references. Cells are inflated from grid_item,
 * and recycled cells are reused through a holder stored in the cell's tag.
 */
package com.quateto.myhpcl.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.OfflineAppUiTxnTypeSetup;

import java.util.List;

/**
 * Grid View adapter class
 *
 */
public class CustomGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<OfflineAppUiTxnTypeSetup> gridValues;
    /**
     * Read by position alongside gridValues, so it needs at least gridValues.size() entries; a
     * shorter array throws ArrayIndexOutOfBoundsException in getView.
     */
    private int taskCount[];

    /**
     * Constructor to set Grid values
     *
     * @param context
     * @param gridArray
     */
    public CustomGridAdapter(Context context, List<OfflineAppUiTxnTypeSetup> gridArray, int[] taskCount) {
        this.context = context;
        gridValues = gridArray;
        this.taskCount = taskCount;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list, not taskCount, sets how many cells the grid asks for.
        return gridValues.size();
    }

    @Override
    public Object getItem(int position) {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The two TextViews are looked up only when a new cell is inflated; a recycled cell brings
        // its holder back through the tag, so findViewById is skipped.
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.tvTaskName = convertView.findViewById(R.id.tvTask);
            holder.tvTaskCount = convertView.findViewById(R.id.tvTaskcount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.e("Position", String.valueOf(position));
        holder.tvTaskName.setText(gridValues.get(position).getTxn_desc());
        holder.tvTaskCount.setText(String.valueOf(taskCount[position]));
        return convertView;
    }

    private class ViewHolder {
        TextView tvTaskName;
        TextView tvTaskCount;
    }

}
