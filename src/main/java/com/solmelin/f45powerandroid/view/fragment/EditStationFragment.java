/*
 * Edits one workout station's ordered list of exercises: it shows the list in a draggable view and
 * lets the user reorder, delete, swap, cycle alternates or reset the stations. The presenter owns
 * the list of exercise relations and makes most server calls, then reports back through the view
 * callbacks implemented here. Delete instead goes through Retrofit with this fragment as callback,
 * and alternate changes go through a small AsyncTask. The adapter, the drag view and the callbacks
 * all share the presenter's relation list and the global exercise catalog in Constants.
 * setStationWorkoutData must run before the view is created, and onDestroy tells listeners through
 * the event bus whether anything changed.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.DraggableExerciseListAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.events.DataChangeEvent;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIManager;
import com.solmelin.f45powerandroid.helper.services.restservice.RestAPIService;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.view.ui.DynamicListView;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import lombok.NonNull;

import newcomponents.presenter.EditStationFragmentPresenter;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the presenter's view and as the Retrofit callback; only deleteExercise enqueues calls
 * against this callback, and onResponse tells them apart by the "tag" request header.
 */
public class EditStationFragment extends Fragment implements Callback<ResponseBody>, EditStationFragmentPresenter.EditStationFragmentView {
  private final String TAG = this.getClass().getSimpleName();
  public static final String BUNDLE_ARG_POSITION = "position";
  private AVLoadingIndicatorView exerciseListUpdateProgress;
  private TextView reset;
  private TextView close;
  private DynamicListView stationsListView;
  /**
   * Read by sendReorderOfWorkout: when false, a finished drag is not sent and the list is reloaded
   * from the server instead.
   */
  private boolean ableToDrag;
  private ExercisesListAdapter searchExerciseListAdapter;
  private List<ExercisesModel.ExerciseModel> exercises;
  private EditStationFragmentPresenter presenter;
  private Gson gson = new Gson();
  private Dialog searchDialog;
  /**
   * Catalog id picked in the search dialog, as a string; it stays empty until a row is tapped, and
   * updateToNewSelectedWorkout treats empty as no change.
   */
  private String newExerciseId = "";
  private WorkoutData stationWorkoutData;
  private String oldExerciseId = "";
  private boolean isExerciseSuccess;
  private String reorderResponse = "";
  private int index = 1;
  /**
   * Read once in onCreate from the "F45POWER" preferences and trimmed; it is sent with both the
   * delete call and the alternate update.
   */
  private String encodedBase64String;
  TreeMap<String, String> headerMap;
  private SharedPreferences prefs;

  private DraggableExerciseListAdapter draggableExerciseListAdapter;
  private View view;
  /**
   * Station index captured when a row is tapped in the search dialog; updateToNewSelectedWorkout
   * passes it to the presenter as the station to change.
   */
  private int exercisePos = 0;
  private int searchPos = 0;
  private boolean isExerciseRelationSuccess = false;
  /**
   * Sent in the DataChangeEvent from onDestroy. It is set true after a successful delete, reorder
   * or exchange, and false after a reset or a failed delete.
   */
  private boolean isListChanged = false;


  public EditStationFragmentPresenter getPresenter() {
    return presenter;
  }

  private void setPresenter(EditStationFragmentPresenter presenter) {
    this.presenter = presenter;
  }

  public boolean isAbleToDrag() {
    return ableToDrag;
  }

  public void setAbleToDrag(boolean ableToDrag) {
    this.ableToDrag = ableToDrag;
  }

  public WorkoutData getStationWorkoutData() {
    return stationWorkoutData;
  }

  /**
   * Must be called before onCreateView, because the presenter is built from this data there, and
   * the reset button reads its workout_id.
   */
  public void setStationWorkoutData(@NonNull WorkoutData stationWorkoutData) {
    this.stationWorkoutData = stationWorkoutData;
  }

  private List<ExercisesModel.ExerciseModel> getExercises() {
    return exercises;
  }

  private void setExercises(@NonNull List<ExercisesModel.ExerciseModel> exercises) {
    this.exercises = exercises;
  }

