/*
 * create() inflates the feed item layout without attaching it, so the RecyclerView can add it
 * itself. bind() fills the title, loads the cover with ImageLoader and sets a click that opens the
 * video's watch page through an ACTION_VIEW intent. The setters return the holder so calls can be
 * chained.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveVideoInfo;

import unnamed.ImageLoader;

/**
 * A channel's live in a list: its cover and title (marked while on air); a tap opens it on YouTube.
 */
public class ChannelVideoViewHolder extends RecyclerView.ViewHolder {
    private final ImageView cover;
    private final TextView title;

    private ChannelVideoViewHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.video_feed_image);
        title = itemView.findViewById(R.id.video_feed_name);
    }

    public static ChannelVideoViewHolder create(ViewGroup parent) {
        return new ChannelVideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.durec_video_feed_item_layout, parent, false));
    }

    public ChannelVideoViewHolder setShowDivider(boolean show) {
        return this;
    }

    public ChannelVideoViewHolder setTopOffset(int offset) {
        // Only the top padding changes; the other three keep their current values.
        itemView.setPadding(itemView.getPaddingLeft(), offset, itemView.getPaddingRight(), itemView.getPaddingBottom());
        return this;
    }

    public void bind(LiveVideoInfo video, int position) {
        // A live video's title gets a filled circle and a space in front, for example "● News"
        // while on air.
        title.setText(video.isLive ? "\u25CF " + video.title : video.title);
        ImageLoader.with(itemView.getContext()).load(video.thumbnailUrl).into(cover);
        // The click lambda captures this video, so each bind replaces the previous row's target.
        itemView.setOnClickListener(v -> v.getContext().startActivity(new android.content.Intent(
                android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://www.youtube.com/watch?v=" + video.videoId))));
    }
}
