/*
 * Sends two requests for a station pager view and passes each outcome to
 * StationPagerPresenterCallback: one resets a week's exercises, the other fetches a workout
 * summary parsed into a MatrixWorkout. The constructor builds a Dagger component that fills
 * restAPICalls, so requests can be sent only after construction. Each callback goes through
 * whileViewed, so once onStop clears the view, answers are dropped while the subscriptions stay in
 * compositeSubscription.
 */
package newcomponents.presenter;

import android.content.Context;

import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.google.gson.Gson;

import javax.inject.Inject;

import newcomponents.component.DaggerDependencyComponent;
import newcomponents.modules.RestAPIModule;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class StationPagerFragmentPresenter {
    @Inject public RestAPICalls restAPICalls;

    private StationPagerPresenterCallback viewCallback;
    private CompositeSubscription compositeSubscription;

    public StationPagerFragmentPresenter(Context context, StationPagerPresenterCallback viewCallback) {
        this.viewCallback = viewCallback;
        DaggerDependencyComponent.builder()
                .restAPIModule(new RestAPIModule(context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE), context.getCacheDir(), "https://f45matrix.com/v2/"))
                .build().inject(this);

        compositeSubscription = new CompositeSubscription();
    }

    public void resetExercises(String id, String week){
        Subscription s = restAPICalls.resetExercises(whileViewed(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                viewCallback.onExerciseReset();
            }

            @Override
            public void onError(Throwable error) {
                viewCallback.onExerciseResetFailed("Failed to reset. Please retry.");
            }
        }), id, week);

        compositeSubscription.add(s);
    }

    public void requestMasterWorkoutConfig(String id, String week){
        // The fixed arguments "0" and -1 go to getWorkoutSummary unchanged, together with the id
        // and week.
        Subscription s = restAPICalls.getWorkoutSummary(whileViewed(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // A body that is the empty string makes Gson return null, and that null workout is
                // passed to the view as is.
                MatrixWorkout workout = gson.fromJson(response, MatrixWorkout.class);
                viewCallback.onMasterWorkoutRequestSuccess(workout);
            }

            @Override
            public void onError(Throwable error) {
                // getMessage can return null, so the view may receive null as the error text.
                viewCallback.onMasterWorkoutRequestFailed(error.getMessage());
            }
        }), "0", id, week, -1);
        compositeSubscription.add(s);
    }

    /**
     * The view is gone: requests still on their way reach the server, and their answers reach no
     * view.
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
     * Reset failures arrive through onExerciseResetFailed with a fixed retry message; summary
     * failures arrive through onMasterWorkoutRequestFailed with the error's own message.
     */
    public interface StationPagerPresenterCallback {
        void onMasterWorkoutRequestSuccess(MatrixWorkout matrixWorkout);
        void onMasterWorkoutRequestFailed(String error);
        void onViewError(String error);
        void onExerciseReset();
        void onExerciseResetFailed(String error);
    }
}
