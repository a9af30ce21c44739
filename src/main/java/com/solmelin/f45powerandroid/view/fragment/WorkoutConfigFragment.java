/*
 * Shows one page of a workout. Position 0 is a header with a logo and a date or title line, and
 * each later position is one round description. The WorkoutData is kept only in a field, so
 * setWorkoutData must be called on the instance before onCreateView runs; onCreateView calls
 * updateViews right away. Without that data, the null is logged and reported to Crashlytics. The
 * global program name in Constants.PROGRAM decides which logo and which header text are used.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WorkoutConfigFragment extends Fragment {

    private static final String WEEKDAY = "weekday";
    private static final String WEEK = "week";
    private static final String POSITION = "position";
    private final String TAG = getClass().getSimpleName();
    private WorkoutData selectedDate;
    private Calendar calendar;
    private View view;
    private TextView currentDate;
    private TextView roundDetails;

    public WorkoutConfigFragment() {

    }

    /**
     * Only POSITION is read back in this class; week and weekday are stored in the bundle but not
     * used here.
     */
    public static WorkoutConfigFragment newInstance(Context context, int position, String week, String weekday) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putString(WEEK, week);
        args.putString(WEEKDAY, weekday);

        WorkoutConfigFragment fragment = new WorkoutConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_workout_config, null);
        calendar = Calendar.getInstance(Locale.getDefault());
        initialize();


        int position = getArguments().getInt(POSITION);
        updateViews(position);
        return view;
    }

    private void initialize() {
        this.currentDate = view.findViewById(R.id.currentDate);
        this.roundDetails = view.findViewById(R.id.roundDetails);
    }

    public void updateViews(int position) {
        if (selectedDate != null) {
            Calendar currentDayOfWeek = Calendar.getInstance();
            currentDayOfWeek.set(Calendar.DAY_OF_YEAR, 1);
            int programCalendarDayOfWeek = currentDayOfWeek.get(Calendar.DAY_OF_WEEK);

            if (position == 0) {

                ImageView currentLogo = view.findViewById(R.id.currentLogo);
                // Clears any earlier bitmap so a stale logo is not shown while Picasso loads the
                // new one.
                currentLogo.setImageBitmap(null);

                if (Constants.PROGRAM.equals("Playoffs")) {
                    Picasso.get()
                            .load(R.drawable.playoffs)
                            .into((ImageView) view.findViewById(R.id.currentLogo));
                } else {
                    Picasso.get()
                            .load(Uri.parse(selectedDate.getWorkoutUrl()))
                            .into((ImageView) view.findViewById(R.id.currentLogo));
                }

                if (Constants.PROGRAM.equals("Introductory Weeks")) {
                    // The week must be a numeric string, or parsing throws. For example, week
                    // "200" gives the opening label, while "203" gives 203 % 10000 = 203, not 200,
                    // so intro week 203 % 200 = 3 is shown.
                    if (Integer.valueOf(selectedDate.getWeek()) % 10000 == 200) {
                        currentDate.setText(getActivity().getString(R.string.opening));
                    } else {
                        currentDate.setText(String.format(getString(R.string.intro_week_label), (Integer.parseInt(selectedDate.getWeek()) % 200), selectedDate.getDayOfWeek().toUpperCase()));
                    }

                } else {
                    if (Constants.PROGRAM.equals("Playoffs") || Constants.PROGRAM.equals("Benchmark") || Constants.PROGRAM.equals("3 Peat")) {
                        //for special workouts, don't display day of week

                        currentDate.setText(selectedDate.workout_name.toUpperCase(Locale.getDefault()));
                    } else {
                        // Gives the full weekday name, the full month name and the unpadded day in
                        // the default locale, and the result is then upper-cased.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
                        String dateFormatted = sdf.format(selectedDate.getDayConfig().getCalendar().getTime()).toUpperCase();
                        Log.d("special, dateformatted", selectedDate.getDayConfig().getCalendar().getTime().getTime() + ", " + dateFormatted);
                        currentDate.setText(dateFormatted);
                    }
                }
            } else {
                // Positions are 1-based here because 0 is the header, so position 1 reads list
                // index 0.
                if (selectedDate.getWorkoutDescriptionList() != null)
                    roundDetails.setText(selectedDate.getWorkoutDescriptionList().get(position - 1));
            }
        } else {
            Log.e(TAG, "WorkoutConfigFragment - WorkoutData is null");
            if (Fabric.isInitialized()) {
                Crashlytics.log("WorkoutConfigFragment - WorkoutData is null");
            }
        }

    }

    /**
     * Returns this so it can be chained right after newInstance.
     */
    public WorkoutConfigFragment setWorkoutData(WorkoutData selectedDate) {
        this.selectedDate = selectedDate;
        return this;
    }
}
