/*
 * Plays the video at the url extra and sizes the player for the current orientation. Switching
 * orientation through the back button or the player's page-type callback first saves the playback
 * position in the static currentPosition. init resumes from that saved value when it is 0 or more,
 * otherwise from the position extra, otherwise from 0. finish returns the current position as the
 * result and resets the saved value to -1, so the next launch starts from its intent. Pause and
 * resume are passed on to MediaHelp.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.videoplayer.MediaHelp;
import com.fenvivex.view.videoplayer.VideoMediaController;
import com.fenvivex.view.videoplayer.VideoSuperPlayer;

public class FullVideoActivity extends BaseActivity {
    public static final String REQUEST_POSITION_KEY = "position";
    public static final String REQUEST_URL_KEY = "url";
    public static final String REQUEST_DURATION_KEY = "duration";
    VideoSuperPlayer mVideo;
    private long duration;
    private String url;
    /**
     * Static, so the value outlives this instance; -1 means no saved position.
     */
    static int currentPosition = -1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_full_screen_play;
    }

    @Override
    protected void onWidgetClick(View v) {
    }

    @Override
    protected String getTitleText() {
        return "视频播放";
    }

    @Override
    protected boolean belowTitleView() {
        return false;
    }

    @Override
    protected void onBack() {
        // In landscape, back only returns to portrait and keeps the position; the screen closes
        // only from portrait.
        if (getOrientation().equals(Orientation.LANDSCAPE)) {
            currentPosition = mVideo.getCurrentPosition();
            setOrientation(Orientation.PORTRAIT, false);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The caller receives the playback position at close under REQUEST_POSITION_KEY.
        intent.putExtra(REQUEST_POSITION_KEY, mVideo.getCurrentPosition());
        setResult(RESULT_OK, intent);
        currentPosition = -1;
        super.finish();
    }

    @Override
    protected void init() {
        mVideo = (VideoSuperPlayer) findViewById(R.id.video);
        int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getExtras().getString(REQUEST_URL_KEY);
            duration = intent.getExtras().getLong(REQUEST_DURATION_KEY);
            
            // A position saved before an orientation switch takes priority over the one in the
            // intent.
            if (currentPosition < 0) {
                currentPosition  = intent.getExtras().getInt(REQUEST_POSITION_KEY);
            }
        }
        // Falls back to the start when nothing set a position, for example when there is no
        // intent.
        if (currentPosition < 0) {
            currentPosition = 0;
        }

        if (getOrientation().equals(Orientation.LANDSCAPE)) {
            // Landscape: the height minus a 48dp bar, at 4:3 and centred; with a 1920x1080 screen
            // and 48dp = 144px, the player is 1248x936 with leftMargin (1920 - 1248) / 2 = 336.
            RelativeLayout.LayoutParams videoViewVp = new RelativeLayout.LayoutParams((height - DisplayUtil.dpToPx(48)) * 4 / 3, height - DisplayUtil.dpToPx(48));
            videoViewVp.leftMargin = (width - (height - DisplayUtil.dpToPx(48)) * 4 / 3) / 2;
            mVideo.setSuperVideoViewParams(videoViewVp);
            mVideo.alwaysShowControler(false);
            mVideo.setPageType(VideoMediaController.PageType.EXPAND);
        } else {
            // Portrait: full width at 3:4, where width / 4 is truncated first; a width of 1080
            // gives a height of 810, and with a height of 1920 the topMargin is (1920 - 810 - 144)
            // / 2 - 72 = 411.
            RelativeLayout.LayoutParams videoViewVp = new RelativeLayout.LayoutParams(width, width / 4 * 3);
            videoViewVp.topMargin = (height - width / 4 * 3 - DisplayUtil.dpToPx(48)) / 2 - DisplayUtil.dpToPx(24);
            mVideo.setSuperVideoViewParams(videoViewVp);
            mVideo.alwaysShowControler(true);
            mVideo.setPageType(VideoMediaController.PageType.SHRINK);
        }

        // 设置简单的回调处理
        mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
            }

            @Override
            public void onSwitchPageType() {
                if (getOrientation().equals(Orientation.LANDSCAPE)) {
                    currentPosition = mVideo.getCurrentPosition();
                    setOrientation(Orientation.PORTRAIT, false);
                } else {
                    currentPosition = mVideo.getCurrentPosition();
                    setOrientation(Orientation.LANDSCAPE, true);
                }
            }

            @Override
            public void onPlayFinish() {

            }

            @Override
            public void onStartPlay(int position) {

            }
        });

        // Starts playback at currentPosition, which the steps above have already resolved.
        mVideo.loadAndPlay(MediaHelp.getInstance(), url, currentPosition, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaHelp.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaHelp.resume();
    }

}
