/*
 * Shows a list of stations, one row per ExerciseRelation. Each row shows the exercise name from
 * Utilities.getExerciseName and a three-digit station number taken from the relation's order.
 * Admin users, going by the franchisee's adminAccess setting, get delete, search and move controls
 * in place of the number. Search, play and delete clicks are forwarded, with the row position, to
 * the ButtonListener, which must be set first. Item ids are simply positions.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;

import java.util.List;

public class ExerciseListAdapter extends BaseAdapter {

    private static final String TAG = "ExerciseListAdapter";

    private ButtonListener listener;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<ExercisesRelationModel.ExerciseRelation> exerciseRelationList;

    public ExerciseListAdapter(List<ExercisesRelationModel.ExerciseRelation> exerciseRelationList, Context context) {
        this.exerciseRelationList = exerciseRelationList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public interface ButtonListener {
        void onDelete(int pos);
        void onSearch(int pos);
        void onPlay(int pos); }

    public void setOnButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return exerciseRelationList.size() ;
    }

    @Override
    public ExercisesRelationModel.ExerciseRelation getItem(int i) {
        return exerciseRelationList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it does not follow an item when the list is reordered.
        return i;
    }

    static class ViewHolder {
        ImageButton deleteWorkout;
        ImageButton moveWorkout;
        TextView numStation;
        TextView exerciseName;
        ImageButton searchWorkout;
        ImageButton playWorkout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView==null)
        {
            // With a null parent, the layout params on the root of the XML are not applied.
            convertView= layoutInflater.inflate(R.layout.edit_station_item, null);
            viewHolder = new ViewHolder();
            // These casts require the views with these ids in edit_station_item to be
            // ImageButtons.
            viewHolder.deleteWorkout = (ImageButton) convertView.findViewById(R.id.deleteWorkout);
            viewHolder.numStation = (TextView) convertView.findViewById(R.id.numStation);
            viewHolder.exerciseName = (TextView) convertView.findViewById(R.id.exerciseName);
            viewHolder.searchWorkout = (ImageButton) convertView.findViewById(R.id.searchWorkout);
            viewHolder.playWorkout = (ImageButton) convertView.findViewById(R.id.playWorkout);
            viewHolder.moveWorkout = (ImageButton) convertView.findViewById(R.id.moveWorkout);
            // Admin users get the delete, search and move buttons and the number is hidden; other
            // users get only the number. This is decided once per inflated row.
            if (Constants.TIMELINE_MODEL.json.franchisee.adminAccess.equals("true")){
                viewHolder.deleteWorkout.setVisibility(View.VISIBLE);
                viewHolder.numStation.setVisibility(View.GONE);
                viewHolder.searchWorkout.setVisibility(View.VISIBLE);
                viewHolder.moveWorkout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteWorkout.setVisibility(View.GONE);
                viewHolder.numStation.setVisibility(View.VISIBLE);
                viewHolder.searchWorkout.setVisibility(View.GONE);
                viewHolder.moveWorkout.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.exerciseName.setText(Utilities.getExerciseName(exerciseRelationList.get(position),Constants.EXERCISES_LIST.data));
            Log.e(TAG, "exerciseRelationList.get(position).order"+exerciseRelationList.get(position).order);
        // The order string is parsed, incremented and zero-padded, so order "4" shows "005". An
        // order that is not a number throws NumberFormatException.
        viewHolder.numStation.setText(String.format("%03d", Integer.parseInt(exerciseRelationList.get(position).order) + 1));

        viewHolder.searchWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearch(position);
            }
        });
        viewHolder.playWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlay(position);
            }
        });
        // Returns false, so the long press is reported as not handled.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Clicks call the listener without a null check.
        viewHolder.deleteWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
        return convertView;
    }
}
