/*
 * Fetches a workout's timeline summary in two chained REST calls and hands the parsed list to a
 * listener. requestTimelineSummary asks for the workout summary and reads the timeline id at
 * data.timeline, then getWorkoutSummary requests that timeline and turns its data.timeline text
 * into a list of BaseSummaryModel. Both subscriptions go into one CompositeSubscription. A failure
 * in either step reaches the listener's onSummaryRequestFailed with the throwable's message. The
 * constructor must finish, including injection, before any request is made.
 */
package newcomponents.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import javax.inject.Inject;

import lombok.NonNull;
import newcomponents.component.DaggerDependencyComponent;
import newcomponents.modules.RestAPIModule;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * <p>Class for communicating with models and other components.</p>
 */

public class TimelineFragmentPresenter {

    private static final String TAG = "TimelineFragmentPresenter";


    private Context context;
    private SharedPreferences preferences;
    /**
     * Holds the subscriptions from both requests, so the owner can cancel any request still
     * running with one unsubscribe call.
     */
    private CompositeSubscription compositeSubscription;
    private TimelineRequestListener timelineRequestListener;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CompositeSubscription getCompositeSubscription() {
        return compositeSubscription;
    }

    public void setCompositeSubscription(CompositeSubscription compositeSubscription) {
        this.compositeSubscription = compositeSubscription;
    }

    /**
     * Public so the members injector can assign it; it stays null until the constructor's inject
     * call has run.
     */
    @Inject
    public RestAPICalls restAPICalls;

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public TimelineFragmentPresenter.TimelineRequestListener getTimelineRequestListener() {
        return timelineRequestListener;
    }

    public void setTimelineRequestListener(TimelineFragmentPresenter.TimelineRequestListener timelineRequestListener) {
        this.timelineRequestListener = timelineRequestListener;
    }

    /**
     * <p>Constructor for passing args to presenter components</p>
     *
     * @param context  - calling component's context
     * @param listener - receives the parsed timeline summary
     */
    public TimelineFragmentPresenter(@NonNull Context context, @NonNull TimelineRequestListener listener) {

        setTimelineRequestListener(listener);
        // The private "F45POWER" preferences are stored first because the REST module below reads
        // them through getPreferences().
        setPreferences(context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE));
        setCompositeSubscription(new CompositeSubscription());

        // Builds the dependency component with preferences, cache directory and base URL, then
        // injects restAPICalls into this presenter.
        DaggerDependencyComponent.builder()
                .restAPIModule(new RestAPIModule(getPreferences(), context.getCacheDir(), "https://api.example/v2/"))
                .build()
                .inject(this);

    }

    /**
     * All four arguments go unchanged to the summary call; its success starts the timeline
     * request, so the listener hears back only after both calls.
     */
    public void requestTimelineSummary(String workoutId, String startDate, String endDate, int linesCount) {

        Subscription subscription =
                restAPICalls.getWorkoutSummary(new RestAPICalls.GenericResponseCallback() {
                    @Override
                    public void onSuccess(String value) {
                        // A body without data or data.timeline makes this line throw
                        // NullPointerException, which reaches onError below.
                        MatrixWorkout matrixWorkout = new Gson().fromJson(value, MatrixWorkout.class);
                        // Chains the second request with the timeline id taken from the first
                        // response.
                        getWorkoutSummary(matrixWorkout.data.timeline);
                    }

                    @Override
                    public void onError(Throwable e) {
                        timelineRequestListener.onSummaryRequestFailed(e.getMessage());
                    }
                }, workoutId, startDate, endDate, linesCount);

        getCompositeSubscription().add(subscription);

    }

    private void getWorkoutSummary(String timelineId) {
        // The timeline id is passed along with a fixed 0 as the last argument.
        Subscription s = restAPICalls.getWorkoutTimeline(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String value) {
                Log.d(TAG, "trace: setTimelineSummary");
                try {
                    // Throws JSONException if data or data.timeline is absent; the catch below
                    // turns that into a failure callback.
                    String summary = new JSONObject(value).getJSONObject("data").getString("timeline");
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapterFactory(Constants.RUNTIME_TYPE_ADAPTER_FACTORY)
                            .create();
                    // The anonymous TypeToken keeps the generic List<BaseSummaryModel> type at
                    // runtime, and each element is built through the adapter factory registered
                    // from Constants.
                    List<BaseSummaryModel> summaryList = gson.fromJson(summary,
                            new TypeToken<List<BaseSummaryModel>>() {
                            }.getType()
                    );

                    Log.d(TAG, "summary[" + timelineId + "]: " + summaryList);
                    timelineRequestListener.onSummaryRequestComplete(summaryList);

                } catch (JSONException e) {
                    e.printStackTrace();
                    timelineRequestListener.onSummaryRequestFailed(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Logs which timeline id failed before reporting the error, since the message
                // alone does not carry it.
                Log.e(TAG, "onError:=========================> " + timelineId);
                timelineRequestListener.onSummaryRequestFailed(e.getMessage());
            }
        }, timelineId, 0);

        getCompositeSubscription().add(s);

    }

    /**
     * Gets the parsed summary list once the second request succeeds, or the failure of either
     * request.
     */
    public interface TimelineRequestListener {
        void onSummaryRequestComplete(List<BaseSummaryModel> summaryList);
        void onSummaryRequestFailed(String message);
    }
}
