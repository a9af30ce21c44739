/*
 * Backs an editable list of workout stations, one row per ExerciseRelation in the list it is
 * given. Construction maps each relation's order string to its starting index, replaces the shared
 * Constants.EXER_ID with an array of the list's size, and fills it with each station's chosen
 * exercise id. getView inflates edit_station_item rows and shows or hides buttons from the
 * franchisee settings in Constants.TIMELINE_MODEL. It then fills the name and number through
 * manageExercise and forwards button clicks, with the row position, to the ButtonListener. The
 * name and icon shown depend on the shared flags Constants.ALTERNATE_BTN and
 * Constants.NEW_EXERCISE_ID, and also on the order in which rows are bound.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DraggableExerciseListAdapter extends ArrayAdapter<ExercisesRelationModel.ExerciseRelation>
        implements View.OnTouchListener {

    private static final String TAG = "DragExerciseListAdapter";

    /**
     * Keyed by order string. A repeated order overwrites the earlier entry, so the later index
     * wins and the map ends up smaller than the list.
     */
    HashMap<String, Integer> exerciseIdMap = new HashMap<String, Integer>();

    /**
     * Returned by getItemId for positions outside the map's range.
     */
    private int INVALID_ID = -1;
    private ButtonListener listener;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<ExercisesRelationModel.ExerciseRelation> exerciseRelationList;

    public DraggableExerciseListAdapter(Context context,  List<ExercisesRelationModel.ExerciseRelation> exerciseRelationList) {
        super(context, R.layout.edit_station_item, exerciseRelationList);

        this.exerciseRelationList = exerciseRelationList;
        this.context=context;

        layoutInflater = LayoutInflater.from(context);

        // For example, orders "0", "1", "2" give {"0":0, "1":1, "2":2}.
        for (int i = 0; i < exerciseRelationList.size(); ++i) {
            exerciseIdMap.put(this.exerciseRelationList.get(i).order, i);
        }
        // Each new adapter replaces the shared array with one sized to this list.
        Constants.EXER_ID = new String[exerciseRelationList.size()];
        Log.e(TAG, "DraggableExerciseListAdapter: INIT ADAPTER" );
        // This must run after EXER_ID is allocated, because it writes into that array by index.
        getAlternativeExerciseInAllWorkouts(exerciseRelationList);
    }

    public interface ButtonListener {
        void onPlay(int pos);
        void onDelete(int pos);
        void onAlternate(int pos);
        void onSearch(int pos);
    }

    /**
     * Button clicks call the listener without a null check, so it must be set before any row is
     * clicked.
     */
    public void setOnButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public ExercisesRelationModel.ExerciseRelation getItem(int position) {
        return exerciseRelationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bound is the map's size, which equals the list size only when every order string is
        // distinct.
        if (position < 0 || position >= exerciseIdMap.size()) {
            return INVALID_ID;
        }
        String item = getItem(position).order;
        // Returns the index where this order string sat when the adapter was built, so the id
        // follows the item after reordering. For example, if the item with order "2" is moved to
        // position 0, getItemId(0) returns 2.
        return exerciseIdMap.get(item);
    }

    @Override
    public int getCount() {
        return exerciseRelationList.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are reported as stable only below API 21.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    class ViewHolder {
        TextView numStation;
        TextView exerciseName;
        ImageView deleteButton;
        ImageView dragButton;
        ImageView alternateButton;
        ImageView searchWorkout;
        ImageView playWorkout;
    }

    @Override
    public View getView(final int position,  View cnvtView, ViewGroup prnt) {
        final ViewHolder viewHolder;
        if(cnvtView==null)
        {
            // The parent is passed only to get layout params; the row is not attached to it.
            cnvtView= layoutInflater.inflate(R.layout.edit_station_item, prnt, false);
            viewHolder = new ViewHolder();

            viewHolder.numStation = (TextView) cnvtView.findViewById(R.id.numStation);
            viewHolder.exerciseName = (TextView) cnvtView.findViewById(R.id.exerciseName);

            viewHolder.deleteButton = (ImageView) cnvtView.findViewById(R.id.deleteWorkout);
            viewHolder.alternateButton = (ImageView) cnvtView.findViewById(R.id.altExercises);
            viewHolder.dragButton = (ImageView) cnvtView.findViewById(R.id.moveWorkout);
            viewHolder.searchWorkout= (ImageView) cnvtView.findViewById(R.id.searchWorkout);
            viewHolder.playWorkout= (ImageView) cnvtView.findViewById(R.id.playWorkout);

            // Keeps the row's child views from taking focus away from the row itself.
            viewHolder.numStation.setFocusable(false);
            viewHolder.exerciseName.setFocusable(false);
            viewHolder.deleteButton.setFocusable(false);
            viewHolder.dragButton.setFocusable(false);
            viewHolder.alternateButton.setFocusable(false);
            viewHolder.searchWorkout.setFocusable(false);
            viewHolder.playWorkout.setFocusable(false);

            // Button visibility is decided only when a row is inflated; recycled rows keep what
            // was set then.
            if( Constants.TIMELINE_MODEL.json.franchisee.can_move_station == 0) {
                viewHolder.dragButton.setVisibility(View.GONE);
            } else {
                viewHolder.dragButton.setVisibility(View.VISIBLE);
            }
            // adminAccess is compared against the literal string "true".
            if (Constants.TIMELINE_MODEL.json.franchisee.adminAccess.equals("true")) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.searchWorkout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.searchWorkout.setVisibility(View.GONE);
            }
            cnvtView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) cnvtView.getTag();
        }
        // Listeners are reattached on every bind so that each one captures the current position of
        // a recycled row.
        manageExercise(position, viewHolder, exerciseRelationList.get(position));
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
        viewHolder.alternateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlternate(position);
            }
        });
        viewHolder.playWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlay(position);
            }
        });
        viewHolder.searchWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearch(position);
            }
        });
        return cnvtView;
    }

    private void manageExercise(int position, ViewHolder viewHolder, ExercisesRelationModel.ExerciseRelation exerciseRelation) {
        // The alternate-exercise logic applies only when the relation has at least one alternate.
        if (exerciseRelation.alternate_exercises != null
                && exerciseRelation.alternate_exercises.length > 0) {
            if( Constants.TIMELINE_MODEL.json.franchisee.useAlternativeExercise.equals("1")) {
                viewHolder.alternateButton.setVisibility(View.VISIBLE);
                viewHolder.alternateButton.invalidate();
            }else{
                viewHolder.alternateButton.setVisibility(View.GONE);
                viewHolder.alternateButton.invalidate();
            }
            // When ALTERNATE_BTN is false, the row shows the alternative's name if the relation
            // uses one, and the base exercise otherwise.
            if (!Constants.ALTERNATE_BTN) {
                if (exerciseRelation.use_alternative_exercise.equals("1")) {
                    viewHolder.alternateButton.setImageResource(R.drawable.shuffle_active);
                    for (ExercisesRelationModel.ExerciseRelation.Exercise exercise : exerciseRelation.alternate_exercises) {
                        // The match is case-insensitive. If no alternate matches, the name text is
                        // left as it was.
                        if (exercise.exerciseId.equalsIgnoreCase(exerciseRelation.alternative_exercise_id)) {
                            viewHolder.exerciseName.setText(exercise.alternative_exercise);
                            Constants.ALTERNATE_BTN = false;
                        }
                    }
                } else {
                    // The name comes from the base exercise found in EXERCISES_LIST, or is blank
                    // if none is found.
                    ExercisesModel.ExerciseModel exerciseModel = Utilities.getExerciseModel(exerciseRelation, Constants.EXERCISES_LIST.data);
                    viewHolder.alternateButton.setImageResource(R.drawable.shuffle);
                    viewHolder.exerciseName.setText(exerciseModel != null ? exerciseModel.exercise : "");
                    viewHolder.exerciseName.invalidate();
                }
            } else {
                // When ALTERNATE_BTN is true, each row not using an alternative stores its
                // exercise_id in the shared NEW_EXERCISE_ID. Rows that do use one are then marked
                // active only if their exercise_id equals the id stored by the last such row bound
                // before them.
                if( exerciseRelation.use_alternative_exercise.equals("0")){
                    Constants.NEW_EXERCISE_ID = exerciseRelation.exercise_id;
                    ExercisesModel.ExerciseModel exerciseModel = Utilities.getExerciseModel(exerciseRelation, Constants.EXERCISES_LIST.data);
                    viewHolder.alternateButton.setImageResource(R.drawable.shuffle_active);
                    viewHolder.exerciseName.setText(exerciseModel != null ? exerciseModel.exercise : "");
                    viewHolder.exerciseName.invalidate();
                }else{
                    ExercisesModel.ExerciseModel exerciseModel = Utilities.getExerciseModel(exerciseRelation, Constants.EXERCISES_LIST.data);
                    viewHolder.exerciseName.setText(exerciseModel != null ? exerciseModel.exercise : "");
                    viewHolder.exerciseName.invalidate();
                    if ( exerciseRelation.exercise_id.equals( Constants.NEW_EXERCISE_ID)) {
                        viewHolder.alternateButton.setImageResource(R.drawable.shuffle_active);
                    }else{
                        viewHolder.alternateButton.setImageResource(R.drawable.shuffle);
                    }
                }
            }
        } else {
            // With no alternates, an exercise_id of "0" gives a blank name. A null exercise_id
            // leaves the name and button as the recycled row had them.
            if (exerciseRelation.exercise_id != null) {
                ExercisesModel.ExerciseModel exerciseModel = null;
                if (!exerciseRelation.exercise_id.equals("0")) {
                    exerciseModel = Utilities.getExerciseModel(exerciseRelation, Constants.EXERCISES_LIST.data);
                }
                viewHolder.alternateButton.setVisibility(View.GONE);
                viewHolder.alternateButton.invalidate();
                viewHolder.exerciseName.setText(exerciseModel != null ? exerciseModel.exercise : "");
                viewHolder.exerciseName.invalidate();
            }
        }
        if (viewHolder.numStation != null) {
            // Station numbers are 1-based; position 0 shows "1".
            viewHolder.numStation.setText(String.valueOf(position+1));
        }
    }

    /**
     * For each index i, this writes the matching alternative's id when the flag is "1", or
     * exercise_id otherwise. If the flag is "1" and no alternative matches, EXER_ID[i] is left
     * unset, and it is likewise left unset for relations with no alternates.
     */
    private void getAlternativeExerciseInAllWorkouts( List<ExercisesRelationModel.ExerciseRelation> exerciseRelation) {
        for(int i=0; i< exerciseRelation.size(); i++){
            if(exerciseRelation.get(i).alternate_exercises != null && exerciseRelation.get(i).alternate_exercises .length>0) {
                if (exerciseRelation.get(i).use_alternative_exercise.equals("1")) {
                    for (int j = 0; j < exerciseRelation.get(i).alternate_exercises.length; j++) {
                        if (exerciseRelation.get(i).alternate_exercises[j].exerciseId.equalsIgnoreCase(exerciseRelation.get(i).alternative_exercise_id)) {
                            Constants.EXER_ID[i] = exerciseRelation.get(i).alternate_exercises[j].exerciseId;
                        }
                    }
                } else {
                    Constants.EXER_ID[i] = exerciseRelation.get(i).exercise_id;
                }
            }
        }
        Log.e(TAG, "getAlternativeExerciseInAllWorkouts: Constants.EXER_ID "+Arrays.toString(Constants.EXER_ID));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touch events are never consumed here.
        return false;
    }
}
