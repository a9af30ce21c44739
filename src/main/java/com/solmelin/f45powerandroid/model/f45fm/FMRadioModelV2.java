/*
 * Public-field holder for a radio reply carrying playlists, a success flag and error text.
 */
package com.solmelin.f45powerandroid.model.f45fm;

import java.util.List;

public class FMRadioModelV2 {
    public String operation;
    public Boolean success;
    public String errors;
    public List<PlaylistModelV2> playlistList;
    public String userData;
}
