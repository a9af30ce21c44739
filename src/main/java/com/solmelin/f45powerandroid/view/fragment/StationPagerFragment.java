/*
 * Shows a workout's stations in a pager and checks the station list for repeated exercises. After
 * onCreateView has found the views and built the presenter, inflatePager stores the WorkoutData,
 * fills the pager and asks the presenter for the master workout. The answer arrives in
 * onMasterWorkoutRequestSuccess, which checks that stored WorkoutData for duplicates, shows or
 * hides the badge and the alert, and sets up the edit button. The alert can open
 * EditStationFragment or ask the presenter to reset the exercises. A successful reset is passed on
 * through StationFragmentCallback.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.WorkoutStationsPagerAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import newcomponents.presenter.StationPagerFragmentPresenter;

public class StationPagerFragment extends Fragment implements StationPagerFragmentPresenter.StationPagerPresenterCallback{

   private static final String TAG = "StationPagerFragment";

   public StationPagerFragmentPresenter getPresenter() {
      return presenter;
   }

   private void setPresenter(StationPagerFragmentPresenter presenter) {
      this.presenter = presenter;
   }

   public StationFragmentCallback getStationFragmentCallback() {
      return stationFragmentCallback;
   }

   public void setStationFragmentCallback(StationFragmentCallback stationFragmentCallback) {
      this.stationFragmentCallback = stationFragmentCallback;
   }


   private View view;
   private ViewPager stationPager;
   private WorkoutData workoutData;
   /**
    * ViewPager raises any value below 1 to 1 and logs a warning, so one page on each side is still
    * kept.
    */
   private final int OFFSET_PAGE_LIMIT = 0;
   /**
    * Replaced on each inflatePager call and null before the first one, which is why notifyUpdate
    * checks it.
    */
   private WorkoutStationsPagerAdapter adapter;
   private Button editStations;
   /**
    * Must be set before a reset can succeed, because onExerciseReset calls it directly.
    */
   private StationFragmentCallback stationFragmentCallback;
   private StationPagerFragmentPresenter presenter;
   private FrameLayout genericBadgeView;
   ConstraintLayout stationPagerRoot;


   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.fragment_station_pager,container,false);
      stationPager = view.findViewById(R.id.stationPager);
      editStations = view.findViewById(R.id.editStations);
      stationPagerRoot = view.findViewById(R.id.stationpager_root);
      genericBadgeView = view.findViewById(R.id.genericBadgeView);

      // Each view gets its own presenter; onDestroyView stops it, and inflatePager and the alert's
      // reset button call it, so those need the view to exist.
      setPresenter(new StationPagerFragmentPresenter(requireContext(),this));
      return view;

   }

   @Override
   public void onDestroyView() {
      presenter.onStop();
      super.onDestroyView();
   }



   /**
    * Must run after onCreateView, since it uses the views and presenter. The data stored here is
    * what the later duplicate check and the edit button read.
    */
   public void inflatePager(WorkoutData workoutData){

      this.workoutData = workoutData;

      // Undoes onStationPagerFragmentLoadingdata, which hides the root while data loads.
      if(stationPagerRoot.getVisibility() == View.GONE){
         stationPagerRoot.setVisibility(View.VISIBLE);
      }

      // A new adapter on the child fragment manager, so the station pages belong to this fragment.
      adapter = new WorkoutStationsPagerAdapter(getChildFragmentManager(), this.workoutData);
      if(stationPager != null){
         stationPager.setOffscreenPageLimit(OFFSET_PAGE_LIMIT);
         stationPager.setAdapter(adapter);
         adapter.notifyDataSetChanged();
      }
      else{
         adapter.notifyDataSetChanged();
      }

      // The reply comes back in onMasterWorkoutRequestSuccess or onMasterWorkoutRequestFailed.
      presenter.requestMasterWorkoutConfig(this.workoutData.week,this.workoutData.weekday);

   }



   @Override
   public void onExerciseReset() {
      // Reached after the alert's reset button has asked the presenter to reset the exercises.
      stationFragmentCallback.onWorkoutResetSuccess();
   }

   @Override
   public void onExerciseResetFailed(String error) {

   }

   @Override
   public void onMasterWorkoutRequestSuccess(MatrixWorkout matrixWorkout) {
      Log.d(getClass().getName(),"hasDuplicateExercises? "+hasDuplicateWorkouts(matrixWorkout,workoutData));
      // The badge and alert appear only on a duplicate. setupEditStationBtn runs afterwards and
      // hides the badge again when editing is not allowed.
      if(hasDuplicateWorkouts(matrixWorkout,workoutData)){
         genericBadgeView.setVisibility(View.VISIBLE);
         showDuplicateWorkoutAlert(workoutData);
      }
      else{
         genericBadgeView.setVisibility(View.GONE);
      }

      setupEditStationBtn(matrixWorkout,workoutData);


   }

   public void notifyUpdate(){
      if(adapter!=null){
         this.adapter.notifyDataSetChanged();
      }
   }

   @Override
   public void onMasterWorkoutRequestFailed(String error) {

   }

   @Override
   public void onViewError(String error) {

   }


   /**
    * The button stays hidden unless allowEditStation passes. The listener keeps the matrix and
    * data from this call and reruns the duplicate check on each tap, so a list with a repeat opens
    * the alert instead of the editor.
    */
   public void setupEditStationBtn(MatrixWorkout matrixWorkout, WorkoutData workoutData) {
      if(!allowEditStation()){
         editStations.setVisibility(View.GONE);
         genericBadgeView.setVisibility(View.GONE);
      }
      else{
         editStations.setVisibility(View.VISIBLE);
         editStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(hasDuplicateWorkouts(matrixWorkout,workoutData))
                  showDuplicateWorkoutAlert(workoutData);
               else
                  showEditStationFragment(workoutData);

            }
         });
      }

   }


   public void onStationPagerFragmentLoadingdata() {
      if(stationPagerRoot.getVisibility() == View.VISIBLE)
        stationPagerRoot.setVisibility(View.GONE);
   }

   /**
    * All three franchisee flags must match: adminAccess "true", can_move_station 1 and
    * useAlternativeExercise "1".
    */
   private boolean allowEditStation(){
      return Constants.TIMELINE_MODEL.json.franchisee.adminAccess.equals("true")
              && Constants.TIMELINE_MODEL.json.franchisee.can_move_station == 1
              && Constants.TIMELINE_MODEL.json.franchisee.useAlternativeExercise.equals("1");
   }

   private void showEditStationFragment(WorkoutData workoutData){
      // Without a loaded exercise list the editor is not opened, and a toast asks the user to
      // check the network.
      if(Constants.EXERCISES_LIST != null){
         Constants.PAUSE_CONTACT_SCREEN = true;

         boolean isDraggable = Constants.TIMELINE_MODEL.json.franchisee.can_move_station == 1;
         EditStationFragment editStationFragment = EditStationFragment.newInstance();
         FragmentManager fragmentManager;
         fragmentManager = getFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         // On the back stack, so Back returns to what the editor replaced in R.id.timelineFrame.
         fragmentTransaction.addToBackStack("EditStationFragment");
         fragmentTransaction.replace(R.id.timelineFrame, editStationFragment);
         fragmentTransaction.commit();
         // commit only schedules the transaction, so these setters still reach the instance before
         // it is attached.
         editStationFragment.setStationWorkoutData(workoutData);
         editStationFragment.setAbleToDrag(isDraggable);
      }
      else{
         Toast.makeText(getActivity(),"Please check network connection. No exercises loaded.",Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Runs in two passes. The first counts exerciseId values in the master workout and flags any id
    * seen twice. Only if none is found, the second builds each station's effective id and flags a
    * repeat. The effective id is the alternative id when use_alternative_exercise is "1" and the
    * original id otherwise. For example, stations 5, 7 and 9, with the third using alternative 5,
    * give the distinct ids [5, 7]: size 2 against 3 rows, so the result is true.
    */
   private boolean hasDuplicateWorkouts(MatrixWorkout matrixWorkout,WorkoutData workoutData){

      HashMap<Object, Integer> counterMap = new HashMap<>();
      boolean hasDuplicate = false;

      //Check workout matrix exercises
      for( MatrixWorkout.ExerciseRelation row:matrixWorkout.data.exerciseRelations){
         if (counterMap.containsKey(row.exerciseId)) {

            Integer n = counterMap.get(row.exerciseId);
            if (n != null) {
               counterMap.put(row.exerciseId, ++n);
               hasDuplicate = true;
            }
            else {
               FirebaseCrashlytics.getInstance().recordException(new Throwable("Exercise ID: "+row.exerciseId+" cannot be parsed as int"));
               counterMap.put(row.exerciseId, 1);
            }
         }
         else {
            counterMap.put(row.exerciseId, 1);
         }
      }


      //Check if workout data alt exercise does not overlap with any of the remaining original exercise
      if(!hasDuplicate) {
         // Ids are read with Integer.parseInt, so a non-numeric id throws NumberFormatException
         // out of this method.
         int totalData = workoutData.getExerciseRelations().data.size();
         List<Integer> wd = new ArrayList<>();

         for (int i = 0; i < totalData; i++) {
            ExercisesRelationModel.ExerciseRelation row = workoutData.getExerciseRelations().data.get(i);
            if (row.use_alternative_exercise.equals("1")) { //a new exercise has been selected per station
               if (!wd.contains(Integer.parseInt(row.alternative_exercise_id))) {
                  wd.add(Integer.parseInt(row.alternative_exercise_id));
               } else {
                  Log.w(getClass().getName(), "DUPLICATE! " + row.alternative_exercise_id);;
               }
            } else {
               if (!wd.contains(Integer.parseInt(row.exercise_id))) {
                  wd.add(Integer.parseInt(row.exercise_id));
               } else {
                  Log.w(getClass().getName(), "DUPLICATE! " + row.exercise_id);;
               }
            }
         }

         // A repeated id is not added to wd, so any repeat leaves wd shorter than the row count.
         if(wd.size() != workoutData.getExerciseRelations().data.size()){
            hasDuplicate = true;
         }
      }



      return hasDuplicate;
   }

   private void showDuplicateWorkoutAlert(WorkoutData workoutData){

      AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(requireContext());
      mAlertBuilder.setTitle(getString(R.string.alert_duplicate_title));
      mAlertBuilder.setMessage(getString(R.string.alert_duplicate_message));

      // Configure opens the editor only when editing is allowed; otherwise this button just
      // dismisses the dialog.
      if(allowEditStation())
         mAlertBuilder.setNegativeButton(getString(R.string.alert_duplicate_option_configure), (dialog, i) -> {
            dialog.dismiss();
            showEditStationFragment(workoutData);
         });
      else
         mAlertBuilder.setNegativeButton(getString(R.string.alert_duplicate_option_ignore), (dialog, i) -> dialog.dismiss());



      // The reset goes through the presenter, and success comes back in onExerciseReset.
      mAlertBuilder.setPositiveButton(getString(R.string.alert_duplicate_option_reset), (dialog, i) -> {
         dialog.dismiss();
         // The studio's own id, so an empty station list can be reset too.
         presenter.resetExercises(Constants.TIMELINE_MODEL.json.franchisee.id,
                 workoutData.getExerciseRelations().workout_id);

      });

      final AlertDialog dialog = mAlertBuilder.create();
      // A touch outside does not close it; the user has to use a button or Back.
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }


   /**
    * Implemented by the host so it learns of a successful reset.
    */
   public interface StationFragmentCallback{
      void onWorkoutResetSuccess();
      void onDuplicateWorkoutsFound(int totalDuplicate, String duplicateInfo);
   }


}
