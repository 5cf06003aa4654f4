/*
 * Turns a video ID from the launch intent into a full LiveVideoInfo, then opens LiveDetailActivity
 * and finishes, showing a loading or retry state in the meantime. onCreate parses the intent and
 * finishes if the ID is empty, then starts a background LiveInfoTask. The task fetches the video
 * details, the owning channel and the channel's donate info in that order. It reports back through
 * a Handler: message 0 shows the retry layout, and message 1 starts the detail screen with the
 * built info. The refresh button runs the same task again.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi2;
import com.dravelor.recorder.screen.recorder.main.videos.live.channel.DonateApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.YoutubeVideoInfo;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class LiveDetailActivity2 extends BaseActivity {

    private String videoId;
    /**
     * True is also the intent default, so a caller that leaves out "isLiving" is treated as live.
     */
    private boolean isLiving = true;
    private String liveChatId;
    /**
     * Defaults to 200 when the extra is missing and is copied into the channel's status field.
     */
    private int userIdentity;
    private View loadingView;
    private View retryLayout;
    private View refreshView;
    private Handler messageHandler;
    private LiveVideoInfo liveInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("ldv2", "onCreate");
        try {
            parseIntent();
        } catch (VideoIdException e) {
            Logger.log("ldv2", "parse error" + e.getMessage());
            finish();
            return;
        }
        setContentView(R.id.end_padder);
        bindViews();
        // Bound to the looper of the thread running onCreate, so handleMessage can touch views
        // even though the results come from a worker thread.
        messageHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    Logger.log("ldv2", "error");
                    loadingView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }else if(msg.what == 1) {
                    Logger.log("ldv2", "success");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("liveInfo", liveInfo);
                    // The detail screen gets the liveInfo that the worker stored just before it
                    // sent message 1.
                    LiveDetailActivity.start(LiveDetailActivity2.this, bundle);
                    finish();
                }
            }
        };
        loadLiveInfo();
    }

    private void bindViews() {
        loadingView = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.live_loading);
        retryLayout = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.live_retry_layout);
        refreshView = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLiveInfo();
            }
        });
    }

    /**
     * Switches back to the loading state before the thread starts, so a retry hides the retry
     * layout until the next result comes in.
     */
    private void loadLiveInfo(){
        loadingView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        new Thread(new LiveInfoTask()).start();
    }

    private void sendResult(int result){
        if(messageHandler != null) {
            messageHandler.sendEmptyMessage(result);
        }
    }

    @Override
    public String getActivityAlias() {
        return "live-route";
    }

    private void parseIntent() throws VideoIdException{
        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");
        if(TextUtils.isEmpty(videoId)) {
            throw new VideoIdException("video Id is empty");
        }
        isLiving = intent.getBooleanExtra("isLiving", true);
        liveChatId = intent.getStringExtra("liveChatId");
        userIdentity = intent.getIntExtra("userIdentity", 200);
    }

    private class LiveInfoTask implements Runnable {

        @Override
        public void run() {
            Logger.log("ldv2", "LiveVideoInfoGenerateTask start");
            // Fields known from the intent are filled first; the network lookups fill the rest.
            LiveVideoInfo info = new LiveVideoInfo();
            info.source = 1;
            info.type = 0;
            info.videoId = videoId;
            info.isLive = isLiving;
            info.liveChatId = liveChatId;

            YoutubeVideoInfo youtubeVideoInfo = YoutubeApi2.getVideoInfo(videoId);
            // Each step stops with result 0 if a piece is missing (no video info, no channelId or
            // no channel info); liveInfo stays unchanged and the retry layout appears.
            if(youtubeVideoInfo == null) {
                sendResult(0);
                return;
            }
            Logger.log("ldv2", "get youtubeVideoInfo success");
            info.title = youtubeVideoInfo.title;
            info.thumbnailUrl = youtubeVideoInfo.thumbnailUrl;

            String channelId = youtubeVideoInfo.channelId;
            if(channelId == null) {
                sendResult(0);
                return;
            }
            YoutubeApi2.YoutubeChannelInfo channelInfo = YoutubeApi2.getChannel(channelId);
            if(channelInfo == null) {
                sendResult(0);
                return;
            }
            Logger.log("ldv2", "get channelInfo success");
            LiveChannelInfo liveChannelInfo = new LiveChannelInfo();
            liveChannelInfo.channelId = channelInfo.channelId;
            liveChannelInfo.name = channelInfo.channelName;
            liveChannelInfo.avatarUrl = channelInfo.avatarUrl;
            liveChannelInfo.description = channelInfo.description;
            liveChannelInfo.viewCount = channelInfo.viewCount;
            liveChannelInfo.subscriberCount = channelInfo.subscriberCount;
            liveChannelInfo.status = userIdentity;
            // 获取 donate 地址
            liveChannelInfo.donateInfo = DonateApi.getDonateInfo(channelId);
            info.channel = liveChannelInfo;
            // liveInfo is set only after the whole object is built, and message 1 then tells the
            // main thread to read it.
            liveInfo = info;
            sendResult(1);
        }
    }

    /**
     * Checked exception that parseIntent throws for an empty videoId; onCreate catches it and
     * finishes.
     */
    private static class VideoIdException extends Exception {
        VideoIdException(String msg) {
            super(msg);
        }
    }
}
