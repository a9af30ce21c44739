/*
 * Lists a workout's timeline summary and plays the video behind a tapped thumbnail. A summary
 * handed in by the caller is shown directly. Without one, the presenter is asked for it with the
 * franchisee id, week and weekday, and its reply arrives in onSummaryRequestComplete or
 * onSummaryRequestFailed. Those three ids survive recreation through the saved state, but the
 * summary itself does not.
 */
package com.solmelin.f45powerandroid.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.adapter.TimelineListViewAdapter;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;

import java.util.List;

import newcomponents.presenter.TimelineFragmentPresenter;

public class TimelineFragment extends Fragment implements TimelineListViewAdapter.VideoThumbnailOnClickListener,TimelineFragmentPresenter.TimelineRequestListener{

   private final String TAG = getClass().getSimpleName();

   private ListView timelineListView;
   private View view;
   private TimelineFragmentPresenter timelineFragmentPresenter;
   private List<BaseSummaryModel> timelineSummary;
   private String franchiseeId;
   private String week;
   private String weekday;

   public List<BaseSummaryModel> getTimelineSummary() {
      return timelineSummary;
   }

   public void setTimelineSummary(List<BaseSummaryModel> timelineSummary) {
      this.timelineSummary = timelineSummary;
   }

   public String getFranchiseeId() {
      return franchiseeId;
   }

   public void setFranchiseeId(String franchiseeId) {
      this.franchiseeId = franchiseeId;
   }

   public String getWeek() {
      return week;
   }

   public void setWeek(String week) {
      this.week = week;
   }

   public String getWeekday() {
      return weekday;
   }

   public void setWeekday(String weekday) {
      this.weekday = weekday;
   }

   /**
    * The arguments bundle stays empty; data reaches the fragment through the setters, before it is
    * shown.
    */
   public static TimelineFragment newInstance() {
      Bundle args = new Bundle();
      TimelineFragment fragment = new TimelineFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.fragment_timeline,container,false);
      timelineListView = view.findViewById(R.id.timelineListView);
      timelineFragmentPresenter =  new TimelineFragmentPresenter(getActivity(),this);

      // Callers should set the summary, or franchiseeId, week and weekday, before the view is
      // created, since only this point reads them. A fragment that the system recreates gets the
      // ids back from its saved state and requests the summary again.
      if(savedInstanceState != null) {
         setFranchiseeId(savedInstanceState.getString("franchiseeId"));
         setWeek(savedInstanceState.getString("week"));
         setWeekday(savedInstanceState.getString("weekday"));
      }
      // A summary set by the caller skips the network request altogether.
      if(getTimelineSummary() != null)
         setSummaryView(getTimelineSummary());
      else
         timelineFragmentPresenter.requestTimelineSummary(getFranchiseeId(),getWeek(),getWeekday(),0);


      return  view;
   }


   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // These keys must match the ones read back in onCreateView.
      outState.putString("franchiseeId", getFranchiseeId());
      outState.putString("week", getWeek());
      outState.putString("weekday", getWeekday());
   }

   @Override
   public void onDestroyView() {
      // A summary that arrives after the view is gone is dropped.
      timelineFragmentPresenter.getCompositeSubscription().unsubscribe();
      super.onDestroyView();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Set again on each resume. Row taps are only logged, and playback comes from the thumbnail
      // listener instead.
      timelineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e(TAG, "onItemClick: Position: "+position );
         }
      });

   }

   @Override
   public void videoClicked(Uri videoUri) {
      // Shown as a cancelable dialog on the child fragment manager, so it is tied to this
      // fragment.
      VideoTimelineViewerFragment videoViewFragment = VideoTimelineViewerFragment.newInstance(videoUri.toString());
      videoViewFragment.setCancelable(true);
      videoViewFragment.show(getChildFragmentManager(),"selectedvideotoplay");
   }



   @Override
   public void onSummaryRequestComplete(List<BaseSummaryModel> summary) {
      // The result can arrive off the main thread, so the adapter is set on the UI thread.
      getActivity().runOnUiThread(() -> setSummaryView(summary));
   }

   @Override
   public void onSummaryRequestFailed(String message) {
      // No retry is made, and the list is left as it was.
      Toast.makeText(getActivity(), "Failed to load the timeline", Toast.LENGTH_LONG).show();
   }

   private void setSummaryView(List<BaseSummaryModel> summary){
      // Each call builds a new adapter and registers this fragment for thumbnail taps, which
      // arrive in videoClicked.
      TimelineListViewAdapter timelineListViewAdapter = new TimelineListViewAdapter(getActivity().getApplicationContext(),summary);
      timelineListView.setAdapter(timelineListViewAdapter);
      timelineListViewAdapter.setOnImageThumbNailClickListener(this);
   }
}
