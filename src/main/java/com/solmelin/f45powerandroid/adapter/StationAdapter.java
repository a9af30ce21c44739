/*
 * Backs a list view with station entries, each row showing a station's number and exercise name
 * from the note_item layout. New rows are inflated only when no recycled view is offered, and each
 * row keeps a holder in its tag so the two text views are looked up once per inflated view.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.model.StationModel;

import java.util.ArrayList;

public class StationAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<StationModel> stationArrayList;

    public StationAdapter(Context mContext, ArrayList<StationModel> stationArrayList) {
        this.mContext = mContext;
        this.stationArrayList = stationArrayList;
    }

    @Override
    public int getCount() {
        return stationArrayList.size();
    }

    @Override
    public StationModel getItem(int position) {
        return stationArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The same id, 0, is returned for every position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // attached as the tag; otherwise the holder stored earlier is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.note_item, null);
            holder.stationNumber = (TextView) convertView.findViewById(R.id.stationNumber);
            holder.exerciseName = (TextView) convertView.findViewById(R.id.workoutName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every call, recycled rows included, so text left from an earlier
        // position is overwritten.
        holder.stationNumber.setText(stationArrayList.get(position).stationNumber);
        holder.exerciseName.setText(stationArrayList.get(position).exerciseName);


        return convertView;
    }

    //ViewHolder pattern for efficient memory use and best performance
    class ViewHolder {
        TextView stationNumber;
        TextView exerciseName;
    }
}
