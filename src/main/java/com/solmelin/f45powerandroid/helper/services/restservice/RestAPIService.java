/*
 * Declares the Retrofit HTTP API for workouts, timelines, exercise relations, franchisee settings
 * and updates, track likes, tokens and login, all resolved against the base URL of the Retrofit
 * instance that creates it. Retrofit generates the implementation, so each method's annotations
 * are the whole request definition. Methods returning Call send nothing until the caller runs
 * execute or enqueue. Methods returning an rx Observable need an RxJava call adapter on that
 * Retrofit instance. Most endpoints add a fixed app-name and app-key header pair, while the
 * Authorization and "tag" headers are supplied per call by the caller.
 */
package com.solmelin.f45powerandroid.helper.services.restservice;

import com.solmelin.f45powerandroid.model.UserLogin;
import com.solmelin.f45powerandroid.model.f45fm.FMRadioRequestResponse;
import com.solmelin.f45powerandroid.model.f45fm.LikedTracksPost;
import com.solmelin.f45powerandroid.model.f45fm.TrackLikeResponseModel;
import com.solmelin.f45powerandroid.model.f45fm.TrackUnlikeResponseModel;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

public interface RestAPIService {

    /**
     * Header name that getWorkoutSummary and getWorkoutTimeline use to send the caller's list
     * position. Interface fields are implicitly public static final compile-time constants, which
     * is what lets them appear inside annotations.
     */
    String HEADER_FIELD_LIST_POSITION = "position";
    /**
     * Used only by the second getNewGeneratedToken overload. The other endpoints write "tag"
     * literally, so renaming this constant would not change them.
     */
    String HEADER_FIELD_TAG = "tag";

    /**
     * The LikedTracksPost body is serialised by the Retrofit converter. The token goes out
     * unchanged as the Authorization header, so the caller must add any scheme prefix.
     */
    @POST("fmlikes/likes")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Call<FMRadioRequestResponse> getListOfCurrentLikedTracks(
            @Body LikedTracksPost body,
            @Header("Authorization") String token
    );

    /**
     * Retrofit URL-encodes each path value. The int listPosition is sent as its decimal text, so 3
     * becomes the header "position: 3".
     */
    @GET("workouts/get_workout/{franchiseeId}/{workoutWeek}/{workoutDay}")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> getWorkoutSummary(
            @Path("franchiseeId") String franchiseeId,
            @Path("workoutWeek") String workoutWeek,
            @Path("workoutDay") String workoutDay,
            @Header(RestAPIService.HEADER_FIELD_LIST_POSITION) int listPosition
    );

    /**
     * Both this call and getWorkoutSummary are given a list position header, which lets a caller
     * tell their responses apart by index.
     */
    @GET("timelines/{timelineId}")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> getWorkoutTimeline(
            @Path("timelineId") String timelineId,
            @Header(RestAPIService.HEADER_FIELD_LIST_POSITION) int listPosition
    );

    /**
     * A TreeMap iterates keys in sorted order, so the serialised body lists its fields
     * alphabetically.
     */
    @POST("fmlikes/like")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Call<TrackLikeResponseModel> likeSelectedTrack(
            @Body TreeMap<String, String> body,
            @Header("Authorization") String token
    );

    /**
     * Uses the same body and token shape as likeSelectedTrack, but targets the unlike path.
     */
    @POST("fmlikes/unlike")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Call<TrackUnlikeResponseModel> unlikeSelectedTrack(
            @Body TreeMap<String, String> body,
            @Header("Authorization") String token
    );


    /**
     * Sends only the "tag" header and skips the fixed app-name and app-key pair.
     */
    @GET("timelines/week_day_timeline")
    Call<ResponseBody> getWeekDayConfig(
            @Header("tag") String tag
    );

    /**
     * The whole relative path is the id, so the request goes to the base URL plus the id. A "/"
     * inside the id is encoded as %2F rather than starting a new segment.
     */
    @GET("{franchiseeId}")
    Call<ResponseBody> getCompliance(
            @Path("franchiseeId") String franchiseeId,
            @Header("tag") String tag
    );


    /**
     * Sends both fields as an application/x-www-form-urlencoded body. This overload and the next
     * differ only by the optional tag header.
     */
    @FormUrlEncoded
    @POST("generate_token")
    Observable<ResponseBody> getNewGeneratedToken(
            @Field("app_slug") String appSlug,
            @Field("app_key") String appKey);

