/*
 * Collects a text message about a track and posts it, with the user's name and email, to a remote
 * feedback endpoint. onCreate reads the account model and track name from the arguments,
 * onCreateView wires the send button, and onClick rejects empty text before sendData runs the POST
 * in an AsyncTask behind a progress dialog. A reply whose success field is true shows a thanks
 * dialog whose OK button pops this fragment off the back stack; any other outcome shows a short
 * error toast.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.UserAccountModel;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FMRadioFeedbackFragment extends Fragment implements View.OnClickListener {
    public static String TAG = FMRadioFeedbackFragment.class.getSimpleName();

    TextView musicTitleName, musicFeedbackSend;
    /**
     * musicName comes from the arguments and is both shown in the title and sent with the
     * feedback.
     */
    String musicName, feedbackContent;
    EditText feedbackEditext;
    public FMRadioFeedbackFragment() {
        // Required empty public constructor
    }

    Bundle bundle;
    UserAccountModel model;
    /**
     * Rebuilt on every send in doInBackground; as a TreeMap it keeps the form fields ordered by
     * key.
     */
    TreeMap<String, String> map;
    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a UserAccountModel under "obj" and a track name under "music";
        // model is used in the log below and again when the request is built.
        bundle = getArguments();
        if (bundle != null) {
            model = (UserAccountModel) bundle.getSerializable("obj");
            musicName = bundle.getString("music");
            Log.e(TAG, "onCreate: MODEL: " + model.email);
        } else {
            Log.e(TAG, "onCreate: EMPTY BUNDLE!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fmradio_feedback, container, false);
        musicTitleName = (TextView) rootView.findViewById(R.id.fmradio_musicdetails_feedback);
        feedbackEditext = (EditText) rootView.findViewById(R.id.fmradio_feedback_editext);
        musicFeedbackSend = (TextView) rootView.findViewById(R.id.fmradio_feedback_send);
        musicFeedbackSend.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // musicName was read in onCreate, which runs before this method.
        musicTitleName.setText(musicName);
        feedbackContent = feedbackEditext.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmradio_feedback_send:
                // Checks the text as it is at click time; an empty field only shows a toast and
                // sends nothing.
                if (TextUtils.isEmpty(feedbackEditext.getText().toString())) {
                    Toast.makeText(v.getContext(), "Feedback empty.", Toast.LENGTH_LONG).show();
                } else {
                    // sending data
                    sendData();
                }
                break;
        }
    }

    private void sendData() {
        // The dialog is shown in onPreExecute on the main thread and dismissed at the end of
        // onPostExecute after either outcome; outside taps do not close it.
        final ProgressDialog dialog = new ProgressDialog(rootView.getContext());
        dialog.setMessage("Sending..");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Feedback");
        dialog.setCanceledOnTouchOutside(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Any exception, such as a network failure, a reply that is not JSON, or a reply
                // without a success key, returns false, so onPostExecute shows the error toast.
                boolean status = false;
                try {
                    map = new TreeMap<String, String>();
                    map.put("name", model.name);
                    map.put("email", model.email);
                    map.put("message", feedbackEditext.getText().toString());
                    map.put("music", musicName);
                    final String url = "https://feedback-service.example/feedback";
                    String response = Utilities.sendHttpRequest(url, false, null, "POST",
                            map, false, null, null);

                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean accepts a JSON boolean or the strings "true" and "false", and
                    // throws when the key is absent.
                    status = jsonObject.getBoolean("success");
                    Log.e(TAG, "doInBackground: RESPONSE: " + jsonObject.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "doInBackground: Exception ex: " + ex.getMessage());
                    return false;
                }

                return status;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // On success the field is cleared and a dialog that outside taps do not close is
                // shown; its OK button also pops this fragment off the back stack.
                if (isSuccess) {
                    AlertDialog alert = new AlertDialog.Builder(rootView.getContext())
                            .setTitle("Thanks")
                            .setMessage("Your feedback has been received.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            }).create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                    feedbackEditext.setText("");
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "An error occured while sending data",
                            Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onPostExecute: An Error Occured while sending data.");
                }
                dialog.dismiss();
            }
        }.execute();
    }
}
