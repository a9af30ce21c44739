/*
 * Logs a user in through RestAPICalls and restores a saved login, reporting both through
 * LoginActivityView. doLogin sends the credentials; on a successful answer it fills the global
 * user account model and saves the login flag, raw account data and encoded credentials to shared
 * preferences. checkLogin reads those preferences back into Constants without a network call. The
 * constructor's Dagger component fills restAPICalls, and onStop cancels every request still
 * running.
 */
package newcomponents.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPICalls;
import com.solmelin.f45powerandroid.model.ResponseClass;
import com.solmelin.f45powerandroid.model.UserAccountModel;
import com.solmelin.f45powerandroid.model.UserLogin;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.List;

import javax.inject.Inject;

import newcomponents.component.DaggerDependencyComponent;
import newcomponents.modules.RestAPIModule;

import okhttp3.Credentials;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LoginActivityPresenter {
    private static final String TAG = "LoginActivityPresenter";
    @Inject public RestAPICalls restAPICalls;
    private LoginActivityView loginCallback;
    private SharedPreferences preferences;
    /**
     * Holds each login request so onStop can cancel them together.
     */
    private CompositeSubscription compositeSubscription;

    public LoginActivityPresenter(LoginActivityView loginCallback, Context context){
        preferences = context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
        this.loginCallback = loginCallback;
        this.compositeSubscription = new CompositeSubscription();
        DaggerDependencyComponent.builder()
                .restAPIModule(new RestAPIModule(preferences, context.getCacheDir(), "https://f45matrix.com/v2/"))
                .build().inject(this);
    }

    public void doLogin(final UserLogin user) {
        Subscription f45Subscription = restAPICalls.doLogin(new RestAPICalls.GenericResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseClass loginResponse = new ResponseClass();
                try{
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.e(TAG,"jsonResponse"+jsonResponse);
                    // getBoolean throws JSONException when the success key is missing, sending the
                    // answer to the generic failure path below.
                    if(jsonResponse.getBoolean("success")){
                        Constants.USER_ACCOUNT_MODEL = new Gson()
                                .fromJson(jsonResponse.getString("data"), UserAccountModel.class);
                        Utilities.postLogs("User Logged In", "LoginActivity.java");

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("LOGGED_IN", true);
                        editor.putString("FRANCHISEE_RAW_INFO", jsonResponse.getString("data"));
                        // Saves the value of a Basic authorization header built from the email and
                        // password.
                        editor.putString("ENCODED_CREDENTIALS", Credentials.basic(user.getEmail(), user.getPassword()));
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a later checkLogin in the same process sees the new
                        // values.
                        editor.apply();
                        Log.e(TAG, Constants.USER_ACCOUNT_MODEL.toString());
                        loginResponse.setSuccess(true);
                        // The errors field must be present here too; if it is missing,
                        // JSONException is thrown after the preferences are saved, and the view
                        // gets onLoginFailed.
                        loginResponse.setErrorMessage(jsonResponse.getString("errors"));
                        loginCallback.onLoginSuccess(loginResponse);
                    }else{
                        Log.e(TAG, response);
                        loginResponse.setSuccess(jsonResponse.getBoolean("success"));
                        // The errors text is parsed as a JSON array and joined one entry per line:
                        // for the entries Bad email and Bad password, the message is Bad email, a
                        // newline, then Bad password; an empty array gives an empty message.
                        JSONArray errorData = new JSONArray(jsonResponse.getString("errors"));
                        String errMsg = "";
                        for(int x=0; x<errorData.length(); x++){
                            errMsg += errorData.get(x);
                            if(x<errorData.length()-1){
                                errMsg += "\n";
                            }
                        }
                        loginResponse.setErrorMessage(errMsg);
                        loginCallback.onLoginFailed(loginResponse);
                    }
                }catch (JSONException jso){
                    jso.printStackTrace();
                    loginResponse.setErrorMessage("Failed to login");
                    loginResponse.setSuccess(false);
                    loginCallback.onLoginFailed(loginResponse);
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                    loginResponse.setErrorMessage("Failed to login");
                    loginResponse.setSuccess(false);
                    loginCallback.onLoginFailed(loginResponse);
                }
            }

            @Override
            public void onError(Throwable error) {
                Log.d(TAG, "onPresenterError: "+error.getMessage());
                // Crashlytics is called only once Fabric is initialised; before that, errors go
                // only to the local log.
                if(Fabric.isInitialized()){
                    Crashlytics.log("onPresenterError: "+error.getMessage());
                }
                ResponseClass loginResponse = new ResponseClass();
                loginResponse.setErrorMessage("Login failed!");
                if(Fabric.isInitialized()){
                    Crashlytics.logException(error);
                }
                // The view receives null here rather than a ResponseClass, so onLoginFailed must
                // accept a null argument.
                loginCallback.onLoginFailed(null);
            }
        }, user);

        compositeSubscription.add(f45Subscription);
    }

    /**
     * Unless a previous doLogin saved LOGGED_IN as true, this returns without calling the view.
     */
    public void checkLogin(){
        if(preferences.getBoolean("LOGGED_IN", false)){
            String franchiseeRawData = preferences.getString("FRANCHISEE_RAW_INFO", "");
            Constants.USER_ACCOUNT_MODEL = new Gson().fromJson(franchiseeRawData, UserAccountModel.class);
            Constants.TIMELINE_VERSION = preferences.getString("USE_TIMELINE_VERSION", "7");
            Constants.SET_OFFLINE_MODE = preferences.getBoolean("OFFLINE_MODE_STATE", false);
            Constants.SET_OFFLINE_WEEK_DAY = preferences.getString("OFFLINE_WEEK_DAY", "");
            if(Constants.SET_OFFLINE_MODE){
                // The timer address is read back only in offline mode; otherwise
                // Constants.TIMER_IP keeps its current value.
                Constants.TIMER_IP = preferences.getString("OFFLINE_TIMER_IP", "");
            }
            // The runtime type adapter factory lets Gson build the concrete BaseSummaryModel kinds
            // in the saved list; with no saved summary, the empty string parses to null.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(Constants.RUNTIME_TYPE_ADAPTER_FACTORY).create();
            Type listType = new TypeToken<List<BaseSummaryModel>>(){}.getType();
            Constants.TIMELINE_SUMMARY = gson.fromJson(preferences.getString("TIMELINE_SUMMARY", ""), listType);
            ResponseClass rc = new ResponseClass(true, "", null);
            loginCallback.onLoginSuccess(rc);
        }
    }

    /**
     * Pending requests are cancelled, so a login answer arriving later is never delivered; an
     * unsubscribed CompositeSubscription also unsubscribes anything added afterwards, so a doLogin
     * after onStop is cancelled at once.
     */
    public void onStop(){
        compositeSubscription.unsubscribe();
    }

    public interface LoginActivityView {
        void onLoginSuccess(ResponseClass response);
        void onLoginFailed(ResponseClass response);
    }
}
