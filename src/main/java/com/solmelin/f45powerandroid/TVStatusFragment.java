/*
 * Shows a list of TV screens with their online and auth state, refreshed every ten seconds by a
 * timer, and lets the user relaunch one or all TVs and push auth tokens to them. Each tick
 * rebuilds the list from resource entries through the status checker, moves items past the display
 * limit into a separate extra list and, when enabled, polls each active TV for its auth status.
 * The auth button clears the shared IP and token lists and requests tokens in batches from the
 * REST service. Each batch response hands queued token pairs to TVs through background POST tasks,
 * which report back through weak references and the synchronized IP lists.
 */
package com.solmelin.f45powerandroid;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.adapter.TVStatusAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Observer;
import com.solmelin.f45powerandroid.helper.TVStatusChecker;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.TVStatusItem;
import com.solmelin.f45powerandroid.model.timeline.ScreenTimestampModel;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TVStatusFragment extends Observer {

    private final String TAG = getClass().getSimpleName();


    /**
     * Filled only when the timeline holds at least ten IP entries at view creation.
     */
    private ScreenTimestampModel[] screenTimestampModels;
    private TVStatusChecker checker;
    /**
     * Hidden while a token round is running and shown again by showAuthButton when a round fails
     * or a POST finishes.
     */
    private Button authenticateTVButton;
    private ListView listView;
    private TVStatusAdapter tvStatusAdapter;
    /**
     * Built from resources on the first tick, then replaced each tick by the checker's result, so
     * it carries per-item state such as isAuthing from one tick to the next.
     */
    private List<TVStatusItem> tvStatusItems = new ArrayList<>();
    /**
     * Holds at most maxTvs items after trimming; list clicks, auth and relaunch-all all read from
     * this list.
     */
    private List<TVStatusItem> updatedTvStatusItems = new ArrayList<>();
    /**
     * Items the checker returned past maxTvs; they are never shown but are counted for batch
     * tokens and still receive tokens.
     */
    private List<TVStatusItem> extraTvStatusItems = new ArrayList<>();
    private View view;
    private LinearLayout relaunchParentLayout;
    private FrameLayout authHolder;
    private AVLoadingIndicatorView loadAuthIndicator;
    private Timer timer;
    /**
     * Parallel queue to refreshTokenList: the pair at index 0 is handed to one TV and then both
     * heads are removed together.
     */
    private List<String> tokenList = new ArrayList<>();
    private List<String> refreshTokenList = new ArrayList<>();
    private RestAPIService RESTService;
    private final int batchMax = 5; //max number of batch tokens to request
    /**
     * Overwritten on the first tick by the number of entries in the screen list resource.
     */
    private int maxTvs = 9;
    // Token posts update these from their own threads.
    public List<String> requestedAuthIps = Collections.synchronizedList(new ArrayList<>());
    public List<String> finishedAuthIps = Collections.synchronizedList(new ArrayList<>());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the fragment container are not applied
        // to the root.
        this.view = inflater.inflate(R.layout.fragment_tvstatus, null);
        relaunchParentLayout = (LinearLayout) view.findViewById(R.id.relaunch_parentLayout);
        // Tapping the relaunch area opens a confirmation dialog, or an offline notice when the
        // timer TV is inactive.
        relaunchParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relaunchAll();
            }
        });

        // One Retrofit service bound to the auth base URL, shared by the single and batch token
        // requests.
        RESTService = RestAPIManager.getInstance(getActivity()).getRetrofit("https://auth.api.studio-service.example/").create(RestAPIService.class);

        loadAuthIndicator = view.findViewById(R.id.loadAuthIndicator);
        authenticateTVButton = (Button) view.findViewById(R.id.tvStatus_authenticate);
        // When the flag is off the button is INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        if(Constants.SHOW_AUTH_BUTTON) {
            authenticateTVButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the button for the loading indicator so a second round cannot start
                    // until showAuthButton runs.
                    loadAuthIndicator.setVisibility(View.VISIBLE);
                    loadAuthIndicator.invalidate();
                    authenticateTVButton.setVisibility(View.GONE);
                    authenticateTVButton.invalidate();
                    // Clearing both IP lists makes every active TV eligible again, and clearing
                    // the token queues drops pairs left over from an earlier round.
                    requestedAuthIps.clear();
                    finishedAuthIps.clear();
                    tokenList.clear();
                    refreshTokenList.clear();
                    getBatchTokens();
                }
            });
        }else {
            authenticateTVButton.setVisibility(View.INVISIBLE);
        }

        checker = new TVStatusChecker();
        // filterActiveScreen reads ten entries of the older "ip" list.
        if (Constants.TIMELINE_MODEL.ip != null && Constants.TIMELINE_MODEL.ip.length >= 10) {
            screenTimestampModels = checker.filterActiveScreen(Constants.TIMELINE_MODEL);
        }
        return view;
    }

    /**
     * Cancelling the timer stops later ticks from touching views after the fragment has left its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (timer != null) timer.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First run has no delay and later runs follow every 10000 ms, so the list fills as soon
        // as the view exists and refreshes every ten seconds.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so view work is posted to the UI
                // thread, and ticks that land after detach are skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTVScreenStatus();
                        }
                    });
                }
            }
        }, 0, 10000);

        TextView closeBtn = (TextView) view.findViewById(R.id.closeTvStatus);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
    }

    /**
     * Runs on the UI thread each tick: builds the base list once, asks the checker for the current
     * stations, enforces the display limit, ages the authing flags, rebinds the list and starts
     * auth polling.
     */
    private void updateTVScreenStatus() {
        checker = new TVStatusChecker();

        // Base entries come from a string array of "name|type" pairs; the regex [|] splits on a
        // literal pipe, so "Main|2" gives name "Main" and type 2, and a non-numeric type throws
        // NumberFormatException.
        if (tvStatusItems.isEmpty()) {
            String[] screens = getResources().getStringArray(R.array.screenlistStatus);
            maxTvs = screens.length;
            for (String screenDetails : screens) {
                String[] split = screenDetails.split("[|]");
                String name = split[0];
                String tvType = split[1];
                TVStatusItem item = new TVStatusItem(false, name, "", Integer.parseInt(tvType));
                tvStatusItems.add(item);
            }
        }

        Log.d(TVStatusFragment.class.getSimpleName(), "CONSTANTS TIMELINE MODEL VALUES: \n" + Constants.TIMELINE_MODEL.toString());
        updatedTvStatusItems = checker.getActiveScreenStations(tvStatusItems, Constants.TIMELINE_MODEL, getContext());
        // Example: with maxTvs 9 and 12 items returned, items 9 to 11 move to the extra list and
        // the sublist clear cuts the shown list back to 9; when 9 or fewer come back the extra
        // list keeps its earlier contents.
        if (updatedTvStatusItems.size() > maxTvs) {
            extraTvStatusItems.clear();
            for (int i = maxTvs; i < updatedTvStatusItems.size(); i++) {
                TVStatusItem extraItem = updatedTvStatusItems.get(i);
                extraTvStatusItems.add(extraItem);
            }
            updatedTvStatusItems.subList(maxTvs, updatedTvStatusItems.size()).clear();
        }

        tvStatusItems = updatedTvStatusItems;
        //dont show init auth for 3 updates
        for(TVStatusItem tvitem : tvStatusItems){
            // isAuthing is set when a token POST starts; counting ticks clears it on the third,
            // about 30 seconds later.
            if(tvitem.isAuthing){
                tvitem.updates++;
                if(tvitem.updates >= 3){
                    tvitem.isAuthing = false;
                    tvitem.updates = 0;
                }
            }
        }

        listView = (ListView) view.findViewById(R.id.tvstatus_listview);
        // The listener and adapter are set again on every tick, and positions index into the
        // trimmed updatedTvStatusItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, final int pos, long id) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                // A null or empty IP is taken to mean offline, so only an info dialog is offered.
                if (updatedTvStatusItems.get(pos).ip == null || updatedTvStatusItems.get(pos).ip.equals("")) {
                    alertDialog.setTitle(updatedTvStatusItems.get(pos).name);
                    alertDialog.setMessage("This TV appears to be offline");
                    alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    alertDialog.setTitle("Relaunch " + updatedTvStatusItems.get(pos).name + "?");
                    alertDialog.setPositiveButton("Yes, relaunch", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The reboot GET is blocking network I/O, so it runs off the UI
                            // thread; its result is ignored.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    Utilities.sendHttpRequest("http://" + updatedTvStatusItems.get(pos).ip + ":12345/?message=reboot", false, null, "GET", null, false, null, null);
                                    return null;
                                }
                            }.execute();
                        }
                    });
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                alertDialog.create();
                alertDialog.show();
            }
        });


        tvStatusAdapter = new TVStatusAdapter(getActivity(), updatedTvStatusItems);
        listView.setAdapter(tvStatusAdapter);
        tvStatusAdapter.notifyDataSetChanged();

        // Auth polling runs only while the auth feature is on and the timeline has no ip_list.
        if(Constants.SHOW_AUTH_BUTTON && Constants.TIMELINE_MODEL.ip_list == null) {
            checkTVAuthStatus();
        }
    }

    /**
     * Chooses between a relaunch confirmation and an offline notice from the active flag of the
     * item at position 3; a confirmed relaunch sends one reboot GET to the timer IP in the
     * background.
     */
    private void relaunchAll() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // The list must hold at least four items here, which the first timer tick normally
        // provides.
        if (updatedTvStatusItems.get(3).isActive) {
            alertDialog.setTitle("Relaunch All TVs?");
            alertDialog.setPositiveButton("Yes, relaunch all", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            Utilities.sendHttpRequest("http://" + Constants.TIMER_IP + ":12345/?message=reboot", false, null, "GET", null, false, null, null);
                            return null;
                        }
                    }.execute();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            alertDialog.setTitle("Timer TV offline");
            alertDialog.setMessage("Cannot relaunch, as the Timer TV\nappears to be offline.");
            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        alertDialog.create();
        alertDialog.show();
    }


    /**
     * Undoes the button click: hides the indicator and shows the button so the user can retry.
     */
    private void showAuthButton() {
        loadAuthIndicator.setVisibility(View.GONE);
        loadAuthIndicator.invalidate();
        authenticateTVButton.setVisibility(View.VISIBLE);
        authenticateTVButton.invalidate();
    }

    /**
     * Requests one token pair per active TV that has an IP, across both the shown and extra lists,
     * each through sendTokenRequest with the single-token callback.
     */
    private void getTokens() {
        String[] creds = Utilities.getCredentials(getContext());
        // Credentials must split into exactly username and password; otherwise the round ends and
        // the button returns.
        if (creds.length != 2) {
            Log.e(TAG, "Error splitting creds");
            showAuthButton();
            return;
        }

        for (int i = 0; i < updatedTvStatusItems.size(); i++) {
            TVStatusItem temp = updatedTvStatusItems.get(i);
            if (!temp.isActive || temp.ip == null) continue;
            sendTokenRequest(creds, temp);
        }

        for (int i = 0; i < extraTvStatusItems.size(); i++) {
            TVStatusItem temp = extraTvStatusItems.get(i);
            if (!temp.isActive || temp.ip == null) continue;
            sendTokenRequest(creds, temp);
        }
    }


    /**
     * Counts eligible TVs the same way as getTokens, then asks for tokens in requests of at most
     * five each, all queued at once without waiting for earlier responses.
     */
    private void getBatchTokens() {
        String[] creds = Utilities.getCredentials(getContext());
        if (creds.length != 2) {
            Log.e(TAG, "Error splitting creds");
            showAuthButton();
            return;
        }

        int count = 0; //count from tvs in updated
        for (int i = 0; i < updatedTvStatusItems.size(); i++) {
            TVStatusItem temp = updatedTvStatusItems.get(i);
            if (!temp.isActive || temp.ip == null) continue;
            count++;
        }
        for (int i = 0; i < extraTvStatusItems.size(); i++) {
            TVStatusItem temp = extraTvStatusItems.get(i);
            if (!temp.isActive || temp.ip == null) continue;
            count++;
        }
        //loop for number of requests for more than 5 tvs
        int nextRemaining = 0;
        // Example: 12 eligible TVs give a first request of 5 with 7 remaining, the loop then sends
        // 5 (2 remaining) and finally 2. With zero TVs one request still goes out with count 0.
        if(count > 5){
            nextRemaining = count - 5;
            count = 5;
        }

        sendBatchRequest(creds, count);

        while(nextRemaining > 0){
            if(nextRemaining > 5){
                nextRemaining = nextRemaining - 5;
                count = 5;
            }
            else{
                count = nextRemaining;
                nextRemaining = 0;
            }
            sendBatchRequest(creds, count);
        }
    }

    /**
     * Builds a password-grant JSON body with the credentials, a provider and three scopes, the
     * last formed from the studio access code.
     */
    private void sendTokenRequest(String[] credentials, TVStatusItem item) {
        JSONObject jwt = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // A JSONException is swallowed, so the body is sent with whatever fields were added before
        // it.
        try {
            jwt.put("grant_type", "password");
            jwt.put("username", credentials[0]);
            jwt.put("password", credentials[1]);
            jwt.put("provider", "f45:matrix");
            jsonArray.put("lionheart:users:read");
            jsonArray.put("lionheart:sessions:write");
            jsonArray.put("studio:" + Constants.ACCESS_CODE);
            jwt.put("scopes", jsonArray);
        } catch (JSONException e) {
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jwt.toString());
        Call<ResponseBody> call = RESTService.getAuthToken(requestBody);
        // Retrofit runs the call asynchronously; on Android its callbacks are delivered on the
        // main thread.
        call.enqueue(authTokenCallback);
    }

    /**
     * Same body as sendTokenRequest plus a count field telling the service how many token pairs to
     * return.
     */
    private void sendBatchRequest(String[] credentials, int batch) {
        JSONObject jwt = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            jwt.put("grant_type", "password");
            jwt.put("username", credentials[0]);
            jwt.put("password", credentials[1]);
            jwt.put("provider", "f45:matrix");
            jsonArray.put("lionheart:users:read");
            jsonArray.put("lionheart:sessions:write");
            jsonArray.put("studio:" + Constants.ACCESS_CODE);
            jwt.put("scopes", jsonArray);
            jwt.put("count", batch);
        } catch (JSONException e) {
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jwt.toString());
        Call<ResponseBody> call = RESTService.getBatchTokens(requestBody);
        call.enqueue(batchTokenCallback);
    }

    /**
     * Hands queued token pairs to eligible TVs in list order, shown list first and then extras,
     * until the queue runs dry. It is called after every token response, so with several batches
     * in flight each response serves TVs that still lack tokens.
     */
    private void authenticateTVs() {
        for (int i = 0; i < updatedTvStatusItems.size(); i++) {
            TVStatusItem item = updatedTvStatusItems.get(i);
            if (!item.isActive || item.ip == null) continue;
            // An IP already requested or finished is skipped, so later calls never send a second
            // pair to a TV that already has one or has a POST in flight.
            if (requestedAuthIps.contains(item.ip) || finishedAuthIps.contains(item.ip)) continue;
            // Marked as requested before the POST starts so a concurrent call skips it; the mark
            // is removed again if no token is sent.
            requestedAuthIps.add(item.ip);
            //send tokens to TVs
            JSONObject tokens = new JSONObject();
            try {
                if(tokenList.size() > 0 && refreshTokenList.size() > 0) { //double check to avoid java.lang.IndexOutOfBoundsException
                    tokens.put("auth", tokenList.get(0));
                    tokens.put("refresh", refreshTokenList.get(0));
                    tokenList.remove(0);
                    refreshTokenList.remove(0);
                    item.isAuthing = true;
                    new PostJwtAsync(this, item.ip, item.name, tokens).execute();
                }else{
                    // Removing the IP again lets a later batch response pick this TV up.
                    Log.e(TAG, "No tokens to send to TV");
                    requestedAuthIps.remove(item.ip);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not build JSONObject from jwt");
                requestedAuthIps.remove(item.ip);
            }
        }


        if (!extraTvStatusItems.isEmpty()) {
            for (int i = 0; i < extraTvStatusItems.size(); i++) {
                TVStatusItem item = extraTvStatusItems.get(i);
                if (!item.isActive || item.ip == null) continue;
                if (requestedAuthIps.contains(item.ip) || finishedAuthIps.contains(item.ip)) continue;
                requestedAuthIps.add(item.ip);
                //send tokens to TVs
                JSONObject tokens = new JSONObject();
                try {
                    if(tokenList.size() > 0 && refreshTokenList.size() > 0) { //double check to avoid java.lang.IndexOutOfBoundsException
                        tokens.put("auth", tokenList.get(0));
                        tokens.put("refresh", refreshTokenList.get(0));
                        tokenList.remove(0);
                        refreshTokenList.remove(0);
                        item.isAuthing = true;
                        new PostJwtAsync(this, item.ip, item.name, tokens).execute();
                    }else{
                        Log.e(TAG, "No tokens to send to TV");
                        requestedAuthIps.remove(item.ip);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Could not build JSONObject from jwt");
                    requestedAuthIps.remove(item.ip);
                }
            }
        }

        // The adapter is rebuilt so the new isAuthing flags show at once rather than waiting for
        // the next tick.
        tvStatusAdapter = new TVStatusAdapter(getActivity(), updatedTvStatusItems);
        listView.setAdapter(tvStatusAdapter);
        tvStatusAdapter.notifyDataSetChanged();
    }

    /**
     * Starts one background status check per active TV with an IP in the shown list; each result
     * comes back through updateTVAuthStatus.
     */
    private void checkTVAuthStatus(){
        for (int i = 0; i < updatedTvStatusItems.size(); i++) {
            TVStatusItem item = updatedTvStatusItems.get(i);
            if (!item.isActive || item.ip == null) continue;
            new GetAuthStatusAsync(this, item.ip).execute();
        }
    }

    /**
     * Updates the auth status for each item in the tv list
     * @param ip ip address of tv device
     * @param json auth status result to parse
     */
    private void updateTVAuthStatus(String ip, String json){
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Throws JSONException when the key is missing, which is caught below and leaves every
            // item unchanged.
            String authStatus = jsonObj.getString("message");
            //now set any matching tv ip status
            for (int i = 0; i < updatedTvStatusItems.size(); i++) {
                TVStatusItem temp = updatedTvStatusItems.get(i);
                if(ip.equals(temp.ip)){
                    Log.d(TAG, "update tv auth status: " + temp.ip + ", " + authStatus);
                    //only accept expected values, otherwise set as none
                    if (authStatus.equals("authed") || authStatus.equals("expiring") || authStatus.equals("none")){
                        temp.authStatus = authStatus;
                    }
                    else temp.authStatus = "none";
                }
            }

            tvStatusAdapter = new TVStatusAdapter(getActivity(), updatedTvStatusItems);
            listView.setAdapter(tvStatusAdapter);
            tvStatusAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse auth status json");
            e.printStackTrace();
        }
    }

    /**
     * Checks the auth status of a TV, given its ip address
     */
    private static class GetAuthStatusAsync extends AsyncTask<Void, Void, String> {

        /**
         * Weak so a pending request does not keep a closed fragment in memory.
         */
        private WeakReference<TVStatusFragment> myFragment;
        private String ip;

        public GetAuthStatusAsync(TVStatusFragment fragment, String ip){
            this.myFragment = new WeakReference<>(fragment);
            this.ip = ip;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Blocking GET to the TV's control port on the background thread; the response body is
            // the status JSON.
            String authStatusResult = Utilities.sendHttpRequest("http://" + ip + ":12345/?message=checkauth", false, null, "GET", null, false, null, null);
            Log.d("GetAuthStatusAsync", "Response: " + authStatusResult);
            return authStatusResult;
        }

        @Override
        protected void onPostExecute(String response) {
            TVStatusFragment fragment = myFragment.get();
            // Results are applied only while the fragment still exists, is not being removed or
            // detached and is visible. An empty response is skipped, so an item's status stays as
            // it was.
            if (fragment != null && !(fragment.isRemoving() || fragment.isDetached()) && fragment.isVisible()) {
                if (!response.equals(""))
                    fragment.updateTVAuthStatus(ip, response);
            }
        }
    }

    /**
     * Async task to send POST request of auth tokens to TV device
     */
    private static class PostJwtAsync extends AsyncTask<Void, Void, String> {

        private WeakReference<TVStatusFragment> myFragment;
        private String ip;
        private String screenName;
        private JSONObject json;

        public PostJwtAsync(TVStatusFragment fragment, String ip, String screenName, JSONObject tokens) {
            this.myFragment = new WeakReference<>(fragment);
            this.ip = ip;
            this.screenName = screenName;
            json = tokens;
        }

        /**
         * Posts the token pair and updates the shared IP lists directly from the background
         * thread, which is why those lists are synchronized.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String response = Utilities.sendHttpPostRequestJsonEntity("http://" + ip + ":12345", false, null, "POST", json, null);
            Log.d("PostJwtAsync", "Response POST: " + response);
            TVStatusFragment fragment = myFragment.get();
            // Only a literal "success" reply, in any case, counts; success moves the IP to
            // finished, and any other reply frees it for another attempt.
            if (response.equalsIgnoreCase("success")) {
                Log.d("PostJwtAsync", "Token push success");
                if (fragment != null) {
                    fragment.finishedAuthIps.add(ip);
                    fragment.requestedAuthIps.remove(ip);
                }
            } else {
                Log.d("PostJwtAsync", "Token push failed");
                if (fragment != null) {
                    fragment.requestedAuthIps.remove(ip);
                }
            }

            return response;
        }

        /**
         * The button comes back after every POST, so the first one to finish ends the loading
         * state while others may still be running.
         */
        @Override
        protected void onPostExecute(String response) {
            TVStatusFragment fragment = myFragment.get();
            if (fragment != null && !(fragment.isRemoving() || fragment.isDetached()) && fragment.isVisible()) {
                if (!response.equalsIgnoreCase("success")) {
                    // Each failed TV gets its own toast naming the screen.
                    Toast.makeText(fragment.getActivity(), "Failed to auth: " + screenName, Toast.LENGTH_LONG).show();
                }
                fragment.showAuthButton();
            }
        }
    }

    /**
     * Handles the single-token response: queues the pair and immediately tries to hand it to a TV.
     */
    private final Callback<ResponseBody> authTokenCallback = new Callback<ResponseBody>() {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Log.d(TAG, "GET TOKEN response: " + response.raw().toString());

            // HTTP success is not enough; the JSON body must also report statusCode 200, otherwise
            // the failure path runs.
            if (response.isSuccessful()) {
                try {
                    // Any parse error, missing field or null body lands in the catch block and is
                    // routed to onFailure.
                    JSONObject resultTokensJsonObject = new JSONObject(response.body().string());
                    int statusCode = resultTokensJsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        Log.d(TAG, "onResponse: GET TOKEN SUCCESS");
                        JSONObject result = resultTokensJsonObject.getJSONObject("result");
                        String auth = result.getString("token");
                        String refresh = result.getString("refreshToken");

                        tokenList.add(auth);
                        refreshTokenList.add(refresh);

                        authenticateTVs();
                    } else {
                        onFailure(call, new Throwable("Response is invalid or false. Please re-try"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            } else {
                Log.e(TAG, "onResponse: GET TOKEN FAILED");
                Toast.makeText(getActivity(), "Failed to acquire auth tokens", Toast.LENGTH_LONG).show();
                showAuthButton();
            }
        }

        // Called by Retrofit on network errors and by onResponse on bad bodies: tells the user,
        // restores the button and reports to Crashlytics when Fabric is set up.
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Toast.makeText(getActivity(), "Failed to acquire auth tokens", Toast.LENGTH_LONG).show();
            showAuthButton();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(t);
            }
            Log.e(TAG, "GET TOKEN EXCEPTION: " + t.getMessage() + " ");
        }
    };

    /**
     * Handles one batch response; several may arrive for a single round, one per request sent by
     * getBatchTokens.
     */
    private final Callback<ResponseBody> batchTokenCallback = new Callback<ResponseBody>() {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                try {
                    JSONObject resultTokensJsonObject = new JSONObject(response.body().string());
                    int statusCode = resultTokensJsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        Log.d(TAG, "onResponse: BATCH TOKEN SUCCESS");
                        JSONObject result = resultTokensJsonObject.getJSONObject("result");
                        JSONArray tokens = result.getJSONArray("tokens");
                        // Each array entry adds its token and refresh token at the same position
                        // in the two queues, keeping them paired.
                        for(int i = 0; i < tokens.length(); i++){
                            JSONObject temp = (JSONObject) tokens.get(i);
                            String token = temp.getString("token");
                            String refreshToken = temp.getString("refreshToken");
                            tokenList.add(token);
                            refreshTokenList.add(refreshToken);
                        }
                        // Runs once per batch, so TVs left without tokens by an earlier batch are
                        // served when this batch arrives.
                        authenticateTVs();
                    } else {
                        onFailure(call, new Throwable("Response is invalid or false. Please re-try"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            } else {
                Log.e(TAG, "onResponse: BATCH TOKEN FAILED");
                Toast.makeText(getActivity(), "Failed to acquire auth tokens", Toast.LENGTH_LONG).show();
                showAuthButton();
            }
        }

        // A failure in any one batch restores the button and shows a toast, while other batches
        // may still go on to authenticate TVs.
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Toast.makeText(getActivity(), "Failed to acquire auth tokens", Toast.LENGTH_LONG).show();
            showAuthButton();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(t);
            }
            Log.e(TAG, "BATCH TOKEN EXCEPTION: " + t.getMessage() + " ");
        }
    };

}
