/*
 * Builds the rows of a settings list from SettingItem objects and reuses row views through a
 * ViewHolder kept in each view's tag. The item's title selects special handling. Rows waiting for
 * a value show a loading indicator, the timerip row shows Offline when it has no value, and the
 * concept2_scoreboard row shows a switch whose changes go to ItemInteractionCallback together with
 * the item's tag. Items whose action is spacer are hidden, and disabled items are greyed out,
 * shortened and made unclickable.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.SettingItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class SettingsListViewAdapter extends BaseAdapter {
	private List<SettingItem> settingItemList;
	private Context context;
	private ItemInteractionCallback callback;

	// Constructor
	public SettingsListViewAdapter(Context context, List<SettingItem> data, ItemInteractionCallback callback) {
		this.context = context;
		this.settingItemList = data;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		Log.d("list", settingItemList.size() + "");
		return settingItemList.size();
	}

	@Override
	public String getItem(int i) {
		// Returns the item's action string rather than the SettingItem itself.
		return settingItemList.get(i).action;
	}

	/**
	 * ListView asks this for each row, so a disabled item can't be clicked or selected.
	 */
	public boolean isEnabled(int position) {
		return settingItemList.get(position).enabled;
	}

	@Override
	//get view for every item of list view
	public View getView(int position, View convertView, ViewGroup parent) {
		final SettingItem item = settingItemList.get(position);
		ViewHolder holder;

		// Child views are looked up once per inflated row and kept in the tag; later calls only
		// rebind them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_settings_listview, null);
			holder.title = (TextView) convertView.findViewById(R.id.titleText);
			// The title color is applied only when a row is first inflated; a malformed color
			// string throws, the trace is printed, and the layout's color stays.
			if (item.color != null && !item.color.isEmpty()) {
				try {
					holder.title.setTextColor(Color.parseColor(item.color));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.value = (TextView) convertView.findViewById(R.id.valueText);
			holder.description = (TextView) convertView.findViewById(R.id.descriptionText);
			holder.toggle = (Switch) convertView.findViewById(R.id.toggle);
			holder.loading = (AVLoadingIndicatorView) convertView.findViewById(R.id.updateIcon);
			holder.rightArrow = (ImageView) convertView.findViewById(R.id.rightArrow);
			holder.itemParentRelative = (RelativeLayout) convertView.findViewById(R.id.itemParent_relative);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may come from the switch row: only that row shows the switch in place of
		// its value.
		holder.value.setVisibility(View.VISIBLE);
		holder.toggle.setVisibility(View.GONE);

		// When a value is present, the arrow shows only for the change_program and
		// select_audio_playback titles.
		if (item.value != null && !item.value.equals("")) {
			if(item.title.equals(context.getResources().getString(R.string.change_program))
				|| item.title.equals(context.getResources().getString(R.string.select_audio_playback)))
				holder.rightArrow.setVisibility(View.VISIBLE);
			else
				holder.rightArrow.setVisibility(View.GONE);

		}
		// item.title is compared here for every item, spacers included, so it must be non-null.
		// These two rows show a loading indicator until their value arrives, and then show the
		// value in its place.
		if (item.title.equals(context.getResources().getString(R.string.access_code)) || item.title.equals(context.getResources().getString(R.string.weekday_config))) {
			if (item.value != null && !item.value.equals("")) {
				holder.loading.setVisibility(View.GONE);
				holder.value.setVisibility(View.VISIBLE);
			} else {
				holder.loading.setVisibility(View.VISIBLE);
				holder.value.setVisibility(View.GONE);
				holder.rightArrow.setVisibility(View.GONE);
			}
			// if item's name is timerip
		} else if (item.title.equals(context.getResources().getString(R.string.timerip))) {
			holder.loading.setVisibility(View.GONE);
			holder.value.setVisibility(View.VISIBLE);
			// An empty timerip value hides the arrow, while the value view stays visible to show
			// the Offline text set below.
			if (item.value == null || item.value.equals(""))
				holder.rightArrow.setVisibility(View.GONE);
		}


		// A null action leaves the row unfilled and visible; only an explicit "spacer" hides it. A
		// recycled spacer view is shown again for a setting.
		if (item.action == null || item.action.equals("spacer")) {
			if (item.action != null)
				convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			holder.title.setText(item.title);
			holder.value.setText(item.value);

			if (item.title.equals(context.getResources().getString(R.string.timerip))) {
				if (item.value == null || item.value.equals("")) {
					holder.value.setText("Offline");
				}
			}

			if (!item.enabled) {
				holder.title.setTextColor(Color.parseColor("#FF949494"));
				holder.description.setTextColor(Color.parseColor("#FF949494"));

			}
			// description must be non-null; an empty one hides the description line.
			if (!item.description.isEmpty()) {
				holder.description.setText(item.description);
				holder.description.setVisibility(View.VISIBLE);
			} else {
				holder.description.setVisibility(View.GONE);
			}
		}

		// Boolean.parseBoolean gives true only for "true" in any letter case, so a null value or
		// any other value shows the switch off.
		if (item.title.equals(context.getResources().getString(R.string.concept2_scoreboard))) {
			holder.value.setVisibility(View.GONE);
			holder.toggle.setVisibility(View.VISIBLE);
			holder.toggle.setEnabled(true);
			// A recycled switch still has the last listener: it is taken off, so binding a row
			// does not fire it.
			holder.toggle.setOnCheckedChangeListener(null);
			holder.toggle.setChecked(Boolean.parseBoolean(item.value));
			holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (callback != null) {
						// The switch is disabled until the host re-enables it, which blocks repeat
						// toggles while a change is pending.
						compoundButton.setEnabled(false);
						// The item's tag tells the host which setting changed.
						callback.onToggleChanged(item.getTag(), b);
					}
				}
			});
		}
		if (!item.enabled) {
			// Disabled rows get a fixed height of 50 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50);
			holder.itemParentRelative.setLayoutParams(params);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public TextView value;
		public TextView description;
		public Switch toggle;
		public AVLoadingIndicatorView loading;
		public ImageView rightArrow;
		public RelativeLayout itemParentRelative;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public interface ItemInteractionCallback {
		void onToggleChanged(String tag, boolean isChecked);
	}
}
