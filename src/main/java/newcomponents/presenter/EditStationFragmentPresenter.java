/*
 * Backs the editor for one workout station. It keeps the station's exercise relations and the full
 * exercise list, builds an equipment filter list, and sends reset, reorder, update and refresh
 * requests through RestAPICalls. The constructor copies the station data and the global exercise
 * list, then builds a Dagger component that fills restAPICalls, so no request can be sent before
 * it returns. Each request callback is wrapped by whileViewed and each subscription is kept in
 * compositeSubscription, and answers reach EditStationFragmentView through viewCallback until
 * onStop clears it.
 */
package newcomponents.presenter;

import android.content.Context;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import lombok.NonNull;
import newcomponents.component.DaggerDependencyComponent;
import newcomponents.modules.RestAPIModule;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class EditStationFragmentPresenter {
    @Inject public RestAPICalls restAPICalls;
    /**
     * Working copy of the station's exercise relations; saveUpdatedWorkoutStation edits its
     * entries in place, indexed by the position the view passes in.
     */
    @NonNull
    private ArrayList<ExercisesRelationModel.ExerciseRelation> exerciseArrayList =  new ArrayList<>();

    @NonNull public ArrayList<ExercisesRelationModel.ExerciseRelation> getExerciseArrayList() {
        return exerciseArrayList;
    }

    public void setExerciseArrayList(@NonNull ArrayList<ExercisesRelationModel.ExerciseRelation> exerciseArrayList) {
        this.exerciseArrayList = exerciseArrayList;
    }

    @NonNull
    private WorkoutData stationWorkoutData;

    /**
     * Filled from Constants.EXERCISES_LIST at construction into a new list, so exercises added to
     * the global list later do not appear here.
     */
    @NonNull
    private List<ExercisesModel.ExerciseModel> exercises;

    public List<ExercisesModel.ExerciseModel> getExercises() {
        return exercises;
    }

    private void setExercises(@NonNull List<ExercisesModel.ExerciseModel> exercises) {
        this.exercises = exercises;
    }

    /**
     * Null until prepareExercises runs; after that call its first entry is the SELECT EQUIPMENT
     * placeholder.
     */
    private List<String> equipmentsFilterList;

    public List<String> getEquipmentsFilterList() {
        return equipmentsFilterList;
    }

    public void setEquipmentsFilterList(@NonNull List<String> equipmentsFilterList) {
        this.equipmentsFilterList = equipmentsFilterList;
    }

    private EditStationFragmentView viewCallback;
    private CompositeSubscription compositeSubscription;

    public EditStationFragmentPresenter(Context context, EditStationFragmentView viewCallback, WorkoutData data){
        stationWorkoutData = data;
        exercises = new ArrayList<>();
        // addAll copies references into the new list, so the ExerciseRelation objects are shared
        // with the station data and field edits in saveUpdatedWorkoutStation show in both.
        getExerciseArrayList().addAll(stationWorkoutData.getExerciseRelations().data);
        getExercises().addAll(Constants.EXERCISES_LIST.data);

        this.viewCallback = viewCallback;
        DaggerDependencyComponent.builder()
                .restAPIModule(new RestAPIModule(context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE), context.getCacheDir(), "https://f45matrix.com/v2/"))
                .build().inject(this);
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * Keeps one entry per equipment name, comparing names lower-cased with spaces removed and
     * storing the first spelling seen in upper case: Kettle Bell then kettlebell gives the single
     * entry KETTLE BELL. Once the list holds an entry, blank equipment counts as found and is
     * skipped, but blank equipment on the first exercise is still added. Null equipment is logged
     * and never added.
     */
    public void prepareExercises(ExercisesModel exercisesList){
        equipmentsFilterList = new ArrayList<>();
        for(ExercisesModel.ExerciseModel exercise : exercisesList.data){
            boolean hasEquip = false;
            for (String equipment : equipmentsFilterList){
                String exerciseEquipment = "";
                String currentEquip = "";
                if(exercise.equipment != null && exercise.equipment.length() !=0){
                    exerciseEquipment = exercise.equipment.trim().toLowerCase().replace(" ", "");
                }
                if(!equipment.isEmpty()){
                    currentEquip = equipment.trim().toLowerCase().replace(" ", "");
                }
                if(exerciseEquipment.equals(currentEquip) || (exercise.equipment != null && exercise.equipment.trim().isEmpty())){
                    hasEquip = true;
                    break;
                }
            }
            if(!hasEquip){
                if(exercise.equipment != null){
                    equipmentsFilterList.add(exercise.equipment.toUpperCase(Locale.getDefault()));
                }else{
                    Log.w("EditStationFragment", "Cannot add null equipment data");
                }
            }
        }
        // Inserted after the loop, so the placeholder takes no part in the duplicate check and
        // sits ahead of every equipment name; an empty input leaves only the placeholder.
        equipmentsFilterList.add(0, "SELECT EQUIPMENT");
        viewCallback.onExercisesReady();
    }

    /**
     * Only reports the outcome to the view; the local lists are left as they are.
     */
    public void resetExercises(String id, String week){
        Subscription s = restAPICalls.resetExercises(whileViewed(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                viewCallback.onExerciseReset();
            }

            @Override
            public void onError(Throwable error) {
                viewCallback.onViewError(false, "Failed to reset. Please retry.");
            }
        }), id, week);

        compositeSubscription.add(s);
    }

    public void updateExerciseList(){
        Log.d("cascade", "updateExerciseList");
        Subscription f45Subscription = restAPICalls.cascadingUpdateExerciseList(whileViewed(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // If the parsed success flag is false, the view hears nothing: neither
                // onCascadeUpdateExerciseList nor onViewError is called.
                final ExercisesRelationModel relationModel = gson.fromJson(response, ExercisesRelationModel.class);
                if(relationModel.success){
                    Log.d("cascade", "updateExerciseList: success");
                    viewCallback.onCascadeUpdateExerciseList(relationModel);
                }
            }

            @Override
            public void onError(Throwable error) {
                viewCallback.onViewError(false, "Failed to update exercises.");
            }
        }), Constants.TIMELINE_MODEL.json.franchisee.id, stationWorkoutData.week, stationWorkoutData.weekday);
        compositeSubscription.add(f45Subscription);
    }

    public void postReorderWorkout(String id, String order){
        Map<String, String> posting = new TreeMap<>();
        // String.valueOf turns a null id or order into the text null, which is then posted.
        posting.put("id", String.valueOf(id));
        posting.put("order", String.valueOf(order));

        Subscription f45Subscription = restAPICalls.reorderWorkout(whileViewed(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                viewCallback.onPostReorderRequest();
            }

            @Override
            public void onError(Throwable error) {
                viewCallback.onViewError(false, "Failed re-ordering workout.");
            }
        }), posting);

        compositeSubscription.add(f45Subscription);
    }

    public void saveUpdatedWorkoutStation(int position, String updatedExerciseId){
        // While Constants.NEW_STATION is set, this does nothing at all: no local change, request
        // or view call.
        if(!Constants.NEW_STATION){
            // The entry changes before the request is sent, and its order becomes the position as
            // text, so position 2 gives order 2; a position outside the list throws
            // IndexOutOfBoundsException.
            getExerciseArrayList().get(position).exercise_id = updatedExerciseId;
            getExerciseArrayList().get(position).order = String.valueOf(position);
            Map<String, String> posting = new TreeMap<>();
            posting.put("exercise_id", String.valueOf(updatedExerciseId));
            posting.put("id", getExerciseArrayList().get(position).id);
            posting.put("franchisee_id", Constants.TIMELINE_MODEL.json.franchisee.id);

            Subscription s = restAPICalls.updateWorkout(whileViewed(new RestAPICalls.GenericResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    viewCallback.onExerciseUpdated(response);
                }

                @Override
                public void onError(Throwable error) {
                    viewCallback.onViewError(false, "Failed to update the exercise.");
                    // The list already holds the new exercise: it is reloaded from the server.
                    updateExerciseList();
                }
            }),  posting, getExerciseArrayList().get(position).id);
            compositeSubscription.add(s);
        }
    }

    /**
     * The editor is closed: requests still on their way reach the server, and their answers reach
     * no view.
     */
    public void onStop() {
        viewCallback = null;
    }

    /** Hands an answer on only while the view is there (see onStop). */
    private RestAPICalls.GenericResponseCallback whileViewed(final RestAPICalls.GenericResponseCallback callback) {
        return new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (viewCallback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (viewCallback != null) {
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Every onViewError call in this presenter passes false as the first argument and a ready-made
     * message as the second.
     */
    public interface EditStationFragmentView {
        void onPostReorderRequest();

        void onPostDeleteWorkoutRequest();

        void onExerciseUpdated(String exerciseName);

        void onViewError(boolean allowRetry, String retryingMethod);
        void onExerciseReset();

        void onCascadeUpdateExerciseList(ExercisesRelationModel model);

        void onExercisesReady();
    }
}
