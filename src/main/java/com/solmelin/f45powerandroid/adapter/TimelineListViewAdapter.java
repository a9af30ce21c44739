/*
 * Turns a list of timeline summary models into rows for an Android list, framing the list with a
 * synthetic "Start of Session" row and an "End of Session" row. getView maps a row position to a
 * list element, finds the element's concrete type by its simple class name, and fills the row's
 * heading, duration, sub-texts and badge icon. setIcon picks the badge icon, and formatDuration
 * renders seconds as HH:MM:SS. Image and video types get a horizontal strip of thumbnails from
 * createHorizontalViews. Video thumbnails from one branch are tappable and report their URI
 * through the listener registered with setOnImageThumbNailClickListener.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.solmelin.f45powerandroid.model.timelinesummary.FullCountdownKey;
import com.solmelin.f45powerandroid.model.timelinesummary.ImageCountdownKey;
import com.solmelin.f45powerandroid.model.timelinesummary.ImageKey;
import com.solmelin.f45powerandroid.model.timelinesummary.KeyFrameKey;
import com.solmelin.f45powerandroid.model.timelinesummary.TextOnScreenKey;
import com.solmelin.f45powerandroid.model.timelinesummary.TimerKey;
import com.solmelin.f45powerandroid.model.timelinesummary.VideoKey;
import com.solmelin.f45powerandroid.model.timelinesummary.VideoOnScreenKey;
import com.solmelin.f45powerandroid.model.timelinesummary.WorkoutsKey;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TimelineListViewAdapter extends BaseAdapter {

    /**
     * Used as the log tag in the video thumbnail click handler.
     */
    public static String TAG = TimelineListViewAdapter.class.getSimpleName();
    private Context context;
    /**
     * Stays null until setOnImageThumbNailClickListener is called; it is read only when a
     * clickable video thumbnail is tapped.
     */
    private VideoThumbnailOnClickListener callback;
    /**
     * The list is held by reference, not copied. Every element must be a BaseSummaryModel, because
     * getView casts each element shown between the start and end rows to that type.
     */
    private List<?> timelineSummaryList;

    /**
     * Implemented by the host to receive the URI of a tapped video thumbnail.
     */
    public interface VideoThumbnailOnClickListener {
        void videoClicked(Uri videoUri);
    }

    /**
     * The click listener is not set here, so it has to be registered separately before any video
     * thumbnail is tapped.
     */
    public TimelineListViewAdapter(Context context, List<?> timelineSummaryList) {
        this.context = context;
        this.timelineSummaryList = timelineSummaryList;
    }

    /**
     * @return The Count of the Base data & the count of Start & End
     */
    @Override
    public int getCount() {
        Log.e("TAG", "TimelineListViewAdapter getCount: COUNT:" + (timelineSummaryList.size() + 2));
        // Two extra rows for the start and end markers. For example, a list of 3 models gives 5
        // rows: position 0 is the start, positions 1 to 3 show list indexes 0 to 2, and position 4
        // is the end.
        return timelineSummaryList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        Log.e("TAG", "TimelineListViewAdapter getItem: getItem");
        return timelineSummaryList;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.e("TAG", "TimelineListViewAdapter getView: ");
        // A fresh row is inflated on every call and convertView is not used, so each row starts
        // from the layout defaults. Views hidden for one row therefore never need to be made
        // visible again for another.
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_item_view, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.linearLayoutMediaHolder = (LinearLayout) view.findViewById(R.id.linearLayoutMediaHolder);
        holder.horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        holder.itemBadge = (ImageView) view.findViewById(R.id.itemBadge);
        holder.streamLine = view.findViewById(R.id.streamLine);
        holder.headingText = (TextView) view.findViewById(R.id.headingText);
        holder.durationText = (TextView) view.findViewById(R.id.durationText);
        holder.subText1 = (TextView) view.findViewById(R.id.subText1);
        holder.subText2 = (TextView) view.findViewById(R.id.subText2);
        holder.subText3 = (TextView) view.findViewById(R.id.subText3);
        holder.subText4 = (TextView) view.findViewById(R.id.subText4);
        view.setTag(holder);

        // Only inner positions map to list elements, offset by one for the start row; the first
        // and last positions fall to the start/end branch below.
        if (position > 0 && position < getCount() - 1) {
            Object obj = timelineSummaryList.get(position - 1);
            // Throws ClassCastException if the list holds anything that is not a BaseSummaryModel.
            BaseSummaryModel pObj = (BaseSummaryModel) obj;
            holder.headingText.setText(pObj.value);
            // totalDuration is taken as whole seconds; for example, 90 is shown as 00:01:30.
            holder.durationText.setText(formatDuration(pObj.totalDuration));

            // The test compares simple class names for an exact match. An instance of a subclass
            // matches no branch and keeps only the heading and duration set above.
            if (obj.getClass().getSimpleName().equals(TimerKey.class.getSimpleName())) {
                TimerKey timerObj = (TimerKey) obj;
                // Each template receives a localized label plus the model's value, giving the four
                // timer lines: sets, repeats, work and rest.
                holder.subText1.setText(String.format(context.getString(R.string.timeline_summary_timer_sets_template), context.getString(R.string.label_sets), timerObj.sets));
                holder.subText2.setText(String.format(context.getString(R.string.timeline_summary_timer_repeats_template), context.getString(R.string.label_repeats), timerObj.repeats));
                holder.subText3.setText(String.format(context.getString(R.string.timeline_summary_timer_work_template), context.getString(R.string.label_work), timerObj.work));
                holder.subText4.setText(String.format(context.getString(R.string.timeline_summary_timer_rest_template), context.getString(R.string.label_rest), timerObj.rest));

                setIcon("TimerKey", holder);

            } else if (obj.getClass().getSimpleName().equals(WorkoutsKey.class.getSimpleName())) {
                WorkoutsKey workoutsObj = (WorkoutsKey) obj;
                setIcon("WorkoutsKey", holder);

                // The sets and repeats templates are reused with the exercise-count and
                // exercise-duration labels, since this type has only two values to show.
                holder.subText1.setText(String.format(context.getString(R.string.timeline_summary_timer_sets_template), context.getString(R.string.label_exer_count), workoutsObj.numberOfExercises));
                holder.subText2.setText(String.format(context.getString(R.string.timeline_summary_timer_repeats_template), context.getString(R.string.label_exer_duration), workoutsObj.durationPerExercise));

                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(FullCountdownKey.class.getSimpleName())) {
                FullCountdownKey countdownObj = (FullCountdownKey) obj;
                setIcon("FullCountdownKey", holder);
                holder.horizontalScrollView.setVisibility(View.VISIBLE);

                // Clears the strip before the single countdown tile is added.
                holder.linearLayoutMediaHolder.removeAllViews();

                View child = LayoutInflater.from(context).inflate(R.layout.timeline_item_visual_subview, null);
                FrameLayout frameLayout1 = (FrameLayout) child.findViewById(R.id.subViewBase);
                TextView name = (TextView) child.findViewById(R.id.subViewDuration);
                // The countdown duration is a string and must hold an integer number of seconds;
                // otherwise Integer.parseInt throws NumberFormatException.
                name.setText(formatDuration(Integer.parseInt(countdownObj.duration)));

                // This tile gets a plain white background and no thumbnail image. It keeps its
                // inflated size, unlike the fixed-size tiles built in createHorizontalViews.
                frameLayout1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                LinearLayout.LayoutParams start_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                start_param.setMargins(10, 10, 10, 10);
                child.setLayoutParams(start_param);
                holder.linearLayoutMediaHolder.addView(child);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(ImageCountdownKey.class.getSimpleName())) {
                ImageCountdownKey imageCountdownKeyObj = (ImageCountdownKey) obj;
                setIcon("ImageCountdownKey", holder);

                holder.horizontalScrollView.setVisibility(View.VISIBLE);
                // Each row of items is {media URI, duration in seconds}; one row means a single
                // landscape tile.
                String items[][] = new String[1][2];
                items[0][0] = imageCountdownKeyObj.landscapeImage;
                items[0][1] = imageCountdownKeyObj.duration;

                createHorizontalViews(obj.getClass().getSimpleName(), imageCountdownKeyObj, holder, items);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(ImageKey.class.getSimpleName())) {
                ImageKey imageObj = (ImageKey) obj;
                setIcon("ImageKey", holder);
                holder.horizontalScrollView.setVisibility(View.VISIBLE);
                // Two tiles share the same duration: the portrait image first, then the landscape
                // image.
                String items[][] = new String[2][2];
                items[0][0] = imageObj.portrait_image;
                items[0][1] = imageObj.duration;
                items[1][0] = imageObj.landscape_image;
                items[1][1] = imageObj.duration;

                createHorizontalViews(obj.getClass().getSimpleName(), imageObj, holder, items);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(VideoKey.class.getSimpleName())) {
                holder.horizontalScrollView.setVisibility(View.VISIBLE);
                VideoKey videoKeyObj = (VideoKey) obj;
                // The video title replaces the generic value set as the heading above.
                holder.headingText.setText(videoKeyObj.title);
                setIcon("VideoKey", holder);

                // One row per video, as {video URI, display name}; an empty videos array leaves
                // the strip empty.
                String items[][] = new String[videoKeyObj.videos.length][2];

                for (int j = 0; j < videoKeyObj.videos.length; j++) {
                    items[j][0] = videoKeyObj.videos[j].video;
                    items[j][1] = videoKeyObj.videos[j].name;
                }

                createHorizontalViews(obj.getClass().getSimpleName(), videoKeyObj, holder, items);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(VideoOnScreenKey.class.getSimpleName())) {
                holder.horizontalScrollView.setVisibility(View.VISIBLE);
                VideoOnScreenKey videoOnScreenKey = (VideoOnScreenKey) obj;
                holder.headingText.setText(videoOnScreenKey.videoName);
                // Shares the VideoKey badge icon.
                setIcon("VideoKey", holder);

                String items[][] = new String[1][2];
                items[0][0] = videoOnScreenKey.landscape_video;
                items[0][1] = videoOnScreenKey.videoName;
                // The type string here is "VideoOnScreenKey", which createHorizontalViews handles
                // in the same branch as "VideoKey".
                createHorizontalViews(obj.getClass().getSimpleName(), videoOnScreenKey, holder, items);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(KeyFrameKey.class.getSimpleName())) {
                KeyFrameKey keyframe = (KeyFrameKey) obj;
                holder.headingText.setText(keyframe.label);
                setIcon("KeyFrameKey", holder);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);

            } else if (obj.getClass().getSimpleName().equals(TextOnScreenKey.class.getSimpleName())) {
                TextOnScreenKey textOnScreenKey = (TextOnScreenKey) obj;
                holder.headingText.setText(textOnScreenKey.text);
                // Text-on-screen rows reuse the KeyFrameKey badge icon.
                setIcon("KeyFrameKey", holder);

                holder.subText1.setVisibility(View.GONE);
                holder.subText2.setVisibility(View.GONE);
                holder.subText3.setVisibility(View.GONE);
                holder.subText4.setVisibility(View.GONE);
            }

        } else {


            // Position 0 is the start marker; the only other position reaching this branch is
            // getCount() - 1, the end marker.
            if (position == 0) {  // Start
                holder.headingText.setText("Start of Session");
                holder.durationText.setVisibility(View.GONE);
                setIcon("start", holder);

            } else { // end

                holder.headingText.setText("End of Session");
                holder.durationText.setVisibility(View.GONE);
                setIcon("end", holder);
            }

            // The connecting stream line is hidden on both marker rows.
            holder.streamLine.setVisibility(View.GONE);
            holder.subText1.setVisibility(View.GONE);
            holder.subText2.setVisibility(View.GONE);
            holder.subText3.setVisibility(View.GONE);
            holder.subText4.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * @param type type of the item
     *             It will create the horizontal view items based of the type
     * @param obj  The object converted from the BaseSummaryModel like TimerKey, VideoKey
     * @param holder The View Holder
     * @param items  The media items of that section with their labels
     */
    private void createHorizontalViews(final String type, BaseSummaryModel obj, ViewHolder holder, String[][] items) {

        // getDimension returns pixels as a float, and the cast truncates it; every image and video
        // tile gets this fixed size.
        int subViewWidth = (int) context.getResources().getDimension(R.dimen.width);
        int subViewHeight = (int) context.getResources().getDimension(R.dimen.height);

        if (type.equals("TimerKey") || type.equals("WorkoutsKey") || type.equals("FullCountdownKey")) {
            // This case should not occur

        } else if (type.equals("ImageCountdownKey") || type.equals("ImageKey")) {

            // The strip is emptied first, so calling this again for the same holder does not
            // duplicate tiles.
            holder.linearLayoutMediaHolder.removeAllViews(); // If already exists

            for (int i = 0; i < items.length; i++) {

                View child = LayoutInflater.from(context).inflate(R.layout.timeline_item_visual_subview, null);
                FrameLayout frameLayout1 = (FrameLayout) child.findViewById(R.id.subViewBase);
                frameLayout1.setLayoutParams(new FrameLayout.LayoutParams(subViewWidth, subViewHeight));

                ImageView timelineImageThumbnail = new ImageView(context);
                timelineImageThumbnail.setBackgroundColor(Color.parseColor("#ECECEC"));
                FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                timelineImageThumbnail.setLayoutParams(imageViewLayoutParams);
                frameLayout1.addView(timelineImageThumbnail);
                // Picasso loads the image asynchronously, scaled to fit inside 256x256 pixels,
                // while the grey background shows until it arrives.
                Picasso.get().load(Uri.parse(items[i][0])).resize(256,256).centerInside().into(timelineImageThumbnail);

                TextView name = (TextView) child.findViewById(R.id.subViewDuration);
                // The second column must be integer seconds for image types, or parseInt throws
                // NumberFormatException.
                name.setText(formatDuration(Integer.parseInt(items[i][1])));

                LinearLayout.LayoutParams parame = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parame.setMargins(10, 10, 10, 10);
                child.setLayoutParams(parame);
                holder.linearLayoutMediaHolder.addView(child);
            }

        } else if (type.equals("VideoKey") || type.equals("VideoOnScreenKey")) {

            holder.linearLayoutMediaHolder.removeAllViews(); // If already exists

            for (int n = 0; n < items.length; n++) {
                View child = LayoutInflater.from(context).inflate(R.layout.timeline_item_visual_subview, null);



                FrameLayout frameLayout = (FrameLayout) child.findViewById(R.id.subViewBase);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(subViewWidth, subViewHeight));

                // For Thumbnail
                if(Utilities.classifier(items[n][0]) == 1){
                    // Reached when Utilities.classifier returns 1 for the item's URI; only tiles
                    // on this path get a click listener.
                    FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ImageView timelineVideoThumbnail = new ImageView(context);
                    timelineVideoThumbnail.setBackgroundColor(Color.parseColor("#ECECEC"));
                    timelineVideoThumbnail.setLayoutParams(parent);
                    frameLayout.addView(timelineVideoThumbnail);

                    // Glide loads the frame asynchronously, first showing a request at 0.1 of the
                    // target size and then the full one.
                    Glide
                            .with(context)
                            .load(items[n][0])
                            .thumbnail(0.1f)
                            .into(timelineVideoThumbnail);

                    // The URI is stored on the view so that the click handler can read it back
                    // without capturing the loop index.
                    timelineVideoThumbnail.setTag(items[n][0]);
                    timelineVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view instanceof ImageView) {
                                ImageView videoImageView = (ImageView) view;
                                Log.e(TAG, "onClick: TAG: " + videoImageView.getTag());
                                // The callback field is read at click time, so a listener
                                // registered after the rows were built is still used. A null
                                // listener here throws NullPointerException.
                                callback.videoClicked(Uri.parse(videoImageView.getTag().toString()));
                            }
                        }
                    });

                }else{



                    // On this path the tile is a static Picasso image with no click listener.
                    ImageView timelineImageThumbnail = new ImageView(context);
                    timelineImageThumbnail.setBackgroundColor(Color.parseColor("#ECECEC"));
                    FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    timelineImageThumbnail.setLayoutParams(imageViewLayoutParams);
                    frameLayout.addView(timelineImageThumbnail);

                    Picasso.get().load(Uri.parse(items[n][0])).resize(256,256).centerInside().into(timelineImageThumbnail);
                }

                // subViewDuration
                TextView name = (TextView) child.findViewById(R.id.subViewDuration);
                // For video types the second column is a display name and is shown as-is, not
                // parsed as a duration.
                name.setText(items[n][1]);

                LinearLayout.LayoutParams parame = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parame.setMargins(10, 10, 10, 10);
                child.setLayoutParams(parame);
                holder.linearLayoutMediaHolder.addView(child);
            }
        }
    }

    /**
     * Sets the badge image from a type key. Only "start" and "end" also set a white background;
     * the other keys keep the layout's background. All icons are drawn at 512dp and shrunk to fit
     * by CENTER_INSIDE.
     */
    private void setIcon(String type, ViewHolder holder) {

        switch (type) {

            case "start":
                IconicsDrawable iconFlag = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_flag)
                        .color(ContextCompat.getColor(context, R.color.colorGreen10))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(iconFlag);
                // The white background sets the marker badges apart from the type badges.
                holder.itemBadge.setBackgroundColor(Color.WHITE);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "TimerKey":
                IconicsDrawable icon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_clock_o)
                        .color(ContextCompat.getColor(context, R.color.white))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(icon);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "KeyFrameKey":
            case "WorkoutsKey":
                IconicsDrawable keyFrameIcon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_heartbeat)
                        .color(ContextCompat.getColor(context, R.color.white))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(keyFrameIcon);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "FullCountdownKey":
                IconicsDrawable fullCountdownIcon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_picture_o)
                        .color(ContextCompat.getColor(context, R.color.white))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(fullCountdownIcon);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "ImageKey":
                IconicsDrawable imageKeyIcon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_picture_o)
                        .color(ContextCompat.getColor(context, R.color.white))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(imageKeyIcon);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "VideoKey":
                IconicsDrawable videoKeyIcon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_video_camera)
                        .color(ContextCompat.getColor(context, R.color.white))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(videoKeyIcon);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "ImageCountdownKey":
                IconicsDrawable ImageCountdownKeyIcon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_picture_o)
                        .color(ContextCompat.getColor(context, R.color.white))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(ImageCountdownKeyIcon);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            case "end":
                IconicsDrawable endIcon = new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_flag_checkered)
                        .color(ContextCompat.getColor(context, R.color.red_1))
                        .sizeDp(512);
                holder.itemBadge.setImageDrawable(endIcon);
                holder.itemBadge.setBackgroundColor(Color.WHITE);
                holder.itemBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            default:
                // An unknown key leaves the badge as inflated from the layout.
                break;
        }
    }

    /**
     * @param instance Listener to be called back
     */
    public void setOnImageThumbNailClickListener(VideoThumbnailOnClickListener instance) {
        // Replaces any earlier listener.
        this.callback = instance;
    }

    /**
     * @param durationText The duration
     * @return Returns the timer in HH:MM:SS format
     */
    private String formatDuration(int durationText) {
        // Worked example for 3725 seconds: h = 1, m = (3725 - 3600) / 60 = 2, s = 3725 - 3720 = 5,
        // giving "01:02:05".
        int h = durationText / 3600;
        int m = (durationText - h * 3600) / 60;
        int s = durationText - (h * 3600 + m * 60);
        String text = "";

        // Each field is padded to two digits only when it is below 10, so 100 or more hours prints
        // with three or more digits.
        if (h < 10) text += "0";
        text += h + ":";

        if (m < 10) text += "0";
        text += m + ":";

        if (s < 10) text += "0";
        text += s;

        return text;
    }

    /**
     * Holds references to one inflated row's child views; getView fills it right after inflating
     * and stores it as the row's tag.
     */
    static class ViewHolder {
        /**
         * Container inside the horizontal scroll view that receives the thumbnail tiles.
         */
        public LinearLayout linearLayoutMediaHolder;
        public HorizontalScrollView horizontalScrollView;
        public ImageView itemBadge;
        public View streamLine;
        public TextView headingText;
        public TextView durationText;
        public TextView subText1;
        public TextView subText2;
        public TextView subText3;
        public TextView subText4;
    }
}
