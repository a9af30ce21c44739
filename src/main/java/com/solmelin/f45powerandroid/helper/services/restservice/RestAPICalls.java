/*
 * Wraps each RestAPIService endpoint in one Rx pipeline. The request is subscribed on the io
 * scheduler, its body is read whole into a String, and that text or any failure reaches a
 * GenericResponseCallback on the Android main thread. Every public method only builds the
 * endpoint's Observable and passes it to call. Each returns the Subscription, so the caller can
 * unsubscribe and stop delivery to its callback.
 */
package com.solmelin.f45powerandroid.helper.services.restservice;

import android.content.Context;

import com.solmelin.f45powerandroid.helper.NetworkUtilities;
import com.solmelin.f45powerandroid.model.UserLogin;

import java.util.Map;

import okhttp3.Credentials;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The presenters' requests: each runs its RestAPIService endpoint off the main thread and hands
 * the body text, or the failure, to the callback on the main thread.
 */
public class RestAPICalls {
    /**
     * The two %s take the version and then the access code, in that order.
     */
    private static final String TIMELINE_URL = "https://timeline.studio-api.example/v%s/timeline/%s";
    private final RestAPIService service;

    public RestAPICalls(RestAPIService service) {
        this.service = service;
    }

    /**
     * Shared by every request below, so threading and body handling are the same for all of them.
     */
    private Subscription call(Observable<ResponseBody> request, final GenericResponseCallback callback) {
        // subscribeOn runs the request and the body read below on the io scheduler. observeOn
        // switches to the main thread just before the callback, so callbacks may touch views but
        // must not block.
        return request.subscribeOn(Schedulers.io())
                .map(body -> {
                    try {
                        // string() reads the whole body into memory and closes it, so the body can
                        // be read only once.
                        return body.string();
                    } catch (java.io.IOException e) {
                        // A lambda given to map cannot throw a checked exception, so a failed read
                        // is wrapped. Rx then routes it to onError as a RuntimeException whose
                        // cause is the IOException.
                        throw new RuntimeException(e);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, callback::onError);
    }

    public Subscription doLogin(GenericResponseCallback callback, UserLogin user) {
        // The credentials go out twice: once as the Gson body built from UserLogin, and once as an
        // HTTP Basic header that OkHttp builds from email:password in Base64.
        return call(service.doLogin(user, Credentials.basic(user.getEmail(), user.getPassword())), callback);
    }

    public Subscription getTimeline(GenericResponseCallback callback, String timelineVersion, String accessCode, Context context) {
        // With version "2" and code "ABC" the path ends in v2/timeline/ABC, followed by
        // ?ipcontroller= and whatever getNiceIPAddress returns for this context.
        String url = String.format(TIMELINE_URL, timelineVersion, accessCode)
                + "?ipcontroller=" + NetworkUtilities.getNiceIPAddress(context);
        return call(service.getTimeline(url), callback);
    }

    public Subscription getExercises(GenericResponseCallback callback) {
        return call(service.getExercises(), callback);
    }

    public Subscription getAllWorkouts(GenericResponseCallback callback) {
        return call(service.getAllWorkout(), callback);
    }

    public Subscription getRequestToken(GenericResponseCallback callback) {
        return call(service.getNewGeneratedToken("f45power", "YOUR_APP_KEY"), callback);
    }

    public Subscription getWorkoutSummary(GenericResponseCallback callback, String franchiseeId, String week, String weekday, int listPosition) {
        return call(service.getWorkoutSummary(franchiseeId, week, weekday, listPosition), callback);
    }

    public Subscription getFranchiseeSetting(GenericResponseCallback callback, int gymId) {
        return call(service.getFranchiseeSetting(gymId), callback);
    }

    public Subscription getWorkoutTimeline(GenericResponseCallback callback, String timelineId, int listPosition) {
        return call(service.getWorkoutTimeline(timelineId, listPosition), callback);
    }

    public Subscription getPrograms(GenericResponseCallback callback, String workoutName) {
        return call(service.getPrograms(workoutName), callback);
    }

    public Subscription getExerciseRelationModel(GenericResponseCallback callback, String franchiseeId, String week, String weekday) {
        return call(service.getExerciseRelationModel(franchiseeId, week, weekday), callback);
    }

    /**
     * Calls the same endpoint with the same arguments as getExerciseRelationModel, so both deliver
     * the same kind of body.
     */
    public Subscription cascadingUpdateExerciseList(GenericResponseCallback callback, String franchiseeId, String week, String weekday) {
        return call(service.getExerciseRelationModel(franchiseeId, week, weekday), callback);
    }

    public Subscription resetExercises(GenericResponseCallback callback, String franchiseeId, String workoutId) {
        return call(service.resetWorkoutExercises(franchiseeId, workoutId), callback);
    }

    public Subscription reorderWorkout(GenericResponseCallback callback, Map<String, String> workout) {
        return call(service.reorderWorkout(workout), callback);
    }

    public Subscription updateWorkout(GenericResponseCallback callback, Map<String, String> updateBody, String workoutId) {
        return call(service.updateWorkout(updateBody, workoutId), callback);
    }

    /**
     * onSuccess gets the raw body text, which callers parse themselves. onError gets request
     * failures and the wrapped read failures from call.
     */
    public interface GenericResponseCallback {
        void onSuccess(String response);

        void onError(Throwable e);
    }
}
