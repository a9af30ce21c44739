/*
 * Playlist with name, DJ, cover and description that holds its entries as PlaylistContentV2 items.
 */
package com.solmelin.f45powerandroid.model.f45fm;

import java.util.List;

public class PlaylistModelV2  {
    public String name;
    public String jsonObjPlaylistName;
    public String lastUpload;
    public String description;
    public String djName;
    public String cover;
    public String workOut;
    public List<PlaylistContentV2> contentLists;

}