    @FormUrlEncoded
    @POST("generate_token")
    Observable<ResponseBody> getNewGeneratedToken(
            @Field("app_slug") String appSlug,
            @Field("app_key") String appKey,
            @Header(RestAPIService.HEADER_FIELD_TAG) String tag);

    /**
     * Takes a raw RequestBody, so the caller chooses both the content type and the bytes.
     * getBatchTokens declares the identical request.
     */
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    @POST("v1/auth/token")
    Call<ResponseBody> getAuthToken(@Body RequestBody authenticationBody);


    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    @GET("workouts")
    Observable<ResponseBody> getAllWorkout();

    @GET("exercise-relations/get_gym_exercise/{franchiseeId}/{week}/{weekday}")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> getExerciseRelationModel(
            @Path("franchiseeId") String franchiseeId,
            @Path("week") String week,
            @Path("weekday") String weekday);

    /**
     * The UserLogin body is converted by the Retrofit converter, and the Authorization header is
     * added per call.
     */
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    @POST("franchisees/login")
    Observable<ResponseBody> doLogin(@Body UserLogin userLogin, @Header("Authorization") String token);

    /**
     * The fixed Content-Type header declares the map body as JSON.
     */
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY",
            "Content-Type: application/json"
    })
    @POST("franchisees/meta/{franchisee_id}")
    Call<ResponseBody> setConcept2Visible(
            @Path("franchisee_id") String franchiseeId,
            @Body Map<String, Integer> meta,
            @Header("Authorization") String token);

    /**
     * Posts to the same update path as setWorkoutWeekAndDay. The only difference is that this map
     * carries Integer values instead of String values.
     */
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY",
            "Content-Type: application/json"
    })
    @POST("franchisees/{gymid}/update")
    Call<ResponseBody> setTVPlayAudio(
            @Path("gymid") String gymId,
            @Body Map<String, Integer> meta,
            @Header("Authorization") String token
    );

    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY",
            "Content-Type: application/json"
    })
    @POST("franchisees/{gymid}/update")
    Call<ResponseBody> setWorkoutWeekAndDay(
            @Path("gymid") String gymId,
            @Body Map<String, String> body,
            @Header("Authorization") String token
    );

    @GET("exercises")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> getExercises();

    /**
     * The int parameter is written into the path as decimal text.
     */
    @GET("franchisee/settings/{timelineId}")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> getFranchiseeSetting(@Path("timelineId") int timelineId);

    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    @POST("v1/auth/token")
    Call<ResponseBody> getBatchTokens(@Body RequestBody authenticationBody);


    @GET("programs/search/{workoutName}")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> getPrograms(@Path("workoutName") String workoutName);

    /**
     * Unlike its neighbours, this call carries no fixed app headers, only the caller's tag.
     */
    @POST("exercise-relations/save_gym_exercises")
    Call<ResponseBody> saveGymExercise(@Body Map<String, String> gymExercise, @Header("tag") String tag);

    @POST("exercise-relations/{relation_id}/delete")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Call<ResponseBody> deleteWorkout(@Path("relation_id") String relationId, @Header("tag") String tag, @Header("Authorization") String token);

    @POST("exercise-relations/{workout_id}/update")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> updateWorkout(@Body Map<String, String> updateBody, @Path("workout_id") String workoutId);


    @POST("exercise-relations/reorder")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> reorderWorkout(@Body Map<String, String> workout);

    /**
     * Uses GET with both ids as path segments and carries no body.
     */
    @GET("exercise-relations/delete/{franchiseeId}/{workoutId}")
    @Headers({
            "x-app-name:f45power",
            "x-app-key:YOUR_APP_KEY"
    })
    Observable<ResponseBody> resetWorkoutExercises(@Path("franchiseeId") String franchiseeId, @Path("workoutId") String workoutId);

    /**
     * The caller passes the URL. A relative value resolves against the base URL, and an absolute
     * one replaces it. No fixed headers are added.
     */
    @GET
    Observable<ResponseBody> getTimeline(@Url String url);

    /**
     * Sends a single fixed API-key header instead of the app-name and app-key pair. The trailing
     * comma in the array is legal Java.
     */
    @GET("unread/count")
    @Headers({
            "Beamer-Api-Key:YOUR_BEAMER_API_KEY",
    })
    Call<ResponseBody> getBeamerMessages();

    /**
     * Static interface methods must be called through the interface name. They return the same
     * constants a caller could read directly.
     */
    static String getHEADER_FIELD_LIST_POSITION() {
        return HEADER_FIELD_LIST_POSITION;
    }

    static String getHEADER_FIELD_TAG() {
        return HEADER_FIELD_TAG;
    }
}
