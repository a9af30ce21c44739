/*
 * Shows the station avatar screen for the signed-in gym. onCreate builds a realtime database
 * reference to the avatarLineup node keyed by the gym access code. onViewCreated listens on that
 * node and reveals the no-data indicators whenever it is missing, then fills a list with stations
 * 1 to 9 and a spinner with 1 to 10 per-station choices. onDestroyView removes the same listener,
 * so reference must be set in onCreate before either view callback runs. Callers register the
 * fragment with an Updates source through setUpdateListener, and each update() loads the current
 * workout's logo with Picasso into the header image.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.StationAvatarListAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.Updates;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StationAvatarFragment extends Observer {
    public final static String TAG = StationAvatarFragment.class.getSimpleName();

    View rootView;
    FrameLayout noDataIndicatorLayout;
    ImageView noDataIndicator;
    ImageView currentLogo;
    ListView stationsListView;
    Spinner stationSpinner;

    /**
     * Points at avatarLineup/<gym access code>; set once in onCreate and used both to add and to
     * remove lineupListener.
     */
    DatabaseReference reference;
    /**
     * Holds the instance returned by addValueEventListener, so onDestroyView can remove exactly
     * this listener.
     */
    ValueEventListener lineupListener;
    StationAvatarListAdapter stationAdapter;

    /**
     * Rebuilt on every onViewCreated as the numbers 1 to 9 and handed to StationAvatarListAdapter.
     */
    List<Integer> stationList;

    /**
     * The arguments bundle stays empty; the fragment reads what it needs from Constants and the
     * database instead.
     */
    public static StationAvatarFragment newInstance()
    {
        Bundle args = new Bundle();
        StationAvatarFragment fragment = new StationAvatarFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the Updates source in the inherited updates field and registers this fragment with
     * it. Returning this lets the call be chained after newInstance().
     */
    public StationAvatarFragment setUpdateListener(Updates update)
    {
        updates = update;
        updates.attach(this);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String firebaseUrl = "https://realtime-db.example/";
        // Constants.USER_ACCOUNT_MODEL must already be loaded at this point; its gymAccessCode
        // becomes the last path segment, e.g. code 1234 gives avatarLineup/1234.
        String firebaseChildRef = "avatarLineup/" + Constants.USER_ACCOUNT_MODEL.gymAccessCode;
        reference = FirebaseDatabase.getInstance().getReferenceFromUrl(firebaseUrl + firebaseChildRef);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_station_avatar, container, false);
        noDataIndicator = rootView.findViewById(R.id.stationavatar_hourglass_indicator);
        noDataIndicatorLayout = rootView.findViewById(R.id.stationavatar_yellowtext_indicator);
        stationsListView = rootView.findViewById(R.id.stationavatar_listview);
        currentLogo = rootView.findViewById(R.id.stationfragment_image);
        stationSpinner = rootView.findViewById(R.id.stationavatar_stationspinner);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener stays registered for every later change until the view is destroyed; only
        // the missing-data case changes the UI here, by showing the no-data indicators.
        lineupListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.exists())
                    Log.d(TAG, "onDataChange: EXIST");
                else
                {
                    Log.e(TAG, "onDataChange: NOT EXIST");
                    noDataVisibilityView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Both helpers build adapters from rootView's context, so they must run after onCreateView
        // has inflated it.
        setupStations();
        initializeSpinner();
    }

    @Override
    public void onDestroyView() {
        // Removing the listener here stops later database changes from reaching
        // noDataVisibilityView, which touches views that no longer exist.
        reference.removeEventListener(lineupListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing in this class hides the indicators again, so once a missing node is seen they stay
     * visible for the life of the view.
     */
    private void noDataVisibilityView()
    {
        noDataIndicator.setVisibility(View.VISIBLE);
        noDataIndicatorLayout.setVisibility(View.VISIBLE);
    }

    private void setupStations()
    {
        stationList = new ArrayList<>();
        stationList.add(1);
        stationList.add(2);
        stationList.add(3);
        stationList.add(4);
        stationList.add(5);
        stationList.add(6);
        stationList.add(7);
        stationList.add(8);
        stationList.add(9);
        // The adapter receives the list just built, and notifyDataSetChanged asks the list view to
        // draw all nine rows.
        stationAdapter = new StationAvatarListAdapter(rootView.getContext(), stationList);
        stationsListView.setAdapter(stationAdapter);
        stationAdapter.notifyDataSetChanged();
    }

    private void initializeSpinner()
    {
        //Create an ArrayAdapter using the string list and a default spinner layout
        List<String> stations = new ArrayList<>();

        // Labels are shown in insertion order, so spinner position 0 is "1 PER STATION" and
        // position 9 is "10 PER STATION".
        stations.add("1 PER STATION");
        stations.add("2 PER STATION");
        stations.add("3 PER STATION");
        stations.add("4 PER STATION");
        stations.add("5 PER STATION");
        stations.add("6 PER STATION");
        stations.add("7 PER STATION");
        stations.add("8 PER STATION");
        stations.add("9 PER STATION");
        stations.add("10 PER STATION");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, stations);

        // Apply the adapter to the spinner

        stationSpinner.setAdapter(adapter);
    }

    @Override
    public void update()
    {
        // Reads the workout name from TIMELINE_MODEL, so that model and its json and
        // workout_config must be non-null whenever an update arrives. Without a view there is no
        // logo to show.
        if (getView() == null) {
            return;
        }
        // getLogoPath turns the workout name into a string that is parsed as a Uri; Picasso then
        // loads it asynchronously into the header ImageView.
        Picasso.get().load(Uri.parse(Utilities.getLogoPath(Constants.TIMELINE_MODEL.json.workout_config.workoutName))).into(currentLogo);
    }
}
