/*
 * Holds the app's process-wide state as public static fields that screens and helpers read and
 * overwrite directly, with no locking and no change notice. The media folders are fixed when the
 * class loads. The account, timeline, settings and catalogue models stay null until some caller
 * assigns them, while the workout lists start empty. Utilities reads TIMELINE_MODEL to find screen
 * addresses and prints ACCESS_CODE, TIMER_IP, TIMELINE_VERSION and HASH as debug text, so those
 * only give useful results once they are filled. The shared Gson factory decides which summary
 * class each timeline entry becomes.
 */
package com.solmelin.f45powerandroid;

import android.os.Environment;

import com.solmelin.f45powerandroid.adapter.RuntimeTypeAdapterFactory;
import com.solmelin.f45powerandroid.model.ComplianceIssuesModel;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.FranchiseeSetting;
import com.solmelin.f45powerandroid.model.UserAccountModel;
import com.solmelin.f45powerandroid.model.WorkoutData;
import com.solmelin.f45powerandroid.model.timeline.MatrixWorkout;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;
import com.solmelin.f45powerandroid.model.timeline.WorkoutAll;
import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.solmelin.f45powerandroid.model.timelinesummary.CustomTimerKey;
import com.solmelin.f45powerandroid.model.timelinesummary.FullCountdownKey;
import com.solmelin.f45powerandroid.model.timelinesummary.ImageCountdownKey;
import com.solmelin.f45powerandroid.model.timelinesummary.ImageKey;
import com.solmelin.f45powerandroid.model.timelinesummary.KeyFrameKey;
import com.solmelin.f45powerandroid.model.timelinesummary.TextOnScreenKey;
import com.solmelin.f45powerandroid.model.timelinesummary.TimerKey;
import com.solmelin.f45powerandroid.model.timelinesummary.VideoKey;
import com.solmelin.f45powerandroid.model.timelinesummary.VideoOnScreenKey;
import com.solmelin.f45powerandroid.model.timelinesummary.WorkoutsKey;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state shared by the screens: the logged-in account, the studio's timeline and
 * settings, the workout weeks and the TV addresses.
 */
public class Constants {
    /**
     * Resolved once at class load from the external storage root; every DIR_ path below sits under
     * this folder, so changing it moves all media.
     */
    private static final String MEDIA_ROOT = Environment.getExternalStorageDirectory() + "/F45Power";
    public static final String DIR_VIDEO = MEDIA_ROOT + "/videos";
    public static final String DIR_MOVEMENT = MEDIA_ROOT + "/movement";
    public static final String DIR_IMAGE = MEDIA_ROOT + "/images";
    public static final String DIR_FFMPEG_RENDERS = MEDIA_ROOT + "/renders";

    public static final int MAX_INTRO_WEEKS_DEFAULT = 4;

    /** Picks the timeline summary class from each entry's "key". */
    public static final RuntimeTypeAdapterFactory<BaseSummaryModel> RUNTIME_TYPE_ADAPTER_FACTORY =
            RuntimeTypeAdapterFactory.of(BaseSummaryModel.class, "key", true)
                    .registerSubtype(TimerKey.class, "timer")
                    .registerSubtype(WorkoutsKey.class, "workouts")
                    .registerSubtype(FullCountdownKey.class, "full_countdown")
                    .registerSubtype(ImageCountdownKey.class, "image_countdown")
                    .registerSubtype(ImageKey.class, "image")
                    .registerSubtype(VideoKey.class, "videos")
                    .registerSubtype(VideoOnScreenKey.class, "video")
                    .registerSubtype(KeyFrameKey.class, "key_frame")
                    .registerSubtype(TextOnScreenKey.class, "text_on_screen")
                    .registerSubtype(CustomTimerKey.class, "custom_timer");

    /**
     * Null until set; code that reads this or TIMELINE_MODEL has to handle null, as getScreenIp
     * and getScreenData in Utilities do for the timeline.
     */
    public static UserAccountModel USER_ACCOUNT_MODEL;
    public static TimelineModel TIMELINE_MODEL;
    public static String TIMELINE_VERSION = "7";
    public static String ACCESS_CODE = "";
    public static String STUDIO_NAME = "";
    public static String HASH = "";
    public static String TIMER_IP = "";
    public static int TIMER_STATE = 0;
    public static int SCREEN_PLAYER = 0;
    public static String CACHE_NOTES = "";
    public static int DAYS_IN_ADVANCE = 0;
    /**
     * Both program names start equal but are separate fields, so changing one leaves the other as
     * it was.
     */
    public static String PROGRAM = "Workouts";
    public static String TIMELINE_PROGRAM = "Workouts";
    public static String BEAMER_URL = "";

    public static FranchiseeSetting FRANCHISEE_SETTINGS;
    public static MatrixWorkout MATRIX_WORKOUT;
    public static ComplianceIssuesModel COMPLIANCE_ISSUES;
    public static ExercisesModel EXERCISES_LIST;
    public static WorkoutAll WORKOUT_ALL;
    public static List<BaseSummaryModel> TIMELINE_SUMMARY;
    /**
     * These lists start empty rather than null, so callers can iterate them before any data
     * arrives; each is one shared instance, so an element added through the field is seen wherever
     * the field is read.
     */
    public static List<WorkoutData> WORKOUTS_WEEK = new ArrayList<>();
    public static List<WorkoutData> INTRODUCTORY_WEEKS = new ArrayList<>();
    public static List<WorkoutData> PLAYOFFS_CONFIGS = new ArrayList<>();
    public static List<WorkoutData> BENCHMARK_CONFIGS = new ArrayList<>();
    public static List<WorkoutData> _3PEAT_CONFIGS = new ArrayList<>();
    /**
     * Unlike the lists above, this starts null.
     */
    public static WorkoutData PLAYOFFS_DATA;

    /**
     * Plain static flags and sizes with no synchronisation, so a value written on one thread is
     * not guaranteed to be visible on another.
     */
    public static boolean SET_OFFLINE_MODE = false;
    public static String SET_OFFLINE_WEEK_DAY = "";
    public static boolean SHOW_AUTH_BUTTON = false;
    public static boolean PAUSE_CONTACT_SCREEN = false;
    public static boolean DOWNLOADING = false;
    public static boolean VIDEO_STATIONPAGER_DONE_DOWNLOADED = false;
    public static boolean PERMISSION_STORAGE_GRANTED = false;
    public static boolean PERMISSION_READ_CONTACTS = false;
    public static boolean PERMISSION_CAMERA = false;
    /**
     * Zero until something measures the display, so any size computed from these before then is
     * zero.
     */
    public static int SCREEN_DISPLAY_WIDTH_PX = 0;
    public static int SCREEN_DISPLAY_HEIGHT_PX = 0;
    public static long LAST_TOAST_TIME = 0;

    /**
     * An empty array rather than null, so its length can be read from the start.
     */
    public static String[] EXER_ID = new String[0];
    public static String NEW_EXERCISE_ID = "";
    public static boolean ALTERNATE_BTN = false;
    public static boolean NEW_STATION = false;
}
