/*
 * Binds a RecyclerView of artist cards, each showing the artist's picture and trimmed name, and
 * reports a tapped card's position to the OnTrackClickListener. Every item uses the same layout.
 */
package com.renveren.ototoy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveren.ototoy.R;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTArtist;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 gets view type 0 and all others type 1, but onCreateViewHolder ignores the type and
 * inflates the same artist card in every case.
 */
public class ArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "h";
    private Context context;
    private LayoutInflater inflater;
    public List<OTArtist> artists;
    private int spanSize = 0;

    private OnTrackClickListener listener;

    public ArtistListAdapter(Context context, List<OTArtist> artists, OnTrackClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.artists = (artists != null) ? artists : new ArrayList<OTArtist>();
        this.listener = listener;
    }

    public static final class ArtistViewHolder extends RecyclerView.ViewHolder {
        ImageView jacketView;
        TextView nameView;
        OTArtist artist;

        private ArtistViewHolder(View rootView) {
            super(rootView);
        }

        public ArtistViewHolder(View rootView, ImageView jacketView, TextView nameView) {
            this(rootView);
            this.jacketView = jacketView;
            this.nameView = nameView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.adapter_mylibrary_artistcardview, parent, false);
        ImageView jacketView = (ImageView) rootView.findViewById(R.id.jacketimage);
        TextView nameView = (TextView) rootView.findViewById(R.id.artistname);
        return new ArtistListAdapter.ArtistViewHolder(rootView, jacketView, nameView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ArtistViewHolder h = (ArtistViewHolder) holder;
        // The holder keeps the bound artist, so the holder always refers to the artist it
        // currently shows.
        h.artist = this.artists.get(position);
        ImageLoader.loadArtistPicture(h.jacketView, h.artist.code);
        // Leading and trailing whitespace is removed before display; name must be non-null here or
        // trim throws.
        String name = h.artist.name.trim();
        h.nameView.setText(name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported, and the listener method is
                // shared with the track lists.
                listener.onTrackClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (this.artists != null) ? this.artists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 0 returns 0 and position 5 returns 1.
        return !(position == 0) ? 1 : 0;
    }
}
