/*
 * Lets the user switch an offline mode on or off and pick one saved timeline, stored in a local
 * greenDAO table under a "Week N Day M" label. Turning the switch on serialises the shared
 * Constants.TIMELINE_MODEL to JSON, stores it under its label (replacing any row with that label)
 * and rebuilds the radio list. Pressing OK loads the checked label's JSON into static fields of
 * NanoHttpdBroadcastReceiver and saves the mode, label and timer IP to the "F45POWER" preferences.
 * Turning the switch off serves a failure JSON instead. The DAO is only fetched inside
 * setOfflineRadioGroupView, so that method must run before any other DAO use.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NanoHttpdBroadcastReceiver;
import com.solmelin.f45powerandroid.model.f45powerdao.Timelines;
import com.solmelin.f45powerandroid.model.f45powerdao.TimelinesDao;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.google.gson.Gson;

import java.util.List;

import newcomponents.BaseActivity;

import org.greenrobot.greendao.query.Query;

/**
 * Handles its own OK and Cancel clicks and the offline switch; each generated radio button gets
 * its own anonymous long-click and check listeners.
 */
public class OfflineTimelineFragment extends DialogFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private View baseView;
	private RadioGroup radioGroup;
	private Button okayBtn, cancelBtn;
	private Switch offlineModeSwitch;
	private LinearLayout llProgress;
	private ScrollView svRadioGroup;

	private Query<Timelines> timelinesQuery;
	/**
	 * Assigned only in getAllOfflineEntries, so it stays null until the radio list has been built
	 * once.
	 */
	private TimelinesDao timelinesDao;

	private SharedPreferences sharedPreference;
	/**
	 * One editor is reused for every write; each write path ends with commit().
	 */
	private SharedPreferences.Editor sharedPreferenceEditor;

	public static OfflineTimelineFragment newInstance() {

		OfflineTimelineFragment fragment = new OfflineTimelineFragment();

		return fragment;
	}

	public OfflineTimelineFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.dialog_offline_mode, container,
				false);

		// Preferences are opened before initialize because the switch listener it attaches writes
		// through this editor.
		this.sharedPreference = getActivity().getSharedPreferences("F45POWER",
				Context.MODE_PRIVATE);
		this.sharedPreferenceEditor = this.sharedPreference.edit();

		initialize(baseView);

		return baseView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.okayBtn) {
			if (Constants.SET_OFFLINE_MODE) {
				int radioButtonID = radioGroup.getCheckedRadioButtonId();

				// getCheckedRadioButtonId gives -1 when nothing is checked, so an empty selection
				// skips loading and saving.
				if (radioButtonID > 0) {
					View radioButton = radioGroup
							.findViewById(radioButtonID);
					int idx = radioGroup
							.indexOfChild(radioButton);

					RadioButton r = (RadioButton) radioGroup
							.getChildAt(idx);
					String selectedtext = r.getText().toString();
					// The button text is the lookup key; only the first matching row is served. If
					// none matches, nothing is stored, but the dialog still refreshes and closes.
					List<Timelines> offlineTimelines = getOfflineEntry(timelinesDao, selectedtext);

					if (offlineTimelines.size() > 0) {
						Timelines offlineTimelineModel = offlineTimelines.get(0);
	
						NanoHttpdBroadcastReceiver.response = offlineTimelineModel.getTimeline();
						NanoHttpdBroadcastReceiver.offlineWeekDay = selectedtext;
	
						this.sharedPreferenceEditor.putBoolean(
								"OFFLINE_MODE_STATE",
								Constants.SET_OFFLINE_MODE);
						this.sharedPreferenceEditor.putString(
								"OFFLINE_WEEK_DAY",
								selectedtext);
						this.sharedPreferenceEditor.putString("OFFLINE_TIMER_IP", Constants.TIMER_IP);
						this.sharedPreferenceEditor.commit();
	
						offlineModeSwitch.setSelected(true);
					}
				}
			}

			// Refresh previous instance
			((BaseActivity) getActivity())
					.refresh(com.solmelin.f45powerandroid.Constants.TIMER_IP);
			((BaseActivity) getActivity()).updateTimeline();

			// Reached after the host's refresh and updateTimeline run, whether or not a timeline
			// was loaded; both casts require the host to be a BaseActivity.
			this.dismiss();
		} else if (id == R.id.cancelBtn) {
			this.dismiss();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.e(getClass().getSimpleName(), "hit onCheckedChanged" + isChecked);
		if (isChecked) {
			// A snapshot is taken only from a model that is present and was not itself loaded from
			// local storage.
			if (Constants.TIMELINE_MODEL != null
					&& !Constants.TIMELINE_MODEL.from_local) {
				Constants.SET_OFFLINE_MODE = true;
				// For example, week 3 and weekday 2 give "Week 3 Day 2", which becomes both the
				// stored row's weekday and its radio button text.
				Constants.SET_OFFLINE_WEEK_DAY = "Week "
						+ Constants.TIMELINE_MODEL.json.franchisee.week
						+ " Day "
						+ Constants.TIMELINE_MODEL.json.franchisee.weekday;

				// These fields are changed on the shared model only for the serialised copy;
				// from_local is set back to false afterwards, so the in-memory model still counts
				// as a live one.
				Constants.TIMELINE_MODEL.currenttimestamp = 0;
				Constants.TIMELINE_MODEL.apk_name = "";
				Constants.TIMELINE_MODEL.from_local = true;
				Log.e(getClass().getSimpleName(), "hit oTIMELINE_MODEL");
				saveForOffline(
						System.currentTimeMillis(),
						Constants.TIMELINE_MODEL.hash,
						Constants.SET_OFFLINE_WEEK_DAY,
						new Gson().toJson(Constants.TIMELINE_MODEL,
								TimelineModel.class));
				Constants.TIMELINE_MODEL.from_local = false;
				radioGroup.setEnabled(true);
				// The saved timelines stay listed, now selectable, with the one just saved checked.
				setOfflineRadioGroupView(baseView);
				checkRadioButton(Constants.SET_OFFLINE_WEEK_DAY);
				svRadioGroup.setVisibility(View.VISIBLE);
				llProgress.setVisibility(View.GONE);
				Log.e(getClass().getSimpleName(), "hit llProgress");
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.no_timeline),
						Toast.LENGTH_LONG).show();
			}

		} else {
			// The check is cleared before the rebuild; with the mode now false, every rebuilt
			// button is disabled.
			radioGroup.clearCheck();
			Constants.SET_OFFLINE_MODE = false;
			setOfflineRadioGroupView(baseView);
			NanoHttpdBroadcastReceiver.offlineWeekDay = "";
			// This failure JSON is what the receiver serves while offline mode is off.
			NanoHttpdBroadcastReceiver.response = "{\"success\":\"false\"}";
			svRadioGroup.setVisibility(View.VISIBLE);
			llProgress.setVisibility(View.GONE);
		}

		// Runs after both branches, including when the toast is shown, so the current values are
		// always written back to preferences.
		this.sharedPreferenceEditor.putBoolean(
				"OFFLINE_MODE_STATE",
				Constants.SET_OFFLINE_MODE);
		this.sharedPreferenceEditor.putString(
				"OFFLINE_WEEK_DAY",
				Constants.SET_OFFLINE_WEEK_DAY);
		this.sharedPreferenceEditor.putString("OFFLINE_TIMER_IP", Constants.TIMER_IP);
		this.sharedPreferenceEditor.commit();
	}

	private void initialize(View v) {

		// Must come first: it looks up radioGroup and sets timelinesDao, which the lines below
		// rely on.
		this.setOfflineRadioGroupView(v);
		llProgress = (LinearLayout) v.findViewById(R.id.llProgress);
		svRadioGroup = (ScrollView) v.findViewById(R.id.svRadioGroup);
		okayBtn = (Button) v.findViewById(R.id.okayBtn);
		cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
		radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		offlineModeSwitch = (Switch) v.findViewById(R.id.offlineModeSwitch);

		okayBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		if (Constants.SET_OFFLINE_MODE) {
			checkRadioButton(Constants.SET_OFFLINE_WEEK_DAY);
		} else {
			radioGroup.clearCheck();
		}

		if (Constants.SET_OFFLINE_MODE) {
			// The switch shows the saved state before its listener is set, so opening the dialog
			// keeps the stored timeline that is served and checked.
			offlineModeSwitch.setChecked(Constants.SET_OFFLINE_MODE);
		} else {
			offlineModeSwitch.setChecked(false);
		}
		// The listener is attached only after the initial setChecked call, so restoring the switch
		// state does not save a new snapshot.
		offlineModeSwitch.setOnCheckedChangeListener(this);

	}

	private void setOfflineRadioGroupView(View v) {
		List<Timelines> timelines = getAllOfflineEntries();

		if (timelines != null) {
			final RadioButton[] buttons = new RadioButton[timelines.size()];

			radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
			// Old buttons are removed so repeated rebuilds do not list a row twice.
			radioGroup.removeAllViews();

			for (int i = 0; i < timelines.size(); i++) {
				Log.d(getClass().getSimpleName(),
						"adding "
								+ timelines.get(i).getWeekday());
				buttons[i] = new RadioButton(getActivity());
				buttons[i].setTextSize(20);
				buttons[i].setHighlightColor(ContextCompat.getColor(getActivity(), R.color.blue_5));
				buttons[i].setText(timelines.get(i).getWeekday());
				// The tag holds the row's Long id, which the long-press handler casts back to
				// delete that row.
				buttons[i].setTag(timelines.get(i).getId());
				buttons[i]
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Deletes only the stored row and rebuilds the list; the response
								// already loaded into the receiver is left as it was.
								deleteOfflineEntry((Long) v.getTag());
								setOfflineRadioGroupView(baseView);
								return true;
							}
						});
				buttons[i]
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								// Only a newly checked button records its label; onCheckedChanged
								// later writes this value to preferences.
								if (isChecked)
									Constants.SET_OFFLINE_WEEK_DAY = buttonView
											.getText().toString();
							}
						});
				// Buttons can be selected only while offline mode is on.
				if (Constants.SET_OFFLINE_MODE) {
					buttons[i].setEnabled(true);
				} else {
					buttons[i].setEnabled(false);
				}
				radioGroup.addView(buttons[i]);
			}
		} else {
			Log.w(getClass().getSimpleName(), "offline timelines is null");
		}

	}

	/*
	 * Methods for Offline data
	 */
	private void saveForOffline(long timestamp, String hash, String weekday,
			String timeline) {
		Timelines timelines = new Timelines();
		timelines.setTimestamp(timestamp);
		timelines.setHash(hash);
		timelines.setWeekday(weekday);
		timelines.setTimeline(timeline);

		// All rows with the same label are removed before the insert, so each label maps to at
		// most one row, the newest snapshot.
		List<Timelines> offlineTimelines = timelinesDao
				.queryBuilder()
				.where(TimelinesDao.Properties.Weekday
						.eq(weekday)).list();

		// Each pass deletes and drops the last element until the list is empty.
		while (offlineTimelines.size() > 0) {
			timelinesDao.delete(offlineTimelines.get(offlineTimelines.size() - 1));
			offlineTimelines.remove(offlineTimelines.size() - 1);
		}

		// greenDAO fills in the generated id on insert, which the log line then prints.
		timelinesDao.insert(timelines);
		Log.d(getClass().getSimpleName(), "inserted " + hash + "["
				+ timelines.getId() + "]");
	}

	/**
	 * Static and given an explicit DAO, so it can be called without a fragment; it returns an
	 * empty list when no row has the label.
	 */
	public static List<Timelines> getOfflineEntry(TimelinesDao dao, String weekday) {
		return dao.queryBuilder()
				.where(TimelinesDao.Properties.Weekday.eq(weekday)).list();
	}

	private void deleteOfflineEntry(long id) {
		timelinesDao.deleteByKey(id);
		Log.d(getClass().getSimpleName(), "deleted " + id);
	}

	private void deleteAllEntries() {
		timelinesDao.deleteAll();
	}

	private List<Timelines> getAllOfflineEntries() {

		// The DAO is taken from the host's session on every call and kept in the field for later
		// methods.
		timelinesDao = ((BaseActivity) getActivity()).getF45PowerDaoSession()
				.getTimelinesDao();

		List<Timelines> timelines = timelinesDao.queryBuilder().list();

		return timelines;
	}
	
	/**
	 * Checks only the button whose text exactly equals the label and unchecks all others; if no
	 * button matches, none stays checked.
	 */
	private void checkRadioButton(String week_day){
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			
			if (rb.getText().toString().equals(week_day)) {
				rb.setChecked(true);
			}
			else{
				rb.setChecked(false);
			}
		}
	}
}
