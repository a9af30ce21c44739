/*
 * Request body holding a tracks string, an ip string and a with_liked flag. It can be built whole
 * through the three-argument constructor or filled through setters.
 */
package com.solmelin.f45powerandroid.model.f45fm;

public class LikedTracksPost {
    private String tracks;
    private String ip;
    private boolean with_liked;


    public LikedTracksPost(String tracks, String ip, boolean with_liked) {
        this.tracks = tracks;
        this.ip = ip;
        this.with_liked = with_liked;
    }

    /**
     * Leaves tracks and ip null and with_liked false until the setters run.
     */
    public LikedTracksPost() {
    }

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isWith_liked() {
        return with_liked;
    }

    public void setWith_liked(boolean with_liked) {
        this.with_liked = with_liked;
    }
}
