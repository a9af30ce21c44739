/*
 * Feeds a list of station numbers to a list view, labelling each row "STATION #" followed by the
 * number, so the value 3 is shown as "STATION #3". Rows are inflated only when no recycled view is
 * offered, with a holder kept in each row's tag.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solmelin.f45powerandroid.R;

import java.util.List;

public class StationAvatarListAdapter extends ArrayAdapter<Integer> {
    List<Integer> stationNumbers;

    public StationAvatarListAdapter(Context context, List<Integer> numberList) {
        super(context, R.layout.custom_stationlayout_stationavatar, numberList);
        stationNumbers = numberList;
    }

    @Override
    public int getCount() {
        // The count comes from the same list handed to the superclass, so both agree on the number
        // of rows.
        return stationNumbers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            //새로운 뷰를 만드는 경우
            viewholder = new Viewholder();

            LayoutInflater vi = LayoutInflater.from(getContext());
            // Passing parent with attachToRoot false lets the layout's root parameters apply
            // without adding the row to the parent, which the list view does itself.
            convertView = vi.inflate(R.layout.custom_stationlayout_stationavatar, parent, false);

            convertView.setTag(viewholder);
        } else {
            //recycle된 뷰가 있는 경우
            viewholder = (Viewholder) convertView.getTag();
        }

        //뷰에 들어갈 값들의 세팅
        viewholder.stationName = (TextView) convertView.findViewById(R.id.stationavatar_stationname);
        // The label's text view is looked up again on every call, so a recycled row gets its text
        // replaced with the current position's number.
        viewholder.stationName.setText("STATION #"+String.valueOf(stationNumbers.get(position)));

        return convertView;
    }

    static class Viewholder {
        TextView stationName;
    }
}
