/*
 * Shows a list of news items in a RecyclerView, with the first row inflated from a separate top
 * layout and every later row from the regular cell layout. onCreateViewHolder looks up the image,
 * title and date views once per row and stores them in a NewsViewHolder. onBindViewHolder fills
 * those views from the OTNewsContent at that position and reports taps to the listener given at
 * construction.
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
import com.renveren.ototoy.models.OTNewsContent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter {

    private static final String EMPTY_STRING = "";

    private int selectedIndex = 0;
    private Context context;
    /**
     * Public and held by reference, so changes callers make to this list show up on the next bind;
     * getItemCount reads its size.
     */
    public List<OTNewsContent> newsList;
    private LayoutInflater inflater;
    OnTrackClickListener listener;

    /**
     * Caches the three child views so binding a recycled row does not repeat findViewById.
     */
    public static final class NewsViewHolder extends RecyclerView.ViewHolder {

        OTNewsContent news;
        ImageView newsImage;
        TextView newsTitle;
        TextView newsDate;

        private NewsViewHolder(View rootView) {
            super(rootView);
        }

        public NewsViewHolder(View rootview, ImageView newsImage,
                              TextView newsTitle, TextView newsDate) {
            this(rootview);
            this.newsImage = newsImage;
            this.newsTitle = newsTitle;
            this.newsDate = newsDate;
            this.itemView = rootview;
        }

        /**
         * Separate from the base-class itemView, which super(rootView) sets; the click listener
         * attached at bind time goes through the base-class field.
         */
        private View itemView;
    }

    public NewsListAdapter(Context context, List<OTNewsContent> news, OnTrackClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty ArrayList, so the adapter shows zero rows instead of
        // failing in getItemCount or get.
        this.newsList = news == null ? new ArrayList<OTNewsContent>() : news;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0, so exactly one row at the top uses the top layout;
        // position 3, for example, maps to type 1.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        switch (viewType) {
            case 0:
                rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_newscellview_top, parent, false);
                break;
            case 1:
                rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_newscellview, parent, false);
                break;
            default:
                rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_newscellview, parent, false);
                break;
        }
        // Both layouts must define the newsimage, newstitle and newsdate ids; the holder stores
        // whatever findViewById returns.
        ImageView newsImage = (ImageView) rootView.findViewById(R.id.newsimage);
        TextView newsTitle = (TextView) rootView.findViewById(R.id.newstitle);
        TextView newsDate = (TextView) rootView.findViewById(R.id.newsdate);

        NewsViewHolder holder = new NewsViewHolder(rootView, newsImage, newsTitle, newsDate);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderSuper, final int position) {
        NewsViewHolder holder = (NewsViewHolder) holderSuper;
        holder.news = newsList.get(position);
        ImageLoader.loadUrl(holder.newsImage, holder.news.image);
        holder.newsTitle.setText(holder.news.title);
        // Parses publishedAt and formats it back with the same pattern, so the shown text runs
        // only from year to minute; a value with trailing seconds such as ":30" still parses,
        // since parse stops once the pattern is matched, and is shown without them.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If parsing fails, the date keeps this current time, and the row shows the moment it was
        // bound.
        Date date = new Date();
        try {
            date = sdf.parse(holder.news.publishedAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String newsDate = dateFormat.format(date);
        holder.newsDate.setText(newsDate);

        // The captured position is the one at bind time, so if items shift without a rebind, the
        // listener receives the old index.
        holderSuper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackClick(position);
            }
        });
    }
}
