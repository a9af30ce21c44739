/*
 * Shows one cover image per playlist in a RecyclerView and tells a listener which playlist was
 * tapped, passing along that playlist's content list. A null playlist list counts as zero items
 * and is reported to the listener every time the count is asked for.
 */
package com.solmelin.f45powerandroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.model.f45fm.FMRadioModelV2;
import com.solmelin.f45powerandroid.model.f45fm.PlaylistContentV2;
import com.solmelin.f45powerandroid.model.f45fm.PlaylistModelV2;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FMRadioRecyclerviewAdapter extends RecyclerView.Adapter<FMRadioRecyclerviewAdapter.ViewHolder> {

    FMRadioModelV2 modelV2;

    /**
     * Holds only the most recently inflated row.
     */
    View inflatedView;
    /**
     * Called from getItemCount and from row taps without a null check, so it must be set before
     * the adapter is attached to a RecyclerView.
     */
    PositionClickedCallback callback;

    public FMRadioRecyclerviewAdapter(FMRadioModelV2 model) {
        modelV2 = model;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmradio_albumlist_layout, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaylistModelV2 pm = modelV2.playlistList.get(position);
        String imgUrl = pm.cover;
        // Picasso loads the cover URL asynchronously into the row's image view.
        Picasso.get().load(imgUrl).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        if (modelV2.playlistList == null) {
            callback.currentPlaylistListEmpty();
            return 0;
        }
        return modelV2.playlistList.size();
    }

    public void setPositionClickedCallbackListener(PositionClickedCallback listener) {
        callback = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.fmradio_imageview_albumSrc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's place in the current layout; it is both the index
            // passed to the listener and the index used to find the tapped playlist's contents.
            callback.albumClicked(view,getLayoutPosition(),modelV2.playlistList.get(getLayoutPosition()).contentLists);
        }
    }

    public interface PositionClickedCallback {
        void albumClicked(View view,int position,List<PlaylistContentV2> contents);
        void currentPlaylistListEmpty();
    }


}
