/*
 * Lists exercise names as rows with move and delete buttons and gives each name an id equal to its
 * index in the list at construction. getItemId looks the name up in that map, so ids follow names
 * rather than positions. The delete button shows only when the timeline model's franchisee
 * adminAccess field is the string true.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;

import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter extends ArrayAdapter<String> {

	/**
	 * Duplicate names share one entry holding the last index. That also makes the map smaller than
	 * the list, so the last positions fall past the bound in getItemId and get INVALID_ID.
	 */
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	Context context;
	List<String> objects;

	public StableArrayAdapter(Context context, List<String> objects) {
		super(context, R.layout.exercise_edit_item, objects);
		this.context = context;
		this.objects = objects;
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}
	}

	final int INVALID_ID = -1;

	@Override
	public long getItemId(int position) {
		if (position < 0 || position >= mIdMap.size()) {
			return INVALID_ID;
		}

		String item = getItem(position);
		Log.e("StableAdapter", item);
		// The name must have been in the list at construction, because a name added later has no
		// entry in the map.
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		// Ids are declared stable only below Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return false;
		else
			return true;
	}

	class ViewHolder {
		TextView name;
		ImageButton move;
		ImageButton delete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.exercise_edit_item, parent, false);

			holder.name = (TextView) rowView.findViewById(R.id.exerciseName);
			holder.move = (ImageButton) rowView.findViewById(R.id.moveWorkout);
			holder.delete = (ImageButton) rowView.findViewById(R.id.deleteWorkout);
			// Non-focusable buttons let the ListView still receive clicks on the row itself.
			holder.move.setFocusable(false);
			holder.delete.setFocusable(false);
			// This is checked only when a row is inflated, so reused rows keep the visibility set
			// for them at that time.
			if (Constants.TIMELINE_MODEL.json.franchisee.adminAccess
				.equals("true")) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		holder.name.setText(objects.get(position));

		return rowView;
	}
}
