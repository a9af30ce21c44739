package com.solmelin.f45powerandroid.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.SettingsListViewAdapter;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings tab: the studio's values in a list.
 */
public class SettingsFragment extends Observer implements SettingsListViewAdapter.ItemInteractionCallback {
    private static volatile SettingsFragment instance;
    private final List<SettingItem> items = new ArrayList<>();
    private SettingsListViewAdapter adapter;

    public static SettingsFragment newInstance(boolean forceNew) {
        if (instance == null || forceNew) {
            synchronized (SettingsFragment.class) {
                if (instance == null || forceNew) {
                    instance = new SettingsFragment();
                }
            }
        }
        return instance;
    }

    public SettingsFragment setUpdateListener(Updates updates) {
        this.updates = updates;
        this.updates.attach(this);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        adapter = new SettingsListViewAdapter(getActivity(), items, this);
        ((ListView) view.findViewById(R.id.settingsListView)).setAdapter(adapter);
        buildItems();
        return view;
    }

    private void buildItems() {
        items.clear();
        items.add(row(getString(R.string.access_code), Constants.ACCESS_CODE, "access_code"));
        items.add(row(getString(R.string.timerip), Constants.TIMER_IP, "timer_ip"));
        items.add(row(getString(R.string.change_program), Constants.PROGRAM, "program"));
        adapter.notifyDataSetChanged();
    }

    private SettingItem row(String title, String value, String tag) {
        SettingItem item = new SettingItem(title, value, tag, tag);
        item.enabled = true;
        return item;
    }

    /** Shows the current timer address; safe to call before the page has a view. */
    public void updateTimerIp() {
        if (adapter == null || !isAdded()) {
            return;
        }
        buildItems();
    }

    @Override
    public void onToggleChanged(String tag, boolean isChecked) {
    }
}
