/*
 * Shows one row per WorkoutData in a RecyclerView, with a day label, a date, a logo chosen by the
 * selected franchisee type and a highlight for the active or selected row. Each row's workout
 * summary is loaded from two places. Until the first horizontal scroll, the WorkoutViewHolder
 * constructor requests the last visible row. ScrollListener requests every visible row each time
 * scrolling stops. Both go through one shared WorkoutFragmentPresenter, which onCreateViewHolder
 * creates before each holder, and results come back through onWorkoutDataComplete, which asks the
 * ItemInteractionListener to redraw that position.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newcomponents.presenter.WorkoutFragmentPresenter;

public class WorkoutAdapter
        extends RecyclerView.Adapter<WorkoutAdapter.WorkoutViewHolder>
        implements WorkoutFragmentPresenter.WorkoutView {
    private final static String TAG = "WorkoutAdapter";
    private final Context context;
    private final LinearLayoutManager llm;
    private final List<WorkoutData> workoutDataList;
    /**
     * Adapter position of the row drawn with the red selector, compared directly against the
     * position in onBindViewHolder.
     */
    private final int activeConfiguration;
    private final String encodedBase64String;
    /**
     * Stays false until the first horizontal scroll; while false, every new view holder requests
     * the last visible row.
     */
    private boolean isFirstPageDoneLoading = false;
    private SparseBooleanArray selectionIndex = new SparseBooleanArray();
    private Map<String, String> playbookTimelineWeeks = new HashMap<>();
    private int selectedData = 0;
    /**
     * "f45" and "fs8" read a row's own fields, and any other value is looked up in
     * getOtherFranchiseeTypeWorkoutData.
     */
    private String selectedFranchiseeType = "f45";
    private ItemInteractionListener itemInteractionListener;
    /**
     * Shared by ScrollListener and every view holder, and null until onCreateViewHolder first
     * runs, so the scroll listener needs at least one holder to have been created.
     */
    private WorkoutFragmentPresenter workoutFragmentPresenter;

    private WorkoutAdapter(Context context, LinearLayoutManager llm, List<WorkoutData> workoutDataList, int activeConfiguration, String encodedBase64String) {
        this.context = context;
        this.llm = llm;
        this.workoutDataList = workoutDataList;
        this.activeConfiguration = activeConfiguration;
        this.encodedBase64String = encodedBase64String;
    }

    /**
     * The list reference is kept as passed, so later changes to it by the caller show up in
     * getItemCount and onBindViewHolder.
     */
    public static WorkoutAdapter initialize(Context context, LinearLayoutManager llm, List<WorkoutData> workoutDataList, int activeConfiguration, String encodedBase64String) {
        return new WorkoutAdapter(context, llm, workoutDataList, activeConfiguration, encodedBase64String);
    }

    public Context getContext() {
        return context;
    }

    public LinearLayoutManager getLlm() {
        return llm;
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    public int getActiveConfiguration() {
        return activeConfiguration;
    }

    public String getEncodedBase64String() {
        return encodedBase64String;
    }

    public SparseBooleanArray getSelectionIndex() {
        return selectionIndex;
    }

    public Map<String, String> getPlaybookTimelineWeeks() {
        return playbookTimelineWeeks;
    }

    public int getSelectedData() {
        return selectedData;
    }

    public void setSelectedData(int pos) {
        this.selectedData = pos;
    }

    public ItemInteractionListener getItemInteractionListener() {
        return itemInteractionListener;
    }

    public void setItemInteractionListener(ItemInteractionListener itemInteractionListener) {
        this.itemInteractionListener = itemInteractionListener;
    }

    public String getSelectedFranchiseeType() {
        return selectedFranchiseeType;
    }

    public void setSelectedFranchiseeType(String selectedFranchiseeType) {
        this.selectedFranchiseeType = selectedFranchiseeType;
    }

    @NonNull
    public WorkoutViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.workoutlist_item, viewGroup, false);
        // Has to run before new WorkoutViewHolder, because the holder's constructor calls the
        // presenter; each call replaces the presenter that ScrollListener and earlier holders use.
        workoutFragmentPresenter = new WorkoutFragmentPresenter(getContext(), getWorkoutDataList(), WorkoutAdapter.this);
        Log.d(TAG, "onCreateViewHolder: " + workoutFragmentPresenter);
        return new WorkoutViewHolder(view);
    }

    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder, int position) {
        WorkoutData workoutData = getWorkoutDataList().get(position);
        // When the row has no data for the selected type, the fallback logo is shown further down
        // instead of a loaded one.
        boolean isValidWorkoutData = checkFranchiseeTypeWorkoutData(getSelectedFranchiseeType(), workoutData);

        workoutViewHolder.workoutDate.setText(workoutData.getDayConfig().getFormatted_date_label());
        // A non-recyclable holder is not reused for another position, so new rows go through
        // onCreateViewHolder, and with it a new presenter.
        workoutViewHolder.setIsRecyclable(false);

        // The active position wins over the row's own flag: with activeConfiguration 3, row 3 is
        // red even if isSelected is true, while a selected row 5 turns blue.
        if(position == getActiveConfiguration()) {
            workoutViewHolder.selectorView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            workoutViewHolder.parentView.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_workout_timelineindicator));
        } else if(workoutData.isSelected()) {
            workoutViewHolder.selectorView.setBackgroundColor(ContextCompat.getColor(context, R.color.selector_blue));
            workoutViewHolder.parentView.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_workout_timelineindicator));
        } else {
            workoutViewHolder.selectorView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        Calendar today = Calendar.getInstance();
        // Year, month and day of month are compared separately so the time of day is ignored; a
        // row dated today at any hour shows the today label.
        if (workoutData.getDayConfig().getCalendar().get(Calendar.MONTH) == today.get(Calendar.MONTH) && workoutData.getDayConfig().getCalendar().get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) && workoutData.getDayConfig().getCalendar().get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            workoutViewHolder.workoutDay.setText(context.getString(R.string.today_label));
        } else {
            workoutViewHolder.workoutDay.setText(workoutData.getDayConfig().getFormatted_day_label());
        }

        if(isValidWorkoutData) {
            // With a null base URL no logo is loaded at all, whatever the selected type.
            if(workoutData.getWorkoutUrl() != null) {
                // For "f45" or "fs8" this is the row's own URL; for another type it is that type's
                // URL or an empty string, and the empty string falls through to the tinted
                // fallback logo.
                String workoutUrl = getWorkoutLogoUrl(workoutData, getSelectedFranchiseeType());

                if(workoutUrl != null && !workoutUrl.isEmpty()) {
                    Picasso
                            .get()
                            .load(workoutUrl)
                            .into(workoutViewHolder.workoutLogo);
                } else {
                    Picasso
                            .get()
                            .load(R.drawable.f45logo_white)
                            .into(workoutViewHolder.workoutLogo, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The tint is set in onSuccess so it acts on the drawable
                                    // Picasso has just placed in the view.
                                    DrawableCompat.setTint(workoutViewHolder.workoutLogo.getDrawable(), Color.parseColor("#423E6A"));
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            }
        } else {
            // Rows without data for the selected type get the same tinted fallback logo.
            Picasso
                    .get()
                    .load(R.drawable.f45logo_white)
                    .into(workoutViewHolder.workoutLogo, new Callback() {
                        @Override
                        public void onSuccess() {
                            DrawableCompat.setTint(workoutViewHolder.workoutLogo.getDrawable(), Color.parseColor("#423E6A"));
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return this.getWorkoutDataList().size();
    }

    @Override
    public void onWorkoutDataComplete(WorkoutData data, int position) {
        Log.d(TAG, "x3: workoutDataComplete");
        getItemInteractionListener().onNeedsUpdate(position);
    }

    @Override
    public void onWorkoutPresenterError(Exception ex) {
        Log.e(TAG, "onWorkoutPresenterError: ", ex);
    }

    /**
     * Only stores the type, with no notify, so rows already drawn keep their logo until they are
     * bound again.
     */
    public void setWorkoutTypeSelected(String type) {
        Log.d(TAG, "workout type selected: " + type);

        setSelectedFranchiseeType(type);
    }

    /**
     * The type must be non-null because equals is called on it. For "f45" or "fs8" only the row's
     * presence is checked; for a type such as "x" the result is true only when
     * getOtherFranchiseeTypeWorkoutData holds a non-null entry under "x".
     */
    private boolean checkFranchiseeTypeWorkoutData(String type, WorkoutData workoutData) {
        if(type.equals("f45") || type.equals("fs8")) {
            return workoutData == null ? false : true;
        } else {
            return workoutData.getOtherFranchiseeTypeWorkoutData().get(type) == null ? false : true;
        }
    }

    /**
     * Returns null only for "f45" or "fs8" when the row has no URL; for other types a missing
     * entry or a missing URL gives an empty string.
     */
    private String getWorkoutLogoUrl(WorkoutData workoutData, String franchiseeType) {
        if(franchiseeType.equals("f45") || franchiseeType.equals("fs8")) {
            return workoutData.getWorkoutUrl();
        } else {
            if(workoutData.getOtherFranchiseeTypeWorkoutData().get(franchiseeType) != null && workoutData.getOtherFranchiseeTypeWorkoutData().get(franchiseeType).getWorkoutUrl() != null) {
                return workoutData.getOtherFranchiseeTypeWorkoutData().get(franchiseeType).getWorkoutUrl();
            } else {
                return "";
            }
        }
    }

    // When scrolling stops, requests summaries for the visible items that are not yet loaded
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            int scrollState = newState;
            // Requests go out only once scrolling settles, not for every scrolled frame.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // The layout manager reports -1 when no item is visible, for example with an empty
                // list, and the loop is then skipped.
                if(getLlm().findFirstVisibleItemPosition()!=-1 && getLlm().findLastVisibleItemPosition()!=-1) {
                    Log.e(TAG, "onScrollStateChanged: POS: "+getLlm().findFirstVisibleItemPosition() );
                        // Both ends are inclusive: with first 2 and last 5, positions 2, 3, 4 and
                        // 5 are each requested or redrawn. The ends are read from the layout
                        // manager again on every pass.
                        for (int pos=getLlm().findFirstVisibleItemPosition(); pos<=getLlm().findLastVisibleItemPosition(); pos++) {
                            // check for repeating
                            if (!workoutFragmentPresenter.isRepeatingOrComplete(getWorkoutDataList().get(pos))) {
                                Log.d(TAG, "onScrollStateChanged: do request for " + getWorkoutDataList().get(pos).getWeek() + "/" + getWorkoutDataList().get(pos).getWeekday());
                                // The request is tracked before it is sent, and both calls use the
                                // same list position pos.
                                workoutFragmentPresenter.trackPlaybookTimelineRequest(getWorkoutDataList().get(pos), pos);
                                workoutFragmentPresenter.getWorkoutSummary(getWorkoutDataList().get(pos), Constants.USER_ACCOUNT_MODEL.franchiseeId, getWorkoutDataList().get(pos).week, getWorkoutDataList().get(pos).weekday, pos);
                            } else {
                                Log.d(TAG, "onScrollStateChanged: updating back to " + getWorkoutDataList().get(pos).getWeek() + "/" + getWorkoutDataList().get(pos).getWeekday());
                                // Rows the presenter reports as repeating or complete are not
                                // fetched again; the listener is only asked to redraw them.
                                getItemInteractionListener().onNeedsUpdate(pos);
                            }
                        }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Any horizontal movement, left or right, ends the first-page phase, while a scroll
            // with dx 0 leaves the flag unchanged.
            if (dx > 0) {
                isFirstPageDoneLoading = true;
            } else if (dx < 0) {
                isFirstPageDoneLoading = true;
            }
        }
    }

    public class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.day)
        public TextView workoutDay;

        @BindView(R.id.date)
        public TextView workoutDate;

        @BindView(R.id.logo)
        public ImageView workoutLogo;

        @BindView(R.id.daySelector)
        public View selectorView;

        @BindView(R.id.parentView)
        public View parentView;

        public WorkoutViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields through WorkoutAdapter$WorkoutViewHolder_ViewBinding
            // before anything below reads them.
            ButterKnife.bind(this, itemView);

            // The whole row is clickable, and onClick hands the listener the view and the holder's
            // current adapter position.
            itemView.setOnClickListener(this);

            // before the first scroll, load the last visible item of the first page
            if (!isFirstPageDoneLoading && getLlm().findLastVisibleItemPosition()!=-1) {
                Log.e(TAG, "WorkoutViewHolder: First Page: "+getLlm().findLastVisibleItemPosition() );
                // check for repeating
                if (!workoutFragmentPresenter.isRepeatingOrComplete(getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()))) {
                    Log.d(TAG, "onScrollStateChanged: do request for " + getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()).getWeek()+"/"+getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()).getWeekday() );
                    // This relies on the presenter that onCreateViewHolder set just before calling
                    // this constructor. The last visible position is re-read on each call, so
                    // every call uses the position at that moment.
                    workoutFragmentPresenter.trackPlaybookTimelineRequest(getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()), getLlm().findLastVisibleItemPosition());
                    workoutFragmentPresenter.getWorkoutSummary(getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()), Constants.USER_ACCOUNT_MODEL.franchiseeId, getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()).week, getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()).weekday, getLlm().findLastVisibleItemPosition());
                } else {
                    Log.d(TAG, "onScrollStateChanged: updating back to " + getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()).getWeek()+"/"+getWorkoutDataList().get(getLlm().findLastVisibleItemPosition()).getWeekday() );
                    getItemInteractionListener().onNeedsUpdate(getLlm().findLastVisibleItemPosition());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current
            // adapter position, and that value is passed on unchanged.
            getItemInteractionListener().onClick(v, getAdapterPosition());
        }
    }

    /**
     * onClick reports taps on a row. onNeedsUpdate reports a row whose data has arrived or was
     * already loaded and should be redrawn.
     */
    public interface ItemInteractionListener {
        void onClick(View v, int position);
        void onNeedsUpdate(int position);
    }
}
