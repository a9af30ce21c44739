/*
 * Pages through a fixed list of WorkoutConfigFragment instances that are all built in the
 * constructor for one selected WorkoutData. Each page gets its index plus the same week, weekday
 * and data, and getItem returns the stored fragment rather than making a new one.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.view.fragment.WorkoutConfigFragment;

import java.util.ArrayList;
import java.util.List;

public class WorkoutConfigAdapter extends FragmentStatePagerAdapter {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private FragmentManager fm;
    private List<WorkoutConfigFragment> childWorkoutConfigFragment;
    private int pagerSize;
    private WorkoutData selectedDate = null;

    public WorkoutConfigAdapter(Context context, FragmentManager fm, int pages, WorkoutData selectedData) {
        super(fm);
        this.context = context;
        this.fm = fm;

        pagerSize = pages;
        childWorkoutConfigFragment = new ArrayList<>();

        selectedDate = selectedData;

        // Runs last so the fragments see selectedDate. selectedData must be non-null whenever
        // pages is above zero, since its week and weekday are read.
        addFragments(pagerSize);
    }

    @Override
    public Fragment getItem(int i) {
        // Valid for i from 0 to pagerSize - 1, the same range getCount reports.
        return childWorkoutConfigFragment.get(i);
    }

    @Override
    public int getCount() {
        return pagerSize;
    }

    private void addFragments(int count) {
        for(int i = 0; i < count; i++) {
            WorkoutConfigFragment wcf = WorkoutConfigFragment.newInstance(context, i, selectedDate.week, selectedDate.weekday).setWorkoutData(selectedDate);
            childWorkoutConfigFragment.add(wcf);
            Log.d(TAG, "addFragments: added " + childWorkoutConfigFragment.get(i));
        }
    }

}
