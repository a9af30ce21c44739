/*
 * Fills a workout's media panel: the movement diagram, the timeline entry, the workout information
 * video and the session highlight video. setSessionInfo reads a WorkoutData and
 * getMatrixVimeoWorkoutInfo reads a MatrixWorkout; both use the views found in onCreateView, so
 * they need the view to exist first. Media thumbnail taps open WebViewWrapperActivity with the
 * SESSION_MODE, SESSION_VIDEO_INFO and SESSION_TYPE extras. A timeline tap pushes a
 * TimelineFragment into R.id.timelineFrame instead. hideVideoHighLightsView and
 * getMatrixVimeoWorkoutInfo switch the root between invisible and visible.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.solmelin.f45powerandroid.view.ui.WebViewWrapperActivity;
import com.squareup.picasso.Picasso;

public class VideoHighlightsFragment extends Fragment {

    private View view;
    private ImageView sessionHighlightThumb;
    private ImageView timelineThumb;
    private ImageView workoutInfoThumb;
    private ImageView movementDiagramThumb;
    private TextView currentWorkoutName;
    private FrameLayout highlightFrame;
    private TextView highlightText;
    private LinearLayout rootView;
    /**
     * The click listener reads this field when tapped, not when the listener is made, so it opens
     * the latest URL stored by getMatrixVimeoWorkoutInfo.
     */
    private String vimeoWorkoutUrl;
    /**
     * Starts empty in the constructor and, like vimeoWorkoutUrl, is read at tap time.
     */
    private String sessionVideo;
    private final String TAG = getClass().getSimpleName();

    public VideoHighlightsFragment() {
        this.sessionVideo = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_highlight, null);

        // The views must be found here before either setter is called.
        initialize();


        return view;
    }

    private void initialize() {
        sessionHighlightThumb = view.findViewById(R.id.sessionHighlightThumb);
        workoutInfoThumb = view.findViewById(R.id.workoutInfoThumb);
        timelineThumb = view.findViewById(R.id.timelineThumb);
        movementDiagramThumb = view.findViewById(R.id.movementDiagramThumb);
        currentWorkoutName = view.findViewById(R.id.currentWorkoutName);
        highlightFrame = view.findViewById(R.id.highlightFrame);
        rootView = view.findViewById(R.id.videohighlight_root);
        highlightText = view.findViewById(R.id.highlightText);

    }

    public void setSessionInfo(WorkoutData workoutData) {
        // A present small gif is shown fitted, and a tap opens the large gif rather than the small
        // one. A missing or empty one leaves the diagram with no tap action.
        if(workoutData.getSmall_workout_movement_gif() != null
                && !workoutData.getSmall_workout_movement_gif().isEmpty()){
            Log.w(TAG, "setSessionInfo: Small_workout_movement_gif not null");
            Picasso.get().load(workoutData.getSmall_workout_movement_gif()).fit().into(movementDiagramThumb);

            movementDiagramThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startIntent = new Intent(getActivity().getApplicationContext(), WebViewWrapperActivity.class);
                    startIntent.putExtra("SESSION_MODE", true);
                    startIntent.putExtra("SESSION_VIDEO_INFO", workoutData.getLarge_workout_movement_gif());
                    startIntent.putExtra("SESSION_TYPE", "gif");
                    startActivity(startIntent);
                }
            });
        }
        else{
            if(movementDiagramThumb!=null)
                movementDiagramThumb.setOnClickListener(null);

            Log.w(TAG, "setSessionInfo: Small_workout_movement_gif is null or empty!");

        }


        // The current summary is passed along so TimelineFragment can skip its request. When it is
        // null, that fragment requests it with the account's franchisee id and this workout's week
        // and weekday.
        timelineThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimelineFragment timelineFragment = TimelineFragment.newInstance();
                timelineFragment.setTimelineSummary(workoutData.getTimelineSummary());
                timelineFragment.setFranchiseeId(Constants.USER_ACCOUNT_MODEL.franchiseeId);
                timelineFragment.setWeek(workoutData.week);
                timelineFragment.setWeekday(workoutData.weekday);

                FragmentManager fragmentManager;
                fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // On the back stack, so Back returns to this panel.
                fragmentTransaction.addToBackStack("TimelineFragment");
                fragmentTransaction.replace(R.id.timelineFrame, timelineFragment);

                fragmentTransaction.commit();
            }
        });


        highlightText.invalidate();
        currentWorkoutName.setText(workoutData.workout_name);
        sessionHighlightThumb.invalidate();
        workoutInfoThumb.invalidate();
        movementDiagramThumb.invalidate();

    }

    /**
     * Shows the root again if hideVideoHighLightsView made it invisible, then stores both video
     * URLs. Each thumbnail gets a real image and a tap action when its video URL is present, and
     * otherwise a transparent placeholder and no tap action.
     */
    public void getMatrixVimeoWorkoutInfo(MatrixWorkout matrixWorkout) {

        Log.e(TAG, "getMatrixVimeoWorkoutInfo: " + matrixWorkout.data.workoutName);

        if(rootView.getVisibility() == View.INVISIBLE)
            rootView.setVisibility(View.VISIBLE);

        vimeoWorkoutUrl = matrixWorkout.data.workoutInformationVideoMp4;
        Log.d(TAG, "vimeo: " + vimeoWorkoutUrl);
        sessionVideo = matrixWorkout.data.sessionVideoMp4;
        Log.d(TAG, "vimeo: " + sessionVideo);



        try {
            if (vimeoWorkoutUrl != null && !vimeoWorkoutUrl.isEmpty()) {
                // Only the video URL is checked; an empty thumbnail URL is passed to Picasso, which
                // rejects it and lands in the catch below.
                Picasso.get().load(matrixWorkout.data.workoutInformationVideoThumbnail).fit().into(workoutInfoThumb);
                // The tag keeps the thumbnail URL on the view.
                workoutInfoThumb.setTag(matrixWorkout.data.workoutInformationVideoThumbnail);
                workoutInfoThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startIntent = new Intent(getActivity().getApplicationContext(), WebViewWrapperActivity.class);
                        startIntent.putExtra("SESSION_MODE", true);
                        startIntent.putExtra("SESSION_VIDEO_INFO", vimeoWorkoutUrl);
                        startIntent.putExtra("SESSION_TYPE", "video");
                        startActivity(startIntent);
                    }
                });
            } else {
                // Removing the old listener means a tap does nothing while no information video
                // exists.
                workoutInfoThumb.setOnClickListener(null);
                Picasso.get().load(android.R.drawable.screen_background_dark_transparent).into(workoutInfoThumb);
            }

            // The highlight label and frame are shown only when there is a session video.
            if (sessionVideo != null && !sessionVideo.isEmpty()) {
                highlightText.setVisibility(View.VISIBLE);
                highlightFrame.setVisibility(View.VISIBLE);
                // Both sizes use sessionvid_height, so the image is fitted inside a square.
                Picasso.get().load(matrixWorkout.data.sessionVideoThumbnail).resizeDimen(R.dimen.sessionvid_height
                        ,R.dimen.sessionvid_height).centerInside().into(sessionHighlightThumb);
                sessionHighlightThumb.invalidate();
                sessionHighlightThumb.setTag(matrixWorkout.data.sessionVideoThumbnail);
                sessionHighlightThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startIntent = new Intent(getActivity().getApplicationContext(), WebViewWrapperActivity.class);
                        startIntent.putExtra("SESSION_MODE", true);
                        startIntent.putExtra("SESSION_VIDEO_INFO", sessionVideo);
                        startIntent.putExtra("SESSION_TYPE", "video");

                        startActivity(startIntent);
                    }
                });

            } else {
                highlightText.setVisibility(View.GONE);
                highlightFrame.setVisibility(View.GONE);
                sessionHighlightThumb.setOnClickListener(null);
                Picasso.get().load(android.R.drawable.screen_background_dark_transparent).into(sessionHighlightThumb);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Log.e(TAG, "NULL VALUES, Setting default values");
            workoutInfoThumb.setOnClickListener(null);
            Picasso.get().load(android.R.drawable.screen_background_dark_transparent).into(workoutInfoThumb);
            highlightFrame.setVisibility(View.GONE);

            sessionHighlightThumb.setOnClickListener(null);
            Picasso.get().load(android.R.drawable.screen_background_dark_transparent).into(sessionHighlightThumb);
            sessionHighlightThumb.invalidate();
            workoutInfoThumb.invalidate();
            highlightFrame.invalidate();
            highlightText.setVisibility(View.GONE);
            highlightText.invalidate();

        }

        highlightFrame.invalidate();
        sessionHighlightThumb.invalidate();
        workoutInfoThumb.invalidate();


        Log.d(TAG ,"\nWorkout info video: " + vimeoWorkoutUrl+
                "\nSession info video: " + sessionVideo+"\n" +
                "Workout session thumbnail: "+matrixWorkout.data.sessionVideoThumbnail+"\n"+
                "Workout info thumbnail: "+matrixWorkout.data.workoutInformationVideoThumbnail);

    }

    /**
     * INVISIBLE keeps the panel's space in the layout, and getMatrixVimeoWorkoutInfo restores the
     * root only from INVISIBLE, not from GONE.
     */
    public void hideVideoHighLightsView(){
        if(rootView.getVisibility() == View.VISIBLE)
            rootView.setVisibility(View.INVISIBLE);
    }
}
