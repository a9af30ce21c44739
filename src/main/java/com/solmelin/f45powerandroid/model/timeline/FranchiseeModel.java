/*
 * Holds one studio's settings and profile as read by Gson, each field filled from the JSON key in
 * its SerializedName annotation, so the Java name can differ from the wire key. Most values,
 * including flags, counts, coordinates and dates, stay as strings that callers must parse; only a
 * few are ints or Booleans. Because every field is a String, int or Boolean, an instance can go
 * through Java serialization whole, and a new key only needs a new annotated field.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FranchiseeModel implements Serializable {

    /**
     * Kept as text; Gson's string reader also accepts a JSON number here, so an id sent as 42
     * arrives as "42".
     */
    @SerializedName("id")
    public String id;

    /**
     * An int, so a missing key leaves 0; Gson also reads a quoted number such as "3" as 3, but any
     * non-numeric text makes the whole parse fail.
     */
    @SerializedName("franchisee_type_id")
    public int franchisee_type_id;

    /**
     * Text companion of franchisee_type_id; both are filled independently from the JSON and
     * nothing here checks that they agree.
     */
    @SerializedName("franchisee_type")
    public String franchisee_type;

    @SerializedName("name")
    public String name;

    @SerializedName("slug")
    public String slug;

    @SerializedName("access_code")
    public String accessCode;

    @SerializedName("country")
    public String country;

    @SerializedName("state")
    public String state;

    @SerializedName("region")
    public String region;

    @SerializedName("location")
    public String location;

    /**
     * Coordinates stay strings; converting with Double.parseDouble throws on null or malformed
     * text, so check before use.
     */
    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("timezone")
    public String timezone;

    /**
     * Week and weekday arrive as strings; any arithmetic on them needs parsing first.
     */
    @SerializedName("week")
    public String week;

    @SerializedName("weekday")
    public String weekday;

    @SerializedName("weekday_updated_on")
    public String weekdayUpdatedOn;

    @SerializedName("local_ip")
    public String localIp;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("healcode")
    public String healcode;

    @SerializedName("healcode2")
    public String healcode2;

    @SerializedName("healcode3")
    public String healcode3;

    @SerializedName("healcode4")
    public String healcode4;

    /**
     * Read as an int while most other flags here are strings; a missing key leaves 0, the same as
     * an explicit 0.
     */
    @SerializedName("is_admin")
    public int isAdmin;

    /**
     * It is a date stamp of when the admin was set
     */
    @SerializedName("is_admin_date")
    public String is_admin_date;

    @SerializedName("admin_access")
    public String adminAccess;

    /**
     * A string, while the related f45fmScreen is an int, so this one must be compared as text.
     */
    @SerializedName("f45fm_enabled")
    public String f45fmEnabled;

    @SerializedName("admin_notes")
    public String admin_notes;

    /**
     * It is a date stamp of when the admin was set
     */
    @SerializedName("admin_access_date")
    public String admin_access_date;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("timeline_version")
    public String timeline_version;

    @SerializedName("f45tv_version")
    public String f45tv_version;

    /**
     * It will be either 0 or 1. This is to check whether the studio is in introductory stage or not.
     */
    @SerializedName("in_advance")
    public String in_advance;

    /**
     * This is to inform the number of intro weeks.
     */
    @SerializedName("intro_weeks_min")
    public String intro_weeks_min;

    /**
     * This is to inform the maximum number of intro weeks.
     */
    @SerializedName("intro_weeks_max")
    public String intro_weeks_max;

    /**
     * This is to inform the number of intro weeks used if the studio is in introductory stage.
     */
    @SerializedName("intro_weeks_using")
    public String intro_weeks_using;

    /**
     * This is the custom message to be displayed to the user for demo studio.
     */
    @SerializedName("demo_message")
    public String demo_message;

    @SerializedName("tncagreed")
    public String tncagreed;

    @SerializedName("useridtncagree")
    public String useridtncagree;

    @SerializedName("deployed")
    public String deployed;

    @SerializedName("is_sent_f45tv_starter_pack")
    public String is_sent_f45tv_starter_pack;

    @SerializedName("is_show_compliance")
    public String is_show_compliance;

    @SerializedName("f45tv_starter_pack_sent_date")
    public String f45tv_starter_pack_sent_date;

    @SerializedName("f45tv_starter_pack_order_number")
    public String f45tv_starter_pack_order_number;

    /**
     * Show the membership join button In workout screen
     * After welcome screen, if membership_join_button_text is not blank
     */
    @SerializedName("membership_join_button_text")
    public String membership_join_button_text;

    @SerializedName("notes")
    public String notes;

    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("instagram_pass")
    public String instagramPass;

    @SerializedName("instagramname")
    public String instagramname;

    @SerializedName("mindbody_id")
    public String mindbodyId;

    /**
     * Position and other scores such as averageReviewScore are strings, so sorting them as text
     * puts "10" before "2".
     */
    @SerializedName("leaderboard_position")
    public String leaderboardPosition;

    @SerializedName("studio_channel")
    public String studioChannel;

    @SerializedName("division_number")
    public String divisionNumber;

    @SerializedName("division_channel")
    public String divisionChannel;

    @SerializedName("expected_opening_on")
    public String expectedOpeningOn;

    @SerializedName("display_address")
    public String displayAddress;

    @SerializedName("status")
    public String status;

    @SerializedName("status_checklist")
    public String statusChecklist;

    @SerializedName("status_checklist_subitems")
    public String statusChecklistSubitems;

    /**
     * The false initializer survives parsing because Gson builds the object through its implicit
     * no-arg constructor, so a missing key reads false; an explicit JSON null still sets null, and
     * unboxing that throws NullPointerException.
     */
    @SerializedName("is_concept2_scoreboard")
    public Boolean showConcept2Scoreboard = false;

    @SerializedName("location_level")
    public String locationLevel;

    @SerializedName("hq_checklist")
    public String hqChecklist;

    @SerializedName("property_type")
    public String propertyType;

    @SerializedName("property_age")
    public String propertyAge;

    /**
     * Counts of showers and toilets are strings; parse before comparing numerically.
     */
    @SerializedName("shower_number")
    public String showerNumber;

    @SerializedName("toilet_number")
    public String toiletNumber;

    /**
     * Area and its unit come as separate strings, as do netTrainingArea and its unit; nothing here
     * converts between units.
     */
    @SerializedName("size_workout_area")
    public String sizeWorkoutArea;

    @SerializedName("size_workout_area_unit")
    public String sizeWorkoutAreaUnit;

    @SerializedName("net_training_area")
    public String netTrainingArea;

    @SerializedName("net_training_area_unit")
    public String netTrainingAreaUnit;

    @SerializedName("facebookurl")
    public String facebookurl;

    /**
     * Location answers such as this one stay strings, unlike the int and Boolean flags elsewhere
     * in this class.
     */
    @SerializedName("is_main_road")
    public String isMainRoad;

    @SerializedName("is_near_border")
    public String isNearBorder;

    @SerializedName("is_all_internal")
    public String is_all_internal;

    @SerializedName("is_single_level_floor")
    public String isSingleLevelFloor;

    @SerializedName("loc_notes")
    public String loc_notes;

    @SerializedName("trainers_certified")
    public String trainersCertified;

    @SerializedName("social_checked_at")
    public String socialCheckedAt;

    @SerializedName("f45tv_demo_mode")
    public String f45tvDemoMode;

    @SerializedName("average_review_score")
    public String averageReviewScore;

    /**
     * Shows a USP page once for every version change and also for every manual change
     */
    @SerializedName("show_upgrade_notice")
    public String showUpgradeNotice;

    @SerializedName("is_photo_accepted")
    public String is_photo_accepted;

    @SerializedName("use_alternative_exercise")
    public String useAlternativeExercise;

    @SerializedName("change_playbook_schedule")
    public String changePlaybookSchedule;

    @SerializedName("allow_timeline_selection")
    public String allowTimelineSelection;

    /**
     * Filled from is_playoffs_allowed despite its different Java name; an int, so a missing key
     * leaves 0.
     */
    @SerializedName("is_playoffs_allowed")
    public int allowPlayoffsPerGym;

    /**
     * An int like can_move_station; an absent key leaves 0, and a non-numeric value fails the
     * parse.
     */
    @SerializedName("f45fm_screen")
    public int f45fmScreen;

    @SerializedName("preopen_send_email")
    public String preopen_send_email;

    @SerializedName("preopen_email_sentat")
    public String preopen_email_sentat;

    @SerializedName("is_deleted")
    public String is_deleted;

    @SerializedName("studio_send_email")
    public String studio_send_email;

    @SerializedName("is_islamic_state")
    public String is_islamic_state;

    @SerializedName("insurance_approved")
    public String insuranceApproved;

    @SerializedName("compliance_answers")
    public String complianceAnswers;

    /**
     * Has no initializer, so unlike showConcept2Scoreboard it stays null when the key is missing;
     * a JSON string is read with Boolean.parseBoolean, so "1" becomes false.
     */
    @SerializedName("test_studio")
    public Boolean testStudio;

    @SerializedName("can_move_station")
    public int can_move_station;

}
