/*
 * Shows one StationItemFragment page for each exercise relation of a WorkoutData. Each page
 * receives its position and the whole workout as Gson JSON. Inside a DynamicHeightViewPager, the
 * pager is remeasured to fit each page that becomes primary.
 */
package com.solmelin.f45powerandroid.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.view.fragment.StationItemFragment;
import com.solmelin.f45powerandroid.view.ui.DynamicHeightViewPager;
import com.google.gson.Gson;

public class WorkoutStationsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "PagerAdapter";
    public WorkoutData workoutData;
    /**
     * Starts at -1, so the first page that becomes primary always triggers a remeasure.
     */
    private int mCurrentPosition = -1;

    public WorkoutData getWorkoutData() {
        return workoutData;
    }

    public WorkoutStationsPagerAdapter(FragmentManager fm, WorkoutData data) {
        super(fm);

        setWorkoutData(data);
    }

    @Override
    public StationItemFragment getItem(int position) {
        StationItemFragment stationItemFragment = new StationItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // Each fragment gets its own JSON copy of the data under "workout_data" rather than a
        // shared reference.
        bundle.putString("workout_data", new Gson().toJson(workoutData));
        stationItemFragment.setArguments(bundle);
        return stationItemFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // remeasure the pager when a new page becomes the primary one
        if (position != mCurrentPosition && container instanceof DynamicHeightViewPager) {
            Fragment fragment = (Fragment) object;
            DynamicHeightViewPager pager = (DynamicHeightViewPager) container;

            if (fragment != null && fragment.getView() != null) {
                // Recorded only once the fragment has a view, so a page without a view yet is
                // measured on a later call.
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }

    @Override
    public int getCount() {
        // Zero when the data or its exercise relations are null, so the pager then shows no pages.
        return (getWorkoutData() != null && getWorkoutData().getExerciseRelations() != null) ? this.getWorkoutData().getExerciseRelations().data.size() : 0;
    }

    private void setWorkoutData(WorkoutData data) {
        this.workoutData = data;

        notifyDataSetChanged();
    }
}
