/*
 * Shows a list of Speak items as rows with a play icon and a title, and marks three kinds of row:
 * the active speak gets a tinted icon, the one being downloaded gets a spinner in place of the
 * icon, and the playing one gets a bold title, a stop icon and a progress sweep. The owning screen
 * pushes state in through the setters, and onBindViewHolder reads that state together with the
 * app-wide playing id on every bind. Taps on a row or on its more button go back out through the
 * two listeners, along with the row's Speak.
 */
package com.calranor.callerhandling.activites.opening_hours.closed_speak;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.api.Speak;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OpeningHoursSpeakAdapter extends RecyclerView.Adapter<OpeningHoursSpeakAdapter.ViewHolder> {

    private List<Speak> mItems = new ArrayList<>();
    private RecyclerClickListener clickListener;
    private RecyclerMoreClickListener mMoreClickListener;
    private Context mContext;
    private String activeSpeakId = "";
    private String downloadingId = "";
    /**
     * Only one playing animation is tracked at a time; a new bind of the playing row cancels the
     * previous one.
     */
    private ObjectAnimator progressBarAnimation;

    /**
     * Duration in milliseconds for the next playing sweep. It is read only when the playing row is
     * bound, so it must be set before that bind.
     */
    private int currentlyPlayingDuration;

    private Typeface normalFont;
    private Typeface boldFont;

    public OpeningHoursSpeakAdapter(Context context, RecyclerMoreClickListener moreButtonClickListener, RecyclerClickListener clickListener) {

        this.mContext = context;
        this.mMoreClickListener = moreButtonClickListener;
        this.clickListener = clickListener;

        normalFont = TypefaceUtils.getRegularFont(context);
        boldFont = TypefaceUtils.getExtraBoldFont(context);
    }

    public void setActiveSpeak(String speakId) {
        this.activeSpeakId = speakId;
        notifyDataSetChanged();
    }

    public void setItems(List<Speak> items) {
        // Clearing and then copying means the adapter keeps its own list. The context is cast to
        // OpeningHoursSpeakActivity here, so the adapter must be built with that activity. The
        // activity is told whether any speaks exist, and null and an empty list are treated alike.
        mItems.clear();

        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            ((OpeningHoursSpeakActivity) mContext).showSpeaks(true);
        } else {
            ((OpeningHoursSpeakActivity) mContext).showSpeaks(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setActiveSpeak, this does not redraw, so the spinner appears only after the next bind
     * of that row.
     */
    public void setDownloadingId(String downloadingId) {
        this.downloadingId = downloadingId;
    }


    public void setCurrentlyPlayingDuration(int currentlyPlayingDuration) {
        this.currentlyPlayingDuration = currentlyPlayingDuration;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opening_hours_speak_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final Speak item = mItems.get(position);

        // Every bind first resets the icon, tint, visibility and font, because the holder may be
        // recycled from a row in another state. The checks below then override these defaults in
        // order, so a row that is both active and playing ends up with the stop icon and no tint.
        holder.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_vector_play));
        holder.mImage.setColorFilter(null);

        String currentlyPlayingId = BaseApplication.getCurrentlyPlayingId();


        holder.mImage.setVisibility(View.VISIBLE);
        holder.progressBarLoading.setVisibility(View.INVISIBLE);
        holder.mTitle.setTypeface(normalFont);


        if (item.speakId.equalsIgnoreCase(activeSpeakId)) {
            holder.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_vector_active));
            holder.mImage.setColorFilter(ContextCompat.getColor(mContext,R.color.open_hours_active));
        }

        if (item.speakId.equalsIgnoreCase(downloadingId)) {
            holder.progressBarLoading.setVisibility(View.VISIBLE);
            holder.mImage.setVisibility(View.INVISIBLE);
        }

        // With nothing playing, any existing animator is cancelled and this row's bar is reset to
        // 0. If no animator was ever made, the bar is left as it was.
        if (currentlyPlayingId.equals("")) {
            if (progressBarAnimation != null) {
                progressBarAnimation.cancel();
                holder.progressBarPlaying.setProgress(0);
            }
        } else if (item.speakId.equalsIgnoreCase(currentlyPlayingId)) {
            holder.mTitle.setTypeface(boldFont);
            holder.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_vector_stop));
            holder.mImage.setColorFilter(null);

            if (progressBarAnimation != null) {
                progressBarAnimation.cancel();
            }
            // Any rebind of the playing row, including the one from setActiveSpeak, cancels the
            // old sweep and starts a new one from 0 to 360. With a duration of 5000 the bar climbs
            // about 72 per second.
            progressBarAnimation = ObjectAnimator.ofInt(holder.progressBarPlaying, "progress", 0, 360);
            progressBarAnimation.setDuration(currentlyPlayingDuration);
            progressBarAnimation.start();

        } else {
            // A recycled holder may still be the animator's target from when it showed the playing
            // row, so its sweep is stopped before the bar is cleared.
            if (progressBarAnimation != null && progressBarAnimation.getTarget() == holder.progressBarPlaying) {
                progressBarAnimation.cancel();
            }
            holder.progressBarPlaying.setProgress(0);
        }

        holder.mTitle.setText(item.speakName);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.img)
        CircleImageView mImage;

        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.more_button)
        ImageView moreButton;

        @BindView(R.id.progressBarLoading)
        ProgressBar progressBarLoading;

        @BindView(R.id.progressBarPlaying)
        android.widget.ProgressBar progressBarPlaying;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
            view.setOnClickListener(this);

            if (moreButton != null) {
                moreButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.more_button) {
                // The item is fetched by the holder's layout position at tap time, so it matches
                // what the row currently shows.
                mMoreClickListener.recyclerMoreViewListClicked(v, this.getLayoutPosition(), mItems.get(this.getLayoutPosition()));
            } else {
                clickListener.recyclerViewListClicked(v, this.getLayoutPosition(), mItems.get(this.getLayoutPosition()));
            }
        }
    }

}
