/*
 * Shows a playlist's tracks as list rows, each with a title, a formatted creation date with the
 * workout, a feedback icon and a heart icon. The heart starts filled when the track name equals a
 * track in the liked-track reply given to the constructor. Tapping the heart reports the tap to
 * the listener and sends a like request. The reply either fills the heart and reports success or,
 * when it carries errors, leads to an unlike request that empties the heart if that succeeds. Both
 * requests carry the user's email and a credential string read once from preferences.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.f45fm.FMRadioRequestResponse;
import com.solmelin.f45powerandroid.model.f45fm.PlaylistContentV2;
import com.solmelin.f45powerandroid.model.f45fm.TrackLikeResponseModel;
import com.solmelin.f45powerandroid.model.f45fm.TrackUnlikeResponseModel;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FMRadioMusicListAdapter extends ArrayAdapter<PlaylistContentV2> {

    public static final String TAG = FMRadioMusicListAdapter.class.getSimpleName();
    /**
     * Name of the track whose heart was tapped last; sentTrackAsLiked reads it, so it must be set
     * just before that call.
     */
    String currentSelectedTrackName = "";
    Context ctx;
    List<PlaylistContentV2> models;
    /**
     * Reply listing the user's liked tracks; its data list is scanned for every row, so neither it
     * nor data may be null.
     */
    FMRadioRequestResponse likedTrackRetrievalList;

    /**
     * Assigned only by setMusicListCallbaclListener and called without a null check by taps and
     * request replies, so it must be set before rows can be tapped.
     */
    MusicListFeedbackAndLikeListener callback;
    private SharedPreferences prefs;
    RestAPIService RESTService = RestAPIManager.getInstance(ctx).getRetrofit("https://api.fitness-platform.example/v2/").create(RestAPIService.class);
    private String encodedBase64String;
    int posClicked;

    public FMRadioMusicListAdapter(Context context, List<PlaylistContentV2> m, FMRadioRequestResponse resp) {
        super(context, R.layout.fmradio_musiclist_layout, m);
        ctx = context;
        models = m;
        likedTrackRetrievalList = resp;
        prefs = ctx.getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
        // Read once at construction, so later changes to preferences are not seen here; the value
        // is passed with every like and unlike request.
        encodedBase64String = prefs.getString("ENCODED_CREDENTIALS","").trim();
    }

    @Override
    public int getCount() {
        Log.e(TAG, "getCount: ALBUM LIST SIZE: "+ models.size());
        // Counts the same list handed to the superclass, so the row count and getItem stay in
        // step.
        return models.size();
    }

    @Override
    public PlaylistContentV2 getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public int getPosition(PlaylistContentV2 item) {
        return super.getPosition(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e(TAG, "getView: POSITION "+position );
        // A new row is inflated on every call and convertView is not used, so no icon state
        // carries over from one row to another.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fmradio_musiclist_layout,null);


        TextView musicTitle = (TextView) view.findViewById(R.id.fmradio_musicTitle);
        TextView musicDetails = (TextView) view.findViewById(R.id.fmradio_musicDetails);
        ImageView feedbackIcon = (ImageView) view.findViewById(R.id.fmradio_imageviewComment);
        ImageView likeHeartIcon = (ImageView) view.findViewById(R.id.fmradio_imageviewHeart);


        musicTitle.setText(models.get(position).music);
        // An unparsable date turns into an empty string, which leaves only the bullet and the
        // workout.
        musicDetails.setText(convertDate(models.get(position).dateCreated)+"•"+models.get(position).playlistContentWorkout);

        // If music is on the liked list, change heart icon to a filled one
        for (int i = 0; i<likedTrackRetrievalList.data.size(); i++) {
            Log.e(TAG, "getView: CURRENT MUSIC: " + models.get(position).music + "\nREFERENCE MUSIC: "+likedTrackRetrievalList.data.get(i).track);
            // The match is an exact, case-sensitive comparison of names, so music must be
            // non-null; the first match ends the scan, and no match leaves the heart as the layout
            // sets it.
            if (models.get(position).music.equals(likedTrackRetrievalList.data.get(i).track)){
                Log.e(TAG, "getView: MATCHED! "+ models.get(position).music + " ----> " + likedTrackRetrievalList.data.get(i));
                Picasso.get().load(R.drawable.img_heart_favorite).into(likeHeartIcon);
                break;
            }
        }



        feedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClickFeedbackIcon(models.get(position).music);
            }
        });

        final ImageView finalLikeHeartIcon = likeHeartIcon;
        likeHeartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures position, so each row's tap always refers to its own
                // track.
                posClicked = position;
                callback.onClickHeartIcon(models.get(position).music);
                // Set before sentTrackAsLiked because that method takes the track name from this
                // field.
                currentSelectedTrackName = models.get(position).music;
                sentTrackAsLiked(finalLikeHeartIcon);
                Log.e(TAG, "onClick: POSITION: "+position );
            }
        });






        return view;
    }

    private String convertDate(String d) {
        String formattedDate = "";
        // Input must be year-month-day with dashes; output is a two-digit day, a short month name
        // in the default locale, and the year. On a parse failure the stack trace is printed and
        // an empty string is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
        try {
            formattedDate = sdf.format(dateParser.parse(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public void setMusicListCallbaclListener(MusicListFeedbackAndLikeListener listener) {
        callback = listener;
    }


    public void sentTrackAsLiked(final ImageView likeHearIconView) {
        // The reply may come after another row's tap: an unlike goes to the track liked here.
        final String track = currentSelectedTrackName;
        Log.e(TAG, "sentTrackAsLiked: Track Name: "+track);
        TreeMap<String,String> queryParams = new TreeMap<>();
        queryParams.put("ip", Constants.USER_ACCOUNT_MODEL.email);
        queryParams.put("track",track);


        // The map holds the email under ip and the track name under track, and the credential
        // string is a separate argument; enqueue runs the call in the background and Retrofit
        // delivers the reply to the callback on the main thread.
        Call<TrackLikeResponseModel> call = RESTService.likeSelectedTrack(queryParams,encodedBase64String);
        call.enqueue(new Callback<TrackLikeResponseModel>() {
            @Override
            public void onResponse(Call<TrackLikeResponseModel> call, Response<TrackLikeResponseModel> response) {
                Log.e(TAG, "onResponse: CALLBACK");
                if (response.isSuccessful()) {
                    TrackLikeResponseModel resp = response.body();
                    // Any error entry counts as a failed like and triggers an unlike for the same
                    // track; a reply with several errors sends one unlike per error.
                    if (resp.getErrors().size() != 0) {
                        for (String error :resp.getErrors()) {
                            Log.e(TAG, "onResponse: Error: "+ error);
                            unlikeTrack(likeHearIconView, track);


                        }
                    } else if (resp.getOperation().equals("add") && !resp.getRecId().isEmpty()){ // Liked PASS
                        Log.e(TAG, "onResponse: Track liking success");
                        callback.onSuccessLikingTrack(models);
                        Picasso.get().load(R.drawable.img_heart_favorite).into(likeHearIconView);
                    }

                } else {
                    // Non-2xx replies, like transport failures in onFailure, leave the heart and
                    // the listener untouched.
                    Log.e(TAG, "onResponse: NOT SUCCESSFULL");
                }
            }

            @Override
            public void onFailure(Call<TrackLikeResponseModel> call, Throwable t) {

            }
        });


    }

    /**
     * Sends an unlike request for track and resets the heart to the unfilled icon only if the
     * server reports success.
     */
    private void unlikeTrack(final ImageView likeIcon, String track) {
        TreeMap<String,String> queryMap = new TreeMap<>();
        queryMap.put("ip",Constants.USER_ACCOUNT_MODEL.email);
        queryMap.put("track",track);

        // Uses the same ip and track keys and the same credential string as the like request.
        RESTService.unlikeSelectedTrack(queryMap,encodedBase64String).enqueue(new Callback<TrackUnlikeResponseModel>() {
            @Override
            public void onResponse(Call<TrackUnlikeResponseModel> call, Response<TrackUnlikeResponseModel> response) {
               if (response.isSuccessful()){
                   TrackUnlikeResponseModel unlik = response.body();

                   if (unlik.getSuccess().equals(true)) {
                       // The listener gets the adapter's whole track list, not only the unliked
                       // track.
                       callback.onSuccessUnlikingTrack(models);
                       Picasso.get().load(R.drawable.img_heart_unfavorite_24).into(likeIcon);
                       Log.e(TAG, "onResponse: SUCCESSFULL UNLIKING TRACK ");
                   }

               }
            }

             @Override
            public void onFailure(Call<TrackUnlikeResponseModel> call, Throwable t) {

            }
        });
    }



    /**
     * Implemented by the host: both click methods get the tapped track's name, and both success
     * methods get the adapter's full track list.
     */
    public interface MusicListFeedbackAndLikeListener {
        void onClickFeedbackIcon(String musicName);
        void onClickHeartIcon(String musicName);
        void onSuccessLikingTrack(List<PlaylistContentV2> model);
        void onSuccessUnlikingTrack(List<PlaylistContentV2> model);
    }
}