  /**
   * The argument bundle stays empty, so the caller still has to hand over the station data through
   * setStationWorkoutData.
   */
  public static EditStationFragment newInstance() {
    Bundle args = new Bundle();
    EditStationFragment fragment = new EditStationFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Log.e(TAG, "onCreate: ONCREATE EditStationFragment");
    super.onCreate(savedInstanceState);
    prefs = getActivity().getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
    encodedBase64String = prefs.getString("ENCODED_CREDENTIALS", "").trim();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Log.e(TAG, "onCreateView: ONCREATEVIEW EditStationFragment");
    view = inflater.inflate(R.layout.fragment_edit_station, null);
    exerciseListUpdateProgress = view.findViewById(R.id.exerciseListUpdateProgress);
    reset = view.findViewById(R.id.reset);
    close = view.findViewById(R.id.closeEdit);
    stationsListView = view.findViewById(R.id.listStations);
    // Reset asks for confirmation first. On Yes the progress view shows, and the presenter's
    // answer comes back through onExerciseReset.
    reset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("RESET");
        builder.setMessage("Are you sure you want to reset the exercises?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            setViewUpdatingList(true, null);
            // The studio's own id, so a station list emptied by deletes can be reset too.
            presenter.resetExercises(Constants.TIMELINE_MODEL.json.franchisee.id, getStationWorkoutData().getExerciseRelations().workout_id);
          }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
      }
    });

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getFragmentManager().popBackStack();
      }
    });
    // The presenter is created after the view is inflated, and it captures whatever station data
    // is set at this moment.
    setPresenter(new EditStationFragmentPresenter(getActivity(), this, getStationWorkoutData()));

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Log.e(TAG, "onViewCreated: ONVIEWCREATED EditStationFragment");
    super.onViewCreated(view, savedInstanceState);
    // The spinner stays up until onExercisesReady or an error callback hides it.
    setViewUpdatingList(true, null);
    getPresenter().prepareExercises(Constants.EXERCISES_LIST);
  }

  @Override
  public void onDestroy() {
    // Clears a global flag on the way out; the change event below carries whether the list was
    // modified while editing.
    Constants.PAUSE_CONTACT_SCREEN = false;
    DataChangeEvent dataChangeEvent = DataChangeEvent.initialize(isListChanged);
    EventBus.getDefault().post(dataChangeEvent);
    // Stops the presenter after the event is posted, so the presenter does not outlive this
    // screen.
    presenter.onStop();
    super.onDestroy();
  }

  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    if (response.isSuccessful()) {
      try {
        // A null tag makes the switch throw. That lands in the catch below and reloads the list,
        // while tags other than "deleteWorkout" leave the view as it is.
        String tag = Utilities.getHeaderTagFromCall(call, "tag");
        String respose = response.body().string();
        JSONObject jsonObject = new JSONObject(respose);
        Log.e(TAG, "onResponse: " + respose);
        Log.e(TAG, "onResponse: TAG " + tag);
        switch (tag) {
          case "deleteWorkout":
            new JSONObject(jsonObject.toString());
            isListChanged = true;
            // The deleted row is not removed locally: the presenter's reload rebuilds the list
            // from the server.
            updateExerciseList();
            break;

        }

      } catch (Exception e) {
        Log.e(TAG, "onResponse: EXCEPTION: " + e.getMessage() + " " + e.getLocalizedMessage() + " " + e.getCause());
        // An unreadable answer reloads the list, so the screen shows the server's state.
        updateExerciseList();
      }

    } else {
      try {
        String tag = Utilities.getHeaderTagFromCall(call, "tag");
        // A failed delete also reloads, which puts the untouched list back on screen, and it
        // counts as no change.
        if (tag.equals("deleteWorkout")) {
          isListChanged = false;
          updateExerciseList();
        } else {
          setViewUpdatingList(false, "Response not successfull");
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
    // The list comes back with the failure; the user may try again.
    setViewUpdatingList(false, "Failed");
    // Crashlytics is only called when Fabric was started, so a build without it just logs.
    if (Fabric.isInitialized())
      Crashlytics.logException(t);
  }

  @Override
  public void onExercisesReady() {
    setUpDraggableListView();
    setViewUpdatingList(false, null);
  }

  @Override
  public void onExerciseReset() {
    isListChanged = false;
    updateExerciseList();
  }

  @Override
  public void onExerciseUpdated(String result) {
    try {
      JSONObject jsonObject = new JSONObject(result);
      if (jsonObject.getBoolean("success")) {
        isListChanged = true;
        draggableExerciseListAdapter.notifyDataSetChanged();
        updateExerciseList();
      } else {
        setViewUpdatingList(false, "Failed");
      }
    } catch (JSONException e) {
      e.printStackTrace();
      onViewError(false, "Something went wrong! Please retry.");
    }
  }

  @Override
  public void onCascadeUpdateExerciseList(ExercisesRelationModel exercisesRelationModel) {
    presenter.prepareExercises(Constants.EXERCISES_LIST);
    getStationWorkoutData().setExerciseRelations(exercisesRelationModel);
    getStationWorkoutData().getExerciseRelations().setExerciseAlternativeMapping();
    // The station pager behind the editor shows this workout: its page count may have changed.
    ((ViewPager) getActivity().findViewById(R.id.stationPager)).getAdapter().notifyDataSetChanged();
    setExercises(new ArrayList<ExercisesModel.ExerciseModel>(Constants.EXERCISES_LIST.data));
    presenter.setExerciseArrayList(new ArrayList<ExercisesRelationModel.ExerciseRelation>());
    // The presenter's list is a separate ArrayList holding the same relation objects. Reordering
    // it does not reorder the station data until onPostReorderRequest assigns it back.
    presenter.getExerciseArrayList().addAll(getStationWorkoutData().getExerciseRelations().data);
    setUpDraggableListView();
    setViewUpdatingList(false, null);
  }

  @Override
  public void onPostReorderRequest() {
    Log.e(TAG, "onResponse: Workout Reorder Success inside if");
    getStationWorkoutData().getExerciseRelations().data = presenter.getExerciseArrayList();
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        isListChanged = true;
        draggableExerciseListAdapter.notifyDataSetChanged();
      }
    });

    setViewUpdatingList(true, null);
    presenter.updateExerciseList();
  }

  @Override
  public void onPostDeleteWorkoutRequest() {
  }

  @Override
  public void onViewError(boolean showProgress, String message) {
    setViewUpdatingList(showProgress, message);
  }

  /**
   * Swaps between the progress spinner and the list. INVISIBLE keeps the list's space in the
   * layout, so it does not jump. The work is posted to the UI thread so that AsyncTask and
   * worker-thread callers can use it. It does nothing once the fragment is detached and
   * getActivity is null, so late answers do not touch views that are gone.
   */
  private void setViewUpdatingList(boolean flag, final String message) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (flag) {
            exerciseListUpdateProgress.setVisibility(View.VISIBLE);
            exerciseListUpdateProgress.invalidate();
            stationsListView.setVisibility(View.INVISIBLE);
            stationsListView.invalidate();
          } else {
            exerciseListUpdateProgress.setVisibility(View.GONE);
            exerciseListUpdateProgress.invalidate();
            stationsListView.setVisibility(View.VISIBLE);
            stationsListView.invalidate();
          }

          // The message is trimmed before it is shown in a toast; a null message shows no toast.
          if (message != null)
            Toast.makeText(getActivity(), message.trim(), Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  private void updateExerciseList() {
    presenter.updateExerciseList();
  }

  /**
   * Builds a new adapter on each call over the presenter's current list and gives that same list
   * to the DynamicListView, so the rows swapped by a drag and the rows drawn always come from one
   * list.
   */
  private void setUpDraggableListView() {
    draggableExerciseListAdapter = new DraggableExerciseListAdapter(getActivity(), presenter.getExerciseArrayList());
    draggableExerciseListAdapter.setOnButtonListener(new DraggableExerciseListAdapter.ButtonListener() {
      @Override
      public void onPlay(int position) {
        // Maps the station's relation to its catalog entry; when there is no entry, nothing plays.
        // A non-empty filename is preferred, and otherwise the newvideo path is used.
        ExercisesModel.ExerciseModel exerciseModel = Utilities.getExerciseModel(presenter.getExerciseArrayList().get(position), Constants.EXERCISES_LIST.data);
        if (exerciseModel != null) {
          String url = "";
          if (exerciseModel.filename != null && !exerciseModel.filename.equals("")) {
            url = "https://videos.example/videos/GYM_LOW_RES_2017/" + exerciseModel.filename;
            showPreview(url);
          } else {
            url = "http://cdn.example/" + exerciseModel.newvideo;
            showPreview(url);
          }
        }
      }

      @Override
      public void onSearch(int position) {

        searchExercise(position);
      }

      @Override
      public void onDelete(final int position) {
        // Positions are zero-based, so the first row asks about station #1.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setTitle("Delete Station")
            .setMessage("Are you sure you want to delete station #" + (position + 1) + "?")
            .setPositiveButton("Yes,delete", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                deleteExercise(position);
              }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .create();
        // Back cancels the dialog, but a touch outside it does not, so a stray tap cannot close
        // it.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
      }

      @Override
      public void onAlternate(int position) {
        Log.e(TAG, "onAlternate: ALTERNATE CLICKED");

        changeToAlternateExercise(position);
      }
    });


    stationsListView.setExerciseList(presenter.getExerciseArrayList());
    stationsListView.setPositionChangeListener(new DynamicListView.OnPositionChangeListener() {
      @Override
      public void onPositionChanged(final int newPosition) {
        Log.e(TAG, "new position: " + newPosition + " " + Utilities.getExerciseName(presenter.getExerciseArrayList().get(newPosition), Constants.EXERCISES_LIST.data));

        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {


            for (ExercisesRelationModel.ExerciseRelation exerciseRelation : presenter.getExerciseArrayList()) {
              Log.e(TAG, exerciseRelation.order);
              // indexOf finds the relation's current index, so order ends up as that index written
              // as a string.
              presenter.getExerciseArrayList().get(presenter.getExerciseArrayList().indexOf(exerciseRelation)).order = String.valueOf(presenter.getExerciseArrayList().indexOf(exerciseRelation));
              Log.e(TAG, "after - " + presenter.getExerciseArrayList().get(presenter.getExerciseArrayList().indexOf(exerciseRelation)).order);
            }
            TreeMap<String, String> params = new TreeMap();
            // sendReorderOfWorkout moves back to the UI thread before it touches the presenter or
            // shows toasts.
            sendReorderOfWorkout(presenter.getExerciseArrayList().get(newPosition).id, String.valueOf(newPosition));

          }
        });
        thread.start();

      }
    });

    stationsListView.setAdapter(draggableExerciseListAdapter);
    stationsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
  }

  /**
   * Gate for drags. When allowed, the presenter posts the move and answers through
   * onPostReorderRequest. Otherwise a toast explains and the reload undoes the drag on screen.
   */
  private void sendReorderOfWorkout(final String id, final String new_order) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (ableToDrag) {
            Log.e(TAG, "sendReorderOfWorkout: abletodrag");
            presenter.postReorderWorkout(id, new_order);

          } else {
            Log.e(TAG, "sendReorderOfWorkout: setUpDraggableListView");

            Toast.makeText(getActivity(), "You are not capable for moving workouts.", Toast.LENGTH_SHORT).show();
            presenter.updateExerciseList();
          }
        } catch (Exception e) {
          e.printStackTrace();
          Log.e(TAG, "run: EXCEPTION WHILE MOVING DATA! \t" + e.getMessage());
        }
      }
    });

  }

  /**
   * Opens a picker for the station at position. The list shows the presenter's filtered exercise
   * list, and the equipment spinner narrows it. Tapping a row only records the choice; Select then
   * saves it through updateToNewSelectedWorkout.
   */
  public void searchExercise(final int position) {
    View dialogView = View.inflate(getContext(), R.layout.dialog_search_exercise, null);
    searchDialog = new Dialog(getActivity());
    searchDialog.show();
    searchDialog.setContentView(dialogView);
    searchDialog.setTitle("CHOOSE EXERCISE BY CATEGORY");
    searchDialog.setCanceledOnTouchOutside(false);
    dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        searchDialog.dismiss();
      }
    });
    dialogView.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        updateToNewSelectedWorkout();
      }
    });


    // The exercise the station has now is remembered here. Choosing the same one again later skips
    // the save, and so does Select before any row is chosen in this dialog.
    newExerciseId = "";
    oldExerciseId = String.valueOf(Utilities.getExerciseId(draggableExerciseListAdapter.getItem(position), Constants.EXERCISES_LIST.data));

    final Spinner equipmentSpinner = (Spinner) dialogView.findViewById(R.id.equipmentSpinner);
    // A Spinner reports its first selection once it is laid out, so the list is filtered by the
    // first entry as soon as the dialog opens; see updateByEquipmentList for the entry that shows
    // the whole catalog.
    SpinnerAdapter equipmentSpinnerAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_small, presenter.getEquipmentsFilterList());
    ((ArrayAdapter) equipmentSpinnerAdapter).setDropDownViewResource(R.layout.spinner_dropdown);
    equipmentSpinner.setAdapter(equipmentSpinnerAdapter);
    final ListView exerciseListView = (ListView) dialogView.findViewById(R.id.exerciseListView);
    searchExerciseListAdapter = new ExercisesListAdapter();
    exerciseListView.setAdapter(searchExerciseListAdapter);
    exerciseListView.setItemChecked(position, true);
    // Scrolls to the station's current exercise in the filtered list; getExercisePos gives 0 when
    // that exercise is not in it.
    exerciseListView.setSelection(searchExerciseListAdapter.getExercisePos(Utilities.getExerciseId(presenter.getExerciseArrayList().get(position), Constants.EXERCISES_LIST.data)));
    exerciseListView.setItemChecked(searchExerciseListAdapter.getExercisePos(Utilities.getExerciseId(presenter.getExerciseArrayList().get(position), Constants.EXERCISES_LIST.data)), true);
    exerciseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.e(TAG, "!! ONSEARCH - onClick() : " + position + "|" + i);
        // The id is read from the filtered list at the tapped row, so it matches what the user saw
        // even after filtering.
        newExerciseId = String.valueOf(searchExerciseListAdapter.getItem(i).id);
        Log.e(TAG, "!! exercise id new : " + newExerciseId);
        exercisePos = position;
        searchPos = i;

      }
    });

    equipmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        String title = ((TextView) equipmentSpinner.getSelectedView()).getText().toString();
        updateByEquipmentList(title);
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });
  }

  /**
   * Replaces the main container with the video preview and puts the change on the back stack, so
   * Back returns to this editor.
   */
  public void showPreview(String uri) {
    VideoPreviewFragment fragment = VideoPreviewFragment.getInstance(uri);
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.addToBackStack("");
    transaction.replace(R.id.main, fragment);
    transaction.commit();
  }


  /**
   * Shows progress and enqueues the delete for the relation at position, with "deleteWorkout" as
   * its tag. The answer arrives in onResponse or onFailure on the main thread, and a failure while
   * building the call hides the progress again.
   */
  public void deleteExercise(int position) {

    setViewUpdatingList(true, null);
    String url = "https://api.example/v2/";
    RestAPIService manager = RestAPIManager.getInstance(getActivity())
        .getRetrofit(url)
        .create(RestAPIService.class);

    try {
      Call<ResponseBody> responseBodyCall = manager.deleteWorkout(presenter.getExerciseArrayList().get(position).id, "deleteWorkout", encodedBase64String);
      responseBodyCall.enqueue(this);
    } catch (Exception e) {
      e.printStackTrace();
      setViewUpdatingList(false, "Failed");
      Log.e(TAG, "deleteExercise: EXCEPTION WHILE DELETING WORKOUT");
    }
  }


  /**
   * Closes the dialog, then saves only a real change. For example, if the station holds exercise
   * 12 and 12 is picked again, nothing is sent, while picking 30 sends (exercisePos, "30") and the
   * reply comes back through onExerciseUpdated.
   */
  public void updateToNewSelectedWorkout() {
    searchDialog.dismiss();
    if (oldExerciseId.equals(newExerciseId) || newExerciseId.equals("")) {
      Log.e(TAG, "Exercise not changed. Same exercise selected.");
    } else {
      setViewUpdatingList(true, null);
      presenter.saveUpdatedWorkoutStation(exercisePos, newExerciseId);
    }
  }

  /**
   * Builds a payload from every station's exercise id followed by newExerciseId. Each id is
   * matched against the catalog, and the first match's fields are copied. For example, stations
   * "5" and "9" plus new "7" give three entries. The first two carry their relation ids, and the
   * last gets an empty relation id and alternative "0". It returns null on a JSONException.
   */
  private JSONObject getExerciseDetails() {
    int exerciseListSize = Constants.EXERCISES_LIST.data.size();
    ArrayList<String> alList = new ArrayList<>();
    alList.addAll(getJSONArrayExerciseIdList(presenter.getExerciseArrayList()));
    alList.add(newExerciseId);
    int jsonListSize = alList.size();
    JSONObject innerJsonObject = null;
    JSONArray jsonArray = new JSONArray();
    JSONObject jsonObject = new JSONObject();
    try {
      for (int i = 0; i < jsonListSize; i++)
        for (int j = 0; j < exerciseListSize; j++) {
          innerJsonObject = new JSONObject();

          // Ids are compared as strings, because catalog ids are numbers and relation ids are
          // strings.
          if (String.valueOf(Constants.EXERCISES_LIST.data.get(j).id).equals(alList.get(i))) {
            ExercisesModel exercisesModel1 = new ExercisesModel();
            ExercisesModel.ExerciseModel exerciseModel = exercisesModel1.new ExerciseModel();
            innerJsonObject.put("id", Constants.EXERCISES_LIST.data.get(j).id);
            innerJsonObject.put("exercise", Constants.EXERCISES_LIST.data.get(j).exercise);
            innerJsonObject.put("equipment", Constants.EXERCISES_LIST.data.get(j).equipment);
            innerJsonObject.put("muscleGroup", Constants.EXERCISES_LIST.data.get(j).muscleGroup);
            innerJsonObject.put("explanation_time", Constants.EXERCISES_LIST.data.get(j).explanation_time);
            innerJsonObject.put("notes", Constants.EXERCISES_LIST.data.get(j).notes);
            innerJsonObject.put("filename", Constants.EXERCISES_LIST.data.get(j).filename);
            innerJsonObject.put("newvideo", Constants.EXERCISES_LIST.data.get(j).newvideo);
            innerJsonObject.put("status", Constants.EXERCISES_LIST.data.get(j).status);
            innerJsonObject.put("timestamp", Constants.EXERCISES_LIST.data.get(j).timestamp);
            innerJsonObject.put("alternative_exercise", Constants.EXERCISES_LIST.data.get(j).alternative_exercise);
            if (i == (jsonListSize - 1)) {
              innerJsonObject.put("exercise_relations_id", "");
              innerJsonObject.put("alternative_exercise_id", "0");
            } else {
              innerJsonObject.put("exercise_relations_id", presenter.getExerciseArrayList().get(i).id);
              innerJsonObject.put("alternative_exercise_id", presenter.getExerciseArrayList().get(i).alternative_exercise_id);
              if (!presenter.getExerciseArrayList().get(i).alternative_exercise_id.equals("0")) {
                for (int k = 0; k < presenter.getExerciseArrayList().get(i).alternate_exercises.length; k++) {
                  if (presenter.getExerciseArrayList().get(i).alternate_exercises[k].exerciseId.equals(exerciseModel.alternative_exercise_id)) {
                    innerJsonObject.put("alternative_exercise_index", String.valueOf(k));
                  }
                }
              }
            }

            jsonArray.put(innerJsonObject);
            // The break stops at the first catalog match, so each id adds at most one entry, and
            // an id with no match adds none.
            break;
          }
        }
      // The franchisee id comes from the global timeline model and not from the stations.
      jsonObject.put("franchisee_id", Constants.TIMELINE_MODEL.json.franchisee.id);
      jsonObject.put("exercise_lists", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    return jsonObject;
  }

  /**
   * Collects exercise_id values in list order. If iteration throws, for example on a null list,
   * the ids gathered so far are returned.
   */
  private ArrayList<String> getJSONArrayExerciseIdList(List<ExercisesRelationModel.ExerciseRelation> exerciseArrayList) {
    ArrayList<String> exerciseIdList = new ArrayList();
    try {
      for (ExercisesRelationModel.ExerciseRelation exercises : exerciseArrayList) {
        exerciseIdList.add(exercises.exercise_id);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return exerciseIdList;
  }

  /**
   * Cycles a station through its alternates. It finds the alternate recorded in Constants.EXER_ID
   * for this position and takes the next one, wrapping to the start: with three alternates and the
   * last current, index 2 gives (2+1)%3 = 0. If none matches, the cycle starts from the station's
   * own exercise at index 0.
   */
  private void changeToAlternateExercise(int position) {
    // Stays empty until an alternate matches the one remembered for this position.
    String newExerId = "";
    ExercisesRelationModel.ExerciseRelation exerciseRelation = presenter.getExerciseArrayList().get(position);

    Log.d(TAG, "changeToAlternateExercise: " + exerciseRelation.toString());
    Log.e(TAG, "changeToAlternateExercise: " + "Constants.NEW_EXERCISE_ID: " + Constants.NEW_EXERCISE_ID);

    if (exerciseRelation.alternateExercises != null) {

      for (int i = 0; i < exerciseRelation.alternateExercises.length; i++) {

        Log.e(TAG, "changeToAlternateExercise: " + exerciseRelation.alternateExercises[i].toString());

        // Constants.EXER_ID is a global array indexed by station position that holds the alternate
        // last chosen there; this position must be within its bounds.
        if (exerciseRelation.alternateExercises[i].equals(Constants.EXER_ID[position])) {
          newExerId = exerciseRelation.alternateExercises[(i + 1) % exerciseRelation.alternateExercises.length];
        }
      }
      // When nothing matches, index 1 modulo the count is used. With three alternates that is the
      // second entry, and with one it is 1 % 1 = 0.
      if (newExerId.isEmpty()) {
        newExerId = exerciseRelation.alternateExercises[1 % exerciseRelation.alternateExercises.length];
      }

      boolean original = false;
      // Choosing the station's own exercise clears the alternate flag; any other choice stores the
      // id and sets the flag. The list changes before the server answers.
      if (presenter.getExerciseArrayList().get(position).exercise_id.equals(newExerId)) {
        presenter.getExerciseArrayList().get(position).use_alternative_exercise = "0";
        original = true;
      } else {
        presenter.getExerciseArrayList().get(position).alternative_exercise_id = newExerId;
        presenter.getExerciseArrayList().get(position).use_alternative_exercise = "1";
        original = false;
      }

      Constants.ALTERNATE_BTN = true;
      // Remembers the choice for this position, so the next tap continues the cycle from it.
      Constants.EXER_ID[position] = newExerId;
      Log.e(TAG, "changeToAlternateExercise: " + "Constants.NEW_EXERCISE_ID = newExerId " + Constants.NEW_EXERCISE_ID);

      // The request runs off the UI thread. Its result redraws the list or, on failure, reloads
      // it.
      new UpdateAlternateExercise(exerciseRelation.id, exerciseRelation.franchisee_id, newExerId, original).execute();
    } else {
      Log.e(TAG, "changeToAlternateExercise: empty!");
    }
  }

  /**
   * Rebuilds the presenter's exercise list in place, because the search adapter reads that same
   * list. Names are trimmed, lowercased and stripped of spaces before they are compared, so " Dumb
   * Bell " and "dumbbell" match. The "Select Equipment" entry, or an empty title, shows the whole
   * catalog.
   */
  private void updateByEquipmentList(String equipment) {
    presenter.getExercises().clear();
    equipment = equipment.trim();
    equipment = equipment.toLowerCase(Locale.getDefault());
    equipment = equipment.replace(" ", "");
    if (equipment.equals("selectequipment"))
      equipment = "";
    if (equipment.equals("")) {
      presenter.getExercises().addAll(Constants.EXERCISES_LIST.data);
    } else {
      for (ExercisesModel.ExerciseModel exercise : Constants.EXERCISES_LIST.data) {
        // Catalog entries with no equipment compare as an empty string, so they never match a
        // named filter.
        String eq = exercise.equipment != null ? exercise.equipment.trim().toLowerCase(Locale.getDefault()).replace(" ", "") : "";
        if (equipment.equals(eq))
          presenter.getExercises().add(exercise);
      }
    }
    searchExerciseListAdapter.notifyDataSetChanged();
  }

  /**
   * Adapter over the presenter's filtered exercise list, showing one exercise name per row.
   */
  private class ExercisesListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return presenter.getExercises().size();
    }

    @Override
    public ExercisesModel.ExerciseModel getItem(int position) {
      return presenter.getExercises().get(position);
    }

    /**
     * Linear search by catalog id, which returns 0, the first row, when the id is not in the
     * filtered list.
     */
    public int getExercisePos(int exerciseId) {

      for (int i = 0; i < presenter.getExercises().size(); i++) {

        if (exerciseId == presenter.getExercises().get(i).id)
          return i;

      }
      return 0;
    }

    class ViewHolder {
      TextView text;
    }

    @Override
    public long getItemId(int position) {
      // Row ids are not used; clicks are resolved by position.
      return 0;
    }

    /**
     * Reuses recycled rows through the ViewHolder tag. The row layout's root is itself the
     * TextView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      View view = convertView;
      if (view == null) {
        viewHolder = new ViewHolder();
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown, parent, false);
        viewHolder.text = ((TextView) view);
        view.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) view.getTag();
      }
      viewHolder.text.setText(presenter.getExercises().get(position).exercise);
      return view;
    }

  }

  /**
   * Saves an alternate choice. onPreExecute shows progress with a "Saving..." toast,
   * doInBackground posts to the server, and onPostExecute reports the result on the UI thread.
   */
  private class UpdateAlternateExercise extends AsyncTask<Void, Void, Boolean> {
    private String id;
    private String franchisee_id;
    private String newId;
    private boolean original;

    public UpdateAlternateExercise(String id, String franchisee_id, String newId, boolean original) {
      this.id = id;
      this.franchisee_id = franchisee_id;
      this.newId = newId;
      this.original = original;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      setViewUpdatingList(true, "Saving...");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      try {
        TreeMap<String, String> tempParams = new TreeMap<>();
        tempParams.put("franchisee_id", franchisee_id);
        // Going back to the original only clears the flag; choosing an alternate sends its id
        // instead.
        if (original) {
          tempParams.put("use_alternative_exercise", "0");
        } else {
          tempParams.put("alternative_exercise_id", newId);
        }
        String url = "https://api.example/v2/exercise-relations/set_as_alternative/" + id;
        // Posts the parameters to the exercise relation's endpoint with the stored credentials and
        // returns the reply body as text.
        String result = Utilities.sendHttpRequest(url, false, null, "POST", tempParams, false, headerMap, encodedBase64String);
        JSONObject jsonObject = new JSONObject(result);
        Log.e(TAG, "" + jsonObject.toString());
        // The reply's success flag decides; network or parse errors report "Failed" too.
        return jsonObject.getBoolean("success");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
      super.onPostExecute(isSuccess);
      // On success the list already holds the change, so a redraw is enough.
      if (isSuccess) {
        draggableExerciseListAdapter.notifyDataSetChanged();
        setViewUpdatingList(false, "Success");
      } else {
        setViewUpdatingList(false, "Failed");
        // The list already holds the alternate that was not saved: it is reloaded from the server.
        updateExerciseList();
      }

    }
  }
}
