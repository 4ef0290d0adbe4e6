/*
 * Shows each entry of an insertion-ordered string map as a card. The key is sent to the feature
 * service to fetch an article and is also formatted as the card's date, and the value becomes the
 * description. Text is set during binding, while the image arrives later from the article fetch
 * and goes through ImageLoader only if the holder still carries the same entry. Taps report the
 * bound position to the OnTrackClickListener, and detaching a card clears its Glide load.
 */
package com.renveren.ototoy.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.Article;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = ArticleAdapter.class.getSimpleName();
    private Context context;

    private LayoutInflater inflater;
    /**
     * The map's iteration order defines adapter positions, so the Nth entry is the card at
     * position N.
     */
    public LinkedHashMap<String, String> items;
    private int lastPosition = 0;
    private OnTrackClickListener clickListener;

    public ArticleAdapter(Context context, LinkedHashMap<String,String> items, OnTrackClickListener clickListener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null map becomes an empty one, so binding and counting never dereference null and the
        // list simply shows no cards.
        this.items = items != null?items:new LinkedHashMap<String, String>();
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_articlecardview, parent, false);

        ImageView image = (ImageView)layoutView.findViewById(R.id.articleimage);
        TextView desc = (TextView)layoutView.findViewById(R.id.articledesc);
        TextView date = (TextView)layoutView.findViewById(R.id.articledate);

        return new ArticleViewHolder(layoutView, image, desc, date);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ArticleViewHolder articleHolder = (ArticleViewHolder)holder;
        int count = 0;
        // The map has no index access, so walk it up to the bound position
        for (final Map.Entry<String,String> entry : items.entrySet()) {
            // The post-increment compares before counting up, so position 0 matches the first
            // entry and position 2 the third.
            if (count++ == position) {
                articleHolder.entry = entry;
                Observable<Article> call = ApiClients.getFeatureService().getArticle(articleHolder.entry.getKey());
                // The article is fetched on a new thread and delivered on the main thread, because
                // onNext touches the image view. Only the image depends on this fetch; the text
                // fields are filled at once below. A holder bound to another article since then
                // keeps its image.
                call
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Article>() {
                            @Override
                            public void onNext(Article article) {
                                // Compared by reference: the holder's entry is replaced on every
                                // rebind, so only the entry object captured for this fetch passes.
                                if (articleHolder.entry == entry) ImageLoader.loadExternalUrl(articleHolder.image, article.imageUrl);
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
                articleHolder.description.setText(articleHolder.entry.getValue());
                // The same key that identifies the article is also the source of the shown date.
                articleHolder.date.setText(MediaUtils.formatDate(articleHolder.entry.getKey()));
                break;
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the holder is bound, so it reports that position
                // even if the list has changed since.
                clickListener.onTrackClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ArticleViewHolder vh = (ArticleViewHolder) holder;
        // Clearing the Glide target on detach cancels any pending image load into this view and
        // frees its resource before the holder is reused.
        Glide.with(OTOTOYApplication.getContext()).clear(vh.image);
    }

    public static final class ArticleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind and read by the asynchronous image callback to tell whether the holder
         * still shows the article it fetched.
         */
        Map.Entry<String,String> entry;
        ImageView image;
        TextView description;
        TextView date;

        private ArticleViewHolder(final View itemView) {
            super(itemView);
        }

        public ArticleViewHolder(View itemView, ImageView image, TextView description, TextView date) {
            this(itemView);
            this.image = image;
            this.description = description;
            this.date = date;
            // Holders start with no image, and the date's background is removed; setBackground
            // only exists from API 16, so older devices use setBackgroundDrawable.
            this.image.setImageDrawable(null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.date.setBackgroundDrawable(null);
            } else {
                this.date.setBackground(null);
            }

        }
    }
}
