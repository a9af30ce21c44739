/*
 * Workout record whose annotated fields map to the same-named JSON keys, plus local fields for
 * media links, description lines, exercise relations, timeline summary and selection state.
 * Everything is reached through plain getters and setters. The getters for collections hand back
 * the stored list or map, not a copy, so edits through them change this object.
 * isWorkoutDataComplete decides readiness from the exercise relations and the description list,
 * and toString prints most fields through their getters.
 */
package com.solmelin.f45powerandroid.model;

import com.solmelin.f45powerandroid.model.timelinesummary.BaseSummaryModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkoutData {


    /**
     * Starts as a fresh DayConfig, so getDayConfig returns non-null unless setDayConfig(null) is
     * called.
     */
    public DayConfig dayConfig = new DayConfig();

    @SerializedName("id")
    public int id;

    @SerializedName("workout_name")
    public String workout_name;

    @SerializedName("week")
    public String week;

    @SerializedName("weekday")
    public String weekday;

    @SerializedName("timeline")
    public String timeline;

    @SerializedName("work")
    public String work;

    @SerializedName("rest")
    public String rest;

    @SerializedName("sets")
    public String sets;

    @SerializedName("rounds")
    public String rounds;

    @SerializedName("approved_by_name")
    public String approved_by_name;

    @SerializedName("workoutrounds")
    public String workoutrounds;

    @SerializedName("program_id")
    public String program_id;

    private String workoutUrl;

    private String dayOfWeek;

    private String systemWeekday;

    /**
     * The media link and thumbnail fields start as empty strings rather than null, so getters
     * return a String before any setter runs.
     */
    private String url_sessionHighlight = "";

    private String thumb_sessionHighlight = "";

    private String url_workoutInfo = "";

    private String thumb_workoutInfo = "";

    private String small_workout_movement_gif = "";

    private String large_workout_movement_gif = "";

    /**
     * Starts empty; isWorkoutDataComplete calls size() on it, so setting it to null makes that
     * check throw a NullPointerException.
     */
    private List<String> workoutDescriptionList = new ArrayList<>();

    /**
     * Null until set; isWorkoutDataComplete needs it and its data to be present and non-empty.
     */
    private ExercisesRelationModel exerciseRelations;

    /**
     * Has no default and stays null until setTimelineSummary is called.
     */
    private List<BaseSummaryModel> timelineSummary;

    private boolean isCurrentConfigSet = false;

    private boolean isSelected = false;

    /**
     * Defaults to "f45" when nothing sets it.
     */
    private String franchisee_type = "f45";

    /**
     * Maps a key to another full WorkoutData, so records can nest; toString prints each value
     * through that value's own toString.
     */
    private HashMap<String, WorkoutData> otherFranchiseeTypeWorkoutData = new HashMap<>();

    @Override
    public String toString() {
        // Leaves out work, rest, sets, rounds, approved_by_name, workoutrounds and program_id;
        // nested entries in otherFranchiseeTypeWorkoutData lengthen the output.
        return "WorkoutData(dayConfig=" + this.getDayConfig() + ", id=" + this.getId() + ", workout_name=" + this.getWorkout_name() + ", week=" + this.getWeek() + ", weekday=" + this.getWeekday() + ", timeline=" + this.getTimeline() + ", workoutUrl=" + this.getWorkoutUrl() + ", dayOfWeek=" + this.getDayOfWeek() + ", systemWeekday=" + this.getSystemWeekday() + ", url_sessionHighlight=" + this.getUrl_sessionHighlight() + ", thumb_sessionHighlight=" + this.getThumb_sessionHighlight() + ", url_workoutInfo=" + this.getUrl_workoutInfo() + ", thumb_workoutInfo=" + this.getThumb_workoutInfo() + ", small_workout_movement_gif=" + this.getSmall_workout_movement_gif() + ", large_workout_movement_gif=" + this.getLarge_workout_movement_gif() + ", workoutDescriptionList=" + this.getWorkoutDescriptionList() + ", exerciseRelations=" + this.getExerciseRelations() + ", timelineSummary=" + this.getTimelineSummary() + ", isCurrentConfigSet=" + this.isCurrentConfigSet() + ", isSelected=" + this.isSelected() + ", franchisee_type=" + this.getFranchisee_type() + ", otherFranchiseeTypeWorkoutData=" + this.getOtherFranchiseeTypeWorkoutData() + ")";
    }

    public DayConfig getDayConfig() {
        return dayConfig;
    }

    public void setDayConfig(DayConfig dayConfig) {
        this.dayConfig = dayConfig;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWorkout_name() {
        return workout_name;
    }

    public void setWorkout_name(String workout_name) {
        this.workout_name = workout_name;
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

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getSets() {
        return sets;
    }

    public void setSets(String sets) {
        this.sets = sets;
    }

    public String getRounds() {
        return rounds;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public String getApproved_by_name() {
        return approved_by_name;
    }

    public void setApproved_by_name(String approved_by_name) {
        this.approved_by_name = approved_by_name;
    }

    public String getWorkoutrounds() {
        return workoutrounds;
    }

    public void setWorkoutrounds(String workoutrounds) {
        this.workoutrounds = workoutrounds;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getWorkoutUrl() {
        return workoutUrl;
    }

    public void setWorkoutUrl(String workoutUrl) {
        this.workoutUrl = workoutUrl;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getSystemWeekday() {
        return systemWeekday;
    }

    public void setSystemWeekday(String systemWeekday) {
        this.systemWeekday = systemWeekday;
    }

    public String getUrl_sessionHighlight() {
        return url_sessionHighlight;
    }

    public void setUrl_sessionHighlight(String url_sessionHighlight) {
        this.url_sessionHighlight = url_sessionHighlight;
    }

    public String getThumb_sessionHighlight() {
        return thumb_sessionHighlight;
    }

    public void setThumb_sessionHighlight(String thumb_sessionHighlight) {
        this.thumb_sessionHighlight = thumb_sessionHighlight;
    }

    public String getUrl_workoutInfo() {
        return url_workoutInfo;
    }

    public void setUrl_workoutInfo(String url_workoutInfo) {
        this.url_workoutInfo = url_workoutInfo;
    }

    public String getThumb_workoutInfo() {
        return thumb_workoutInfo;
    }

    public void setThumb_workoutInfo(String thumb_workoutInfo) {
        this.thumb_workoutInfo = thumb_workoutInfo;
    }

    public String getSmall_workout_movement_gif() {
        return small_workout_movement_gif;
    }

    public void setSmall_workout_movement_gif(String small_workout_movement_gif) {
        this.small_workout_movement_gif = small_workout_movement_gif;
    }

    public String getLarge_workout_movement_gif() {
        return large_workout_movement_gif;
    }

    public void setLarge_workout_movement_gif(String large_workout_movement_gif) {
        this.large_workout_movement_gif = large_workout_movement_gif;
    }

    /**
     * Returns the stored list itself, so adding to it changes what isWorkoutDataComplete sees.
     */
    public List<String> getWorkoutDescriptionList() {
        return workoutDescriptionList;
    }

    public void setWorkoutDescriptionList(List<String> workoutDescriptionList) {
        this.workoutDescriptionList = workoutDescriptionList;
    }

    public ExercisesRelationModel getExerciseRelations() {
        return exerciseRelations;
    }

    public void setExerciseRelations(ExercisesRelationModel exerciseRelations) {
        this.exerciseRelations = exerciseRelations;
    }

    public List<BaseSummaryModel> getTimelineSummary() {
        return timelineSummary;
    }

    public void setTimelineSummary(List<BaseSummaryModel> timelineSummary) {
        this.timelineSummary = timelineSummary;
    }

    /**
     * Only reports the flag; nothing in this class sets it apart from setCurrentConfigSet.
     */
    public boolean isCurrentConfigSet() {
        return isCurrentConfigSet;
    }

    public void setCurrentConfigSet(boolean currentConfigSet) {
        isCurrentConfigSet = currentConfigSet;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFranchisee_type() {
        return franchisee_type;
    }

    public void setFranchisee_type(String franchisee_type) {
        this.franchisee_type = franchisee_type;
    }

    /**
     * Returns the live map, so a caller's put or remove changes this record directly.
     */
    public HashMap<String, WorkoutData> getOtherFranchiseeTypeWorkoutData() {
        return otherFranchiseeTypeWorkoutData;
    }

    public void setOtherFranchiseeTypeWorkoutData(HashMap<String, WorkoutData> otherFranchiseeTypeWorkoutData) {
        this.otherFranchiseeTypeWorkoutData = otherFranchiseeTypeWorkoutData;
    }

    /**
     * True only when exerciseRelations is set, its data is non-null with at least one entry, and
     * the description list has at least one line. The && chain stops at the first false part, so a
     * null exerciseRelations or data never gets dereferenced. For example, three relation entries
     * and one description line give true, while zero relation entries give false whatever the list
     * holds.
     */
    public boolean isWorkoutDataComplete() {
        return exerciseRelations != null && exerciseRelations.data != null && exerciseRelations.data.size() > 0 &&
                workoutDescriptionList.size() > 0;
    }
}
