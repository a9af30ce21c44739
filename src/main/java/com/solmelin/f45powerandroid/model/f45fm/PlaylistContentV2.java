/*
 * One playlist entry of public string fields for link, cover, DJ, duration, dates and workout.
 */
package com.solmelin.f45powerandroid.model.f45fm;

public class PlaylistContentV2 {
    public String link;
    public String category;
    public String date;
    public String dateCreated;
    public String music;
    public String playlistContentCover;
    public String playlistContentDescription;
    public String playlistContentDjName;
    public String jsonobjDate;
    public String playlistContentDuration;
    public String playlistContentWorkout;
    public String coverName;
    /**
     * The only non-string field; it starts false until something sets it.
     */
    public boolean trackLiked = false;
}
