/*
 * Loads one workout day through a chain of REST calls and writes each result into a WorkoutData
 * entry. The chain runs getWorkoutSummary, setWorkoutSummary, getWorkoutTimeline,
 * setWorkoutTimeline, setTimelineSummary, getProgram and then getExerciseRelations, which hands
 * the filled entry to WorkoutView. The position passed along the chain picks the target: an index
 * into workoutDataList, or -1 for playoffsDataHandler, which getPlayoffsData chooses. Every
 * request's Subscription goes into one shared CompositeSubscription, and onStop cancels them all.
 * playbookTimelineWeeks records requested days under the week and weekday joined together, so
 * callers can skip repeats. Two separate entry points fetch video and exercise-relation data and
 * report to listeners set through the callback setters.
 */
package newcomponents.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Toast;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.adapter.WorkoutAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.solmelin.f45powerandroid.model.timelinesummary.TimerKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import lombok.NonNull;
import newcomponents.component.DaggerDependencyComponent;
import newcomponents.modules.RestAPIModule;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class WorkoutFragmentPresenter {

    private static final String TAG = "WorkoutFragPresenter";
    /**
     * Keys are week followed by weekday, for example week "3" and weekday "2" give "32". The value
     * is "" while a request is pending (from trackPlaybookTimelineRequest) and the raw timeline
     * response once setWorkoutTimeline has parsed it.
     */
    private Map<String, String> playbookTimelineWeeks;

    public ExerciseRelationRequest getExerciseRelationRequest() {
        return exerciseRelationRequest;
    }

    public void setExerciseRelationRequest(ExerciseRelationRequest exerciseRelationRequest) {
        this.exerciseRelationRequest = exerciseRelationRequest;
    }

    public VimeoVideoRequest getVimeoVideoRequest() {
        return vimeoVideoRequest;
    }

    public void setVimeoVideoRequest(VimeoVideoRequest vimeoVideoRequest) {
        this.vimeoVideoRequest = vimeoVideoRequest;
    }

    public WorkoutFragmentPresenter.WorkoutView getWorkoutView() {
        return workoutView;
    }

    public void setWorkoutView(WorkoutFragmentPresenter.WorkoutView workoutView) {
        this.workoutView = workoutView;
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    public void setWorkoutDataList(List<WorkoutData> workoutDataList) {
        this.workoutDataList = workoutDataList;
    }

    public WorkoutData getPlayoffsDataHandler() {
        return playoffsDataHandler;
    }

    public void setPlayoffsDataHandler(WorkoutData playoffsDataHandler) {
        this.playoffsDataHandler = playoffsDataHandler;
    }

    public CompositeSubscription getCompositeSubscription() {
        return compositeSubscription;
    }

    public void setCompositeSubscription(CompositeSubscription compositeSubscription) {
        this.compositeSubscription = compositeSubscription;
    }

    public Map<String, String> getPlaybookTimelineWeeks() {
        return playbookTimelineWeeks;
    }

    public void setPlaybookTimelineWeeks(Map<String, String> playbookTimelineWeeks) {
        this.playbookTimelineWeeks = playbookTimelineWeeks;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Listener for getWorkoutInfoVideoAndThumbnailVimeo. Success is reported only after
     * Constants.MATRIX_WORKOUT holds the parsed response.
     */
    public interface VimeoVideoRequest {
        void onVimeoVideoUrlSuccess(int position, String franchiseeType);

        void onVimeoVideoRequestError();
    }

    /**
     * Listener for getExerciseRelationsData. Results for position -1 go to
     * onPlayoffsDataRetrieved, and other positions go to onExerciseRelationRequestSuccess.
     */
    public interface ExerciseRelationRequest {
        void onPlayoffsDataRetrieved(ExercisesRelationModel playoffsRelationRequest);

        void onExerciseRelationRequestSuccess(String franchiseeType, int position);

        void onExerciseRelationRequestError(String error);
    }

    /**
     * onWorkoutDataComplete fires once, at the end of a successful chain, with position -1 for the
     * playoffs entry. onWorkoutPresenterError is raised only when getWorkoutSummary receives null.
     */
    public interface WorkoutView {
        void onWorkoutDataComplete(WorkoutData workoutData, int position);
        void onWorkoutPresenterError(Exception exception);
    }

    /**
     * Set by the injector at the end of the constructor and null before then. Every request in
     * this class goes through it.
     */
    @Inject
    public RestAPICalls restAPICalls;

    private VimeoVideoRequest vimeoVideoRequest;
    private ExerciseRelationRequest exerciseRelationRequest;

    private WorkoutView workoutView;
    /**
     * The list is held by reference, so every write the chain makes to an entry shows up in the
     * caller's list. Positions passed to the request methods must be valid indexes into it.
     */
    public List<WorkoutData> workoutDataList;
    /**
     * Target of every write for position -1. It points at an element of
     * Constants.PLAYOFFS_CONFIGS, so those writes change that shared config object.
     */
    private WorkoutData playoffsDataHandler;
    private CompositeSubscription compositeSubscription ;
    private Context context;
    private SharedPreferences preferences;

    /**
     * Order matters: preferences and the cache directory must exist before the RestAPIModule is
     * built from them, and injection comes last, so restAPICalls is usable only once the
     * constructor returns.
     */
    public WorkoutFragmentPresenter(@NonNull Context context, List<WorkoutData> workoutDataList, @NonNull WorkoutView workoutView) {
        setContext(context);
        setPreferences(context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE));
        setWorkoutView(workoutView);
        setWorkoutDataList(workoutDataList);
        setCompositeSubscription(new CompositeSubscription());
        setPlaybookTimelineWeeks(new HashMap<String, String>());
        // Each presenter builds its own component, so each one gets its own RestAPICalls instance
        // through the module.
        DaggerDependencyComponent.builder()
                .restAPIModule(new RestAPIModule(getPreferences(), context.getCacheDir(), "https://api.example/v2/"))
                .build().inject(this);
    }

    public void setVimeoVideoRequestCallback(VimeoVideoRequest vimeoVideoRequest){
        setVimeoVideoRequest(vimeoVideoRequest);
    }

    public void setExerciseRelationRequestCallback(ExerciseRelationRequest exerciseRelationRequest){
        setExerciseRelationRequest(exerciseRelationRequest);
    }

    /**
     * Entry point of the load chain. A null workoutData reports to the view and makes no request.
     * For playoffs, getPlayoffsData passes playoffsDataHandler here with position -1.
     */
    public void getWorkoutSummary(final WorkoutData workoutData, String gymId, String week, String weekday, final int position) {
        Log.d(TAG, "trace: getWorkoutSummary");

        if(workoutData != null) {
            Subscription subscription = restAPICalls.getWorkoutSummary(new RestAPICalls.GenericResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The summary has to be stored first, because setWorkoutSummary copies the
                    // summary's timeline through setTimeline, and the next line reads the timeline
                    // from that same entry.
                    setWorkoutSummary(new Gson().fromJson(response, MatrixWorkout.class), position);
                    if(position > -1) {
                        getWorkoutTimeline(workoutData.timeline, position);
                    } else {
                        getWorkoutTimeline(playoffsDataHandler.timeline, position);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "Exception in getWorkoutSummary subscription: " + e.getMessage());

                    // A failure here ends the chain without any view callback; the user sees only
                    // the throttled toast.
                    showNetworkErrorToast(false, "Please check internet connection. Could not get workout info.");
                }
            }, gymId, week, weekday, position);
            // Kept so that onStop can cancel the request if it is still in flight.
            getCompositeSubscription().add(subscription);
        } else {
            workoutView.onWorkoutPresenterError(new Exception("Passed a null workout data!"));
        }
    }

    /**
     * The response goes to setWorkoutTimeline, which carries on the chain. On failure the chain
     * stops and only a toast is shown.
     */
    public void getWorkoutTimeline(String timelineId, final int position) {
        Log.d(TAG, "trace: getWorkoutTimeline");
        Subscription subscription = restAPICalls.getWorkoutTimeline(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                setWorkoutTimeline(response, position);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError:=========================> " + timelineId + " " + position);

                showNetworkErrorToast(true, "Please check internet connection. Could not get workout timeline.");
            }
        }, timelineId, position);
        getCompositeSubscription().add(subscription);
    }

    /**
     * Looks up program info by the target entry's workout_name. On success it stores the
     * thumbnail, the info video and the two movement-gif addresses, then calls
     * getExerciseRelations; on failure the chain ends with a toast.
     */
    private void getProgram(final int position) {
        Log.d(TAG, "trace: getProgram");
        Log.e("GIFTEST", "get program for position: " + position);
        Subscription subscription = restAPICalls.getPrograms(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {

                Log.e("GIFTEST", "get program result: " + response);

                // Index 0 is used as the thumbnail, 1 as the info video and 2 as the gif file name
                // appended to both gif base addresses, so the array needs at least three elements.
                String[] programInfo = Utilities.parseAndGetProgramInfo(response);
                if (position != -1) {
                    // These calls overwrite the info URL and thumbnail that setWorkoutSummary
                    // stored earlier in the same chain.
                    getWorkoutDataList().get(position).setThumb_workoutInfo(programInfo[0]);
                    getWorkoutDataList().get(position).setUrl_workoutInfo(programInfo[1]);
                    getWorkoutDataList().get(position).setLarge_workout_movement_gif("https://gifs-large.example/movement-gifs/resize/" + programInfo[2]);
                    getWorkoutDataList().get(position).setSmall_workout_movement_gif("https://gifs-small.example/movement-gifs/" + programInfo[2]);
                } else {
                    playoffsDataHandler.setThumb_workoutInfo(programInfo[0]);
                    playoffsDataHandler.setUrl_workoutInfo(programInfo[1]);
                    playoffsDataHandler.setLarge_workout_movement_gif("https://gifs-large.example/movement-gifs/resize/" + programInfo[2]);
                    playoffsDataHandler.setSmall_workout_movement_gif("https://gifs-small.example/movement-gifs/" + programInfo[2]);
                }

                Log.d(TAG, "onResponse: getting ExerciseRelations");
                getExerciseRelations(position);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Exception in getProgram subscription: " + e.getMessage());

                showNetworkErrorToast(true, "Please check internet connection. Could not get program info.");
            }
        }, position != -1 ? getWorkoutDataList().get(position).workout_name : playoffsDataHandler.workout_name);
        getCompositeSubscription().add(subscription);
    }

    /**
     * Last step of the chain. It requests relations using the franchisee id from
     * Constants.TIMELINE_MODEL and the target's week and weekday. When the response's success flag
     * is false, the method only logs, and the view is never told.
     */
    private void getExerciseRelations(final int position) {
        Log.d(TAG, "trace: getExerciseRelations");

        Subscription s = restAPICalls.getExerciseRelationModel(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ExercisesRelationModel exercisesRelationModel = new Gson().fromJson(response, ExercisesRelationModel.class);

                if(exercisesRelationModel.success) {
                    Log.d(TAG, "Get ExerciseRelation success");
                    if (position != -1) {
                        getWorkoutDataList().get(position).setExerciseRelations(exercisesRelationModel);
                        // The mapping is built from the model that was just stored, so it has to
                        // follow setExerciseRelations.
                        getWorkoutDataList().get(position).getExerciseRelations().setExerciseAlternativeMapping();
                        Log.d(TAG, "Workoutdatalist position " + position + " exercise relation size: " + getWorkoutDataList().get(position).getExerciseRelations().data.size());
                    } else {
                        playoffsDataHandler.setExerciseRelations(exercisesRelationModel);
                        playoffsDataHandler.getExerciseRelations().setExerciseAlternativeMapping();
                    }
                    Log.d(TAG, "x4: setting session info");
                    // The only place the view gets the finished entry. The entry passed is the
                    // same object that was just filled.
                    workoutView.onWorkoutDataComplete(position != -1 ? getWorkoutDataList().get(position) : playoffsDataHandler, position);
                } else {
                    Log.w(TAG, "onSuccess: exercise relation request is false!" );
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "exerciseRelations ERROR! " + e.getMessage());

                showNetworkErrorToast(true, "Please check internet connection. Could not get exercise info.");
            }
        }, Constants.TIMELINE_MODEL.json.franchisee.id, position != -1 ? getWorkoutDataList().get(position).week : playoffsDataHandler.week, position != -1 ? getWorkoutDataList().get(position).weekday : playoffsDataHandler.weekday);

        compositeSubscription.add(s);
    }

    /**
     * True when the day's key is in playbookTimelineWeeks, whether pending or loaded, or when the
     * entry reports itself complete. For example, week "4" and weekday "1" are checked as key
     * "41".
     */
    public boolean isRepeatingOrComplete(WorkoutData workoutData) {
        String week = workoutData.week;
        String weekday = workoutData.weekday;

        return isRepeatingKeyOnCollection(getPlaybookTimelineWeeks(), week + weekday) || workoutData.isWorkoutDataComplete();
    }

    /**
     * Records the day with an empty value. Calling this before getWorkoutSummary makes
     * isRepeatingOrComplete return true while requests are in flight; setWorkoutTimeline later
     * replaces the value or removes the key.
     */
    public void trackPlaybookTimelineRequest(WorkoutData workoutData, int position) {
        String week = workoutData.week;
        String weekday = workoutData.weekday;
        getPlaybookTimelineWeeks().put(week + weekday, "");
    }

    /**
     * Takes the first config whose week and weekday both match. If none match, playoffsDataHandler
     * keeps its earlier value; when that is still null, getWorkoutSummary reports an error to the
     * view.
     */
    public void getPlayoffsData(final String gymId, String week, String weekday) {
        for (WorkoutData workoutData : Constants.PLAYOFFS_CONFIGS) {
            if (workoutData.getWeek().equals(week) && workoutData.getWeekday().equals(weekday)) {
                playoffsDataHandler = workoutData;
                break;
            }
        }

        getWorkoutSummary(playoffsDataHandler, gymId, week, weekday, -1);
    }

    /**
     * In RxJava 1, a CompositeSubscription that has been unsubscribed also unsubscribes anything
     * added to it later. Requests made after this call therefore need a new one from
     * setCompositeSubscription.
     */
    public void onStop() {
        if(compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * Copies the timeline reference and four media fields from the summary, storing "" wherever
     * the summary has null, so later readers never see null in these fields.
     */
    private void setWorkoutSummary(MatrixWorkout workout, int workoutDataListPosition) {
        WorkoutData workoutData;
        if(workoutDataListPosition != -1) {
            workoutData = getWorkoutDataList().get(workoutDataListPosition);
        } else {
            workoutData = playoffsDataHandler;
        }

        workoutData.setTimeline(workout.data.timeline);

        if(workout.data.workoutInformationVideoMp4 == null) {
            workoutData.setUrl_workoutInfo("");
        } else {
            workoutData.setUrl_workoutInfo(workout.data.workoutInformationVideoMp4);
        }

        if(workout.data.workoutInformationVideoThumbnail == null) {
            workoutData.setThumb_workoutInfo("");
        } else {
            workoutData.setThumb_workoutInfo(workout.data.workoutInformationVideoThumbnail);
        }

        if(workout.data.sessionVideoMp4 == null) {
            workoutData.setUrl_sessionHighlight("");
        } else {
            workoutData.setUrl_sessionHighlight(workout.data.sessionVideoMp4);
        }

        if(workout.data.sessionVideoThumbnail == null) {
            workoutData.setThumb_sessionHighlight("");
        } else {
            workoutData.setThumb_sessionHighlight(workout.data.sessionVideoThumbnail);
        }

        if (workoutDataListPosition != -1) {
            // This stores back the same object that was read at the top, so the list entry keeps
            // its identity.
            getWorkoutDataList().set(workoutDataListPosition, workoutData);
        } else {
            playoffsDataHandler = workoutData;
        }
    }

    /**
     * A response without data.timeline stops the chain with the same notice as a failed request,
     * and the day may be requested again.
     */
    private void setWorkoutTimeline(String result, int workoutDataListPosition) {
        Log.d(TAG, "trace: setWorkoutTimeline");

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            String timelineSummary = jsonData.getString("timeline");
            // This parse runs before the map is updated, and it also starts getProgram, so the
            // rest of the chain is already under way when the key is written.
            setTimelineSummary(workoutDataListPosition, timelineSummary);
            StringBuilder week = new StringBuilder();
            if (workoutDataListPosition != -1) {
                week.append(getWorkoutDataList().get(workoutDataListPosition).week);
                week.append(getWorkoutDataList().get(workoutDataListPosition).weekday);
            } else {
                week.append(playoffsDataHandler.week);
                week.append(playoffsDataHandler.weekday);
            }

            // Replaces the "" marker with the raw response, under the key built from the week and
            // weekday just read.
            getPlaybookTimelineWeeks().put(week.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
            WorkoutData day = workoutDataListPosition != -1 ? getWorkoutDataList().get(workoutDataListPosition) : playoffsDataHandler;
            getPlaybookTimelineWeeks().remove(day.week + day.weekday);
            showNetworkErrorToast(true, "Could not get workout timeline.");
        }
    }

    /**
     * Parses the timeline JSON into a polymorphic list using the factory from Constants, then
     * rebuilds the description list from the overwrite_playbook_description of each TimerKey. Null
     * or empty descriptions are skipped, and timeline order is kept. For example, TimerKeys with
     * "A" and "" give ["A"]. Afterwards it continues the chain with getProgram.
     */
    private void setTimelineSummary(int workoutDataListPosition, String timelineSummary) {
        Log.d(TAG, "trace: setTimelineSummary");

        Gson gsonTimeline = new GsonBuilder()
                .registerTypeAdapterFactory(Constants.RUNTIME_TYPE_ADAPTER_FACTORY).create();
        Type listType = new TypeToken<List<BaseSummaryModel>>() {
        }.getType();
        List<BaseSummaryModel> newSummary = gsonTimeline.fromJson(timelineSummary, listType);

        if (workoutDataListPosition != -1) {
            getWorkoutDataList().get(workoutDataListPosition).setTimelineSummary(newSummary);
            // Clearing first keeps descriptions from an earlier load of the same entry from piling
            // up.
            if (getWorkoutDataList().get(workoutDataListPosition).getWorkoutDescriptionList() != null) {
                getWorkoutDataList().get(workoutDataListPosition).getWorkoutDescriptionList().clear();
            }
        } else {
            playoffsDataHandler.setTimelineSummary(newSummary);
            if (playoffsDataHandler.getWorkoutDescriptionList() != null) {
                playoffsDataHandler.getWorkoutDescriptionList().clear();
            }
        }

        // Reads back the list that was just stored, so the loop sees exactly the parsed result.
        List<BaseSummaryModel> baseSummaryModels = workoutDataListPosition != -1 ? getWorkoutDataList().get(workoutDataListPosition).getTimelineSummary() : playoffsDataHandler.getTimelineSummary();
        for (BaseSummaryModel baseModel : baseSummaryModels) {
            if ((baseModel instanceof TimerKey)) {
                String playbookDescription = ((TimerKey) baseModel).overwrite_playbook_description;
                if (playbookDescription != null && !playbookDescription.isEmpty()) {
                    if (workoutDataListPosition != -1) {
                        getWorkoutDataList().get(workoutDataListPosition).getWorkoutDescriptionList().add(playbookDescription);
                    } else {
                        playoffsDataHandler.getWorkoutDescriptionList().add(playbookDescription);
                    }
                }
            }
        }

        getProgram(workoutDataListPosition);
    }

    /**
     * Compares each key with equals and returns true on the first match. An empty map gives false.
     */
    private boolean isRepeatingKeyOnCollection(Map<String, String> map, String possibleKey) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().equals(possibleKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs outside the load chain. It calls the same summary endpoint, but the parsed result goes
     * to the shared Constants.MATRIX_WORKOUT rather than to an entry. Both outcomes call
     * vimeoVideoRequest without a null check, so setVimeoVideoRequestCallback must come first.
     * Failures notify the listener but show no toast.
     */
    public void getWorkoutInfoVideoAndThumbnailVimeo(String franchiseeId, WorkoutData workoutData, final int position, final String franchiseeType) {
        Subscription subscription = restAPICalls.getWorkoutSummary(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "getWorkoutInfoVideoAndThumbnailVimeo: " + response);
                setMatrixWorkout(franchiseeType, response, position);
            }

            @Override
            public void onError(Throwable e) {
                vimeoVideoRequest.onVimeoVideoRequestError();
            }
        }, franchiseeId, workoutData.week, workoutData.weekday, position);

        compositeSubscription.add(subscription);
    }

    /**
     * Writes into the adapter's own list rather than this presenter's list. The types "f45" and
     * "fs8" target the entry itself, as WorkoutFragment reads them there, and any other type
     * targets the matching nested entry. A missing nested entry is skipped silently, but success
     * is still reported.
     */
    public void getExerciseRelationsData(final int position, String franchiseeId, String week, String weekday,
                                         final String franchiseeType, final WorkoutAdapter workoutAdapter) {
        // Only logs the path built from these arguments; the request itself comes from
        // restAPICalls.
        Log.d(TAG, "exercise relation call: " + "http://info.example/v2/exercise-relations/get_gym_exercise/" + franchiseeId + "/" + week + "/" + weekday);
        Subscription s = restAPICalls.getExerciseRelationModel(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ExercisesRelationModel exercisesRelationModel = new Gson().fromJson(response, ExercisesRelationModel.class);
                if(exercisesRelationModel.success){
                    Log.d(TAG, "Get ExerciseRelation success");
                    if (position != -1) {
                        if (franchiseeType.equals("f45") || franchiseeType.equals("fs8")) {
                            workoutAdapter.getWorkoutDataList().get(position).setExerciseRelations(exercisesRelationModel);
                            workoutAdapter.getWorkoutDataList().get(position).getExerciseRelations().setExerciseAlternativeMapping();
                        } else {
                            WorkoutData workoutData = workoutAdapter.getWorkoutDataList().get(position);
                            // A type with no nested entry is skipped here, yet success is still
                            // reported below.
                            if (!workoutData.getOtherFranchiseeTypeWorkoutData().isEmpty()){
                                if (workoutData.getOtherFranchiseeTypeWorkoutData().get(franchiseeType) != null) {
                                    workoutAdapter.getWorkoutDataList().get(position).getOtherFranchiseeTypeWorkoutData().get(franchiseeType).setExerciseRelations(exercisesRelationModel);
                                    workoutAdapter.getWorkoutDataList().get(position).getOtherFranchiseeTypeWorkoutData().get(franchiseeType).getExerciseRelations().setExerciseAlternativeMapping();
                                }
                            }

                        }

                        // The listener is optional here, unlike vimeoVideoRequest, so every call
                        // is guarded.
                        if(getExerciseRelationRequest() != null)
                            getExerciseRelationRequest().onExerciseRelationRequestSuccess(franchiseeType, position);
                    } else {
                        // For position -1 the result goes into Constants.PLAYOFFS_DATA, not
                        // playoffsDataHandler. The request also uses that object's week and
                        // weekday instead of the ones passed in.
                        Constants.PLAYOFFS_DATA.setExerciseRelations(exercisesRelationModel);
                        Constants.PLAYOFFS_DATA.getExerciseRelations().setExerciseAlternativeMapping();

                        if(getExerciseRelationRequest() != null)
                            getExerciseRelationRequest().onPlayoffsDataRetrieved(Constants.PLAYOFFS_DATA.getExerciseRelations());
                    }
                } else {
                    Log.w(TAG, "onSuccess: exercise relation request is false!" );
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure notifies the listener and also shows the throttled toast.
                if(getExerciseRelationRequest() != null)
                    getExerciseRelationRequest().onExerciseRelationRequestError(e.getMessage());

                showNetworkErrorToast(true, "Please check internet connection. Could not get exercise info.");
            }
        }, franchiseeId, position != -1 ? week : Constants.PLAYOFFS_DATA.week, position != -1 ? weekday : Constants.PLAYOFFS_DATA.weekday);

        compositeSubscription.add(s);
    }

    /**
     * Stores the parsed workout globally before the callback, so the listener can read
     * Constants.MATRIX_WORKOUT as soon as it is called.
     */
    private void setMatrixWorkout(String type, String workoutResponse, int position) {
        MatrixWorkout workout = new Gson().fromJson(workoutResponse, MatrixWorkout.class);
        Constants.MATRIX_WORKOUT = workout;
        vimeoVideoRequest.onVimeoVideoUrlSuccess(position, type);
        Log.d(TAG, "WORKOUT: " + Constants.MATRIX_WORKOUT.data.workoutName);
    }

    /**
     * The throttle uses Constants.LAST_TOAST_TIME, which is shared across presenters. With calls
     * at 0, 3000 and 6000 ms, the first and third show a toast; the second is dropped and does not
     * restart the window. The time is recorded even when no toast appears because the context or
     * message is null.
     */
    private void showNetworkErrorToast(boolean prepareLooper, String message) {
        long now = System.currentTimeMillis();
        // Show at most one toast every five seconds
        if(now - Constants.LAST_TOAST_TIME > 5000) {
            Constants.LAST_TOAST_TIME = now;
            // Toast needs a Looper on the calling thread. Looper.prepare throws if the thread
            // already has one, hence the myLooper check.
            if(prepareLooper) {
                if(Looper.myLooper() == null) {
                    Looper.prepare();
                }
            }

            if(getContext() != null && message != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
