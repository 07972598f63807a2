/*
 * Records a short video as a series of press-and-hold segments, with the camera preview shown in a
 * surface, capped at 30 seconds in total and needing at least 3 seconds before it can be passed
 * on. Pressing the record button starts a MediaRecorder writing a new timestamped MP4 file, plus a
 * CountDownTimer whose ticks widen the newest bar in a progress strip. Releasing the button,
 * losing window focus, pausing or reaching the cap stops the recording and stores the segment's
 * path and length in a list. The fields now and old hold the current segment's milliseconds and
 * the kept total, and every stop, delete and tick reads or adjusts them. The camera is opened in
 * onStart or onResume, its preview starts once the surface exists, and it is released on pause,
 * surface loss, back and destroy.
 */
package com.fenvivex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Path;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.network.enumtype.PetboMethod;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.video.DeviceModel;
import com.fenvivex.video.VideoBean2;
import com.fenvivex.video.VideoListHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoShotActivity extends BaseActivity implements SurfaceHolder.Callback{

    /**
     * Bundle key read in init; the value is cast to PetboMethod, so the caller must store that
     * type under it.
     */
    public static final String         REQUEST_PETBO_METHOD_KEY                = "petboMethod";

    /**
     * Bundle key read in init and cast to PetboType.
     */
    public static final String         REQUEST_PETBO_TYPE_KEY                  = "petboType";

    /**
     * Bundle key read in init and cast to Long.
     */
    public static final String         REQUEST_PET_ID_KEY                      = "petId";

    private MediaRecorder mMediaRecorder;
    /**
     * When this rate is not supported, initCameraParameters falls back to the highest supported
     * rate below it.
     */
    public static final int MAX_FRAME_RATE = 35; //最高帧率(FPS)
    /**
     * Starting value of mFrameRate, kept when no supported rate is at or below the maximum.
     */
    public static final int MIN_FRAME_RATE= 20;  //最低帧率(FPS)
    /**
     * Seconds position of the minimum-length marker; the 3000 ms checks elsewhere use the same 3
     * second threshold as literals.
     */
    public static final int VIDEO_TIME  = 3;
    public static final int VIDEO_TIME_END = 30;
    private SurfaceView surfaceView;
    private SurfaceHolder mHolder;
    private ImageButton startImageButton;
    ImageView                enterImageView;
    ImageView                deleteImageView;
    ImageView                switchCamera;
    ImageView video_new_img_time_start;
    private ImageView video_img_time_atlast;
    TimeCount timeCount;
    Handler handler = new Handler();
    /**
     * Milliseconds recorded in the current segment; each timer tick sets it and stopRecord stores
     * it as the segment's duration.
     */
    private long now;
    /**
     * Total milliseconds of all kept segments; a new segment's timer runs for 30000 minus this, so
     * recording ends when the sum reaches 30 seconds.
     */
    long old;
    private int total;
    /**
     * Set when the timer finishes at the 30 second cap; while it is set, pressing record starts no
     * new segment, and deleting a segment clears it.
     */
    boolean  finishRecorded = false;
    boolean  isRecording = false;
    ImageView flashLightImageView;
    PetboMethod              petboMethod;
    PetboType                petboType;
    long petId;
    /**
     * 1 while the back-facing camera is open, 0 for the front one; stored with each segment and
     * used to allow the flashlight only on the back camera.
     */
    int cameraPosition = 1;
    private SharedPreferences  mPreferences;
    protected List<Camera.Size> mSupportedPreviewSizes;
    /**
     * Preview frame rate chosen by initCameraParameters; the recorder takes its rate from the 480p
     * profile instead.
     */
    protected int mFrameRate = MIN_FRAME_RATE;
    private View blankView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.real_time_shooting_activity;
    }

    @Override
    protected void init() {
        petboMethod = (PetboMethod)getBindle().get(REQUEST_PETBO_METHOD_KEY);
        petboType = (PetboType)getBindle().get(REQUEST_PETBO_TYPE_KEY);
        // The value is cast to Long and unboxed into a long, so a missing pet id makes init throw.
        petId = (Long) getBindle().get(REQUEST_PET_ID_KEY);
        // Screen width in pixels; the progress strip maps it to 30 seconds, so each second is
        // width / 30 pixels by integer division (1080 gives 36).
        width = getWindowManager().getDefaultDisplay().getWidth();
        // Starts the blinking of the start marker at once; the runnable reposts itself every 500
        // ms until onDestroy removes it.
        handler.postDelayed(runnable, 0);
        even = 0;
        old = 0;

        // Segment files are written here; mkdir creates only the last folder level.
        File file = new File(Ppath);
        if(!file.exists()){
            file.mkdir();
        }
        list = new ArrayList<VideoBean2>();
        parent_bean = new VideoListHolder();
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setWidgetClick();

        // Places the minimum-length marker at the 3 second point, e.g. 36 * 3 = 108 px on a 1080
        // px screen.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_img_time_atlast.getLayoutParams();
        lp.leftMargin = width / 30 * VIDEO_TIME;
        video_img_time_atlast.setLayoutParams(lp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // Worked example: a 1080x1920 screen at 3 px per dp gives (1920 - 810 - 603) / 2 = 253 px
        // of top margin, and the same negative bottom margin shifts the surface up to match.
        int margin = (getWindowManager().getDefaultDisplay().getHeight() - width*3/4 - DisplayUtil.dpToPx(201.0F))/2;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = -margin;
        // A 4:3 portrait height that matches the 640x480 preview turned by 90 degrees.
        layoutParams.height = width * 4 / 3;
        layoutParams.width = width;
        surfaceView.setLayoutParams(layoutParams);
        // The blank view gets the same height as the surface's top margin.
        android.widget.LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) blankView.getLayoutParams();
        layoutParams2.height = margin;
        layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        blankView.setLayoutParams(layoutParams2);
        linear_broken_bar = (LinearLayout) findViewById(R.id.linear_black_point);
    }

    @Override
    protected void onStart() {
        super.onStart();

       // getCamera swallows failures and returns null, so every use below is null-checked;
       // initCameraParameters only acts once setStartPreview has fetched mParameters.
       mCamera = getCamera();
        if (mCamera != null) {
            // Rotates the preview 90 degrees for the portrait layout.
            mCamera.setDisplayOrientation(90);
            mCamera.lock();//摄影头驱动始化
            initCameraParameters();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the timer before stopping so no tick runs after the segment is closed, then
        // frees the camera; onResume reopens it.
        if(timeCount != null){
            timeCount.cancel();
            timeCount = null;
        }
        if(isRecording){
            stopRecord();
        }
        releaseCamera();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only if onPause released the camera; when onStart has just opened one, this is
        // skipped and surfaceCreated starts the preview.
        if (mCamera == null) {
            mCamera = getCamera();
            if (mCamera != null) {
                mCamera.setDisplayOrientation(90);
                mCamera.lock();
                // Starts the preview here as well, since surfaceCreated only fires when a new
                // surface is made.
                setStartPreview(mHolder);
            }
        }
    }

    /**
     * Empty and without the super call, so no view or activity state is saved or restored across
     * recreation.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to a dialog or system panel, ends the segment just like
        // lifting the finger.
        if(!hasFocus){
            if(timeCount != null){
                timeCount.cancel();
                timeCount = null;
            }
            if(isRecording){
                stopRecord();
            }
        }
    }

    private void setWidgetClick() {
        flashLightImageView = addTitleImageFunction(R.drawable.icon_flashing_lights_normal, new OnTitleWidgetClickCallback() {

            @Override
            public void onClick(View view, int loginType) {
                // The torch toggles only on the back camera; other flash modes such as null or
                // auto are left alone, so a press changes nothing unless the mode is already torch
                // or off.
                if(cameraPosition != 0){
                    if(mParameters != null){
                        if(mParameters.getFlashMode()!= null && mParameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){
                            mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                            flashLightImageView.setImageResource(R.drawable.img_video_new_flashlight_close);
                        }else if(mParameters.getFlashMode()!= null && mParameters.getFlashMode().equals(Parameters.FLASH_MODE_OFF)){
                            mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                            flashLightImageView.setImageResource(R.drawable.img_video_new_flashlight_open);
                        }
                        if(mCamera != null){
                            // Parameter edits are local until they are pushed to the open camera
                            // here.
                            mCamera.setParameters(mParameters);
                        }
                    }
                }
            }
        });

        switchCamera = addTitleImageFunction(R.drawable.icon_tack_picture_normal, new OnTitleWidgetClickCallback() {

            @Override
            public void onClick(View view, int loginType) {
                switchCamera();
            }
        });

        // Hold to record: ACTION_DOWN opens a segment and its timer, and ACTION_UP or
        // ACTION_CANCEL closes them.
        startImageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.info(tag, "开始录制按钮onTouch响应");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.info(tag, "开始录制按钮ACTION_DOWN响应");
                        // If the delete button had marked the last bar green, that bar goes back
                        // to blue before recording continues.
                        if(isOnclick){
                            ((ImageView) linear_seekbar
                                    .getChildAt(linear_seekbar
                                            .getChildCount() - 1))
                                    .setBackgroundColor(getResources()
                                            .getColor(R.color.pet_blue));
                        }
                        // Resets the delete button's two-press cycle, so its next press only marks
                        // the last segment.
                        even = 1;
                        // Camera switching stays hidden while any segment exists; stopRecord and
                        // the delete paths show it again only when the list is empty.
                        switchCamera.setVisibility(View.GONE);
                        if(!finishRecorded){
                            // Adds the new 1 dp bar before recording starts, so onTick has a bar
                            // to widen.
                            updateShottingProgressBar();
                            startRecord();
                        }else{
                            showToast("已经达到视频长度上限");
                        }
                        // The timer covers only what is left of the 30 seconds and ticks every 50
                        // ms; with old at 12000 it runs 18000 ms.
                        timeCount = new TimeCount(30000L - old, 50);
                        timeCount.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Logger.info(tag, "开始录制按钮ACTION_UP响应");
                        if(timeCount != null){
                            timeCount.cancel();
                            timeCount = null;
                        }
                        if(isRecording){
                            stopRecord();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        // Delete takes two presses: when even is odd the last bar is marked green, and when even
        // is even the last segment is removed; even is incremented after each press. After a
        // recording even is 1, so the first press marks and the second deletes.
        deleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isOnclick = false;

                if(even % 2 == 0){
                    if(linear_seekbar.getChildCount() >= 1){
                        // Removing any segment frees time under the cap, so recording may resume.
                        if(finishRecorded){
                            linear_seekbar.removeViewAt(linear_seekbar.getChildCount() - 1);
                            finishRecorded = false;
                        }else{
                            linear_seekbar.removeViewAt(linear_seekbar.getChildCount() - 1);
                        }
                    }
                    if(!finishRecorded){
                        if(linear_broken_bar.getChildCount()>=1){
                            linear_broken_bar.removeViewAt(linear_broken_bar.getChildCount() - 1);
                        }
                    }

                    if(list.size() > 0){
                        for(int i = 0; i < list.size();i++){
                            // Each pass targets the last entry, which is the one being removed.
                            File file=new File(list.get(list.size() -1).getPath());
                            if(file.exists()){
                                file.delete();
                            }
                        }

                        //片段减少时获取上一快的毫米数
                        old = old - list.get(list.size( ) -1).getDuration();
                        list.remove(list.size() - 1);
                        // The removed segment's duration has already been taken off the total;
                        // 7000 minus a 4500 ms segment gives 2500, so isMeet turns false and
                        // confirm hides.
                        if(old < 3000L){
                            isMeet = false;
                        }else{
                            isMeet = true;
                        }

                        if(old >= 3000L){
                            enterImageView.setVisibility(View.VISIBLE);
                        }else{
                            enterImageView.setVisibility(View.GONE);
                        }

                        // With no segments left, delete hides and camera switching returns.
                        if(list.size() > 0){
                            deleteImageView.setVisibility(View.VISIBLE);
                        }else{
                            deleteImageView.setVisibility(View.GONE);

                            switchCamera.setVisibility(View.VISIBLE);

                        }
                    }
                }else{
                    // Marking pass: the last bar turns green and isOnclick records that, so the
                    // next press removes the segment.
                    if(linear_seekbar.getChildCount() >= 1){
                        isOnclick = true;
                        ((ImageView )linear_seekbar.getChildAt(linear_seekbar.getChildCount() -1)).setBackgroundColor(getResources().getColor(R.color.pet_green));
                    }
                }
                even ++;
            }
        });

        enterImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires at least 3 seconds of kept segments; the paths go to the publish screen
                // in recording order together with the list, and this screen then closes.
                if(isMeet){
                    int size = list.size();
                    String[] pics = new String[size];
                    for(int i = 0; i < size; i++){
                        pics[i] = list.get(i).getPath();
                    }
                    AppHelper.showPublishPetBlogActivity(VideoShotActivity.this, pics,list, petboType, petboMethod, petId);
                    finish();
                }else{
                    Toast.makeText(VideoShotActivity.this, "视频最少必须录制3秒以上", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onWidgetClick(View v) {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onBack() {
        // With segments on disk, asks for confirmation; the right-hand action deletes every
        // segment file and finishes, and the left-hand one leaves everything as it is.
        if(list.size() > 0){
            showSelectorDialog("确定放弃该视频？",new SelectorCallback() {
                @Override
                public void onClickRightFunction() {
                    deleteAll();
                    finish();
                }
                @Override
                public void onClickLeftFunction() {
                }
            }, "取消", "确定");
        }else{
            // Nothing recorded: the camera is released right away before finishing.
            releaseCamera();
            finish();
        }
    }

    /**
     * Deletes each segment's file but leaves the list entries in place; here it is called only
     * just before finish.
     */
    final void deleteAll(){
        for (int i = 0; i < list.size(); i++) {
            File file=new File(list.get(i).getPath());
            if(file.exists()){
                file.delete();
            }
        }
    }

    @Override
    protected String getTitleText() {
        return "实时录制";
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) { }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview can attach only once the surface exists; surfaceDestroyed below releases the
        // camera in turn.
        setStartPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Fetches fresh parameters from the open camera, applies the recording settings, then binds
     * the preview to the holder and starts it; an IOException from binding is swallowed, leaving
     * no preview.
     */
    private void setStartPreview(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mParameters = mCamera.getParameters();
                mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
                initCameraParameters();
                mCamera.setParameters(mParameters);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Frame rate example: [15, 24, 30] lacks 35, so the sorted list is scanned from the top and 30
     * is chosen; with [60] nothing is at or below 35, and mFrameRate keeps its value.
     */
    private void initCameraParameters() {
        if (mParameters != null) {
            List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                if (frameRates.contains(MAX_FRAME_RATE)) {
                    mFrameRate = MAX_FRAME_RATE;
                } else {
                    Collections.sort(frameRates);
                    for(int i = frameRates.size() - 1; i >= 0; i--) {
                        if (frameRates.get(i) <= MAX_FRAME_RATE) {
                            mFrameRate = frameRates.get(i);
                            break;
                        }
                    }
                }
            }

            mParameters.setPreviewFrameRate(mFrameRate);
            // Fixed 640x480 NV21 preview, matching the recorder's video size and the 4:3 surface.
            mParameters.setPreviewSize(640, 480);
            mParameters.setPreviewFormat(ImageFormat.NV21);
            String focusMode = getAutoFocusMode();
            if (focusMode != null) {
                mParameters.setFocusMode(focusMode);
            }
            if (isSupported(mParameters.getSupportedWhiteBalance(), Parameters.WHITE_BALANCE_AUTO)) {
                mParameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
            }

            // Vendor parameter keys, set only when the camera reports that it supports
            // stabilization.
            if("true".equals(mParameters.get("video-stabilization-supported"))) {
                mParameters.set("video-stabilization", "true");
            }

            // The cam_mode keys are set on every model except the three listed.
            if (!DeviceModel.isModelContainingAny("GT-N7100", "GT-I9308", "GT-I9300")) {
                mParameters.set("cam_mode", 1);
                mParameters.set("cam-mode", 1);
            }
        }
    }

    /**
     * Preference order: continuous-picture only on the listed models, otherwise continuous-video,
     * then auto; null when none is supported, and the caller then leaves focus mode untouched.
     */
    private String getAutoFocusMode() {
        if (mParameters != null) {
            List<String> focusModes = mParameters.getSupportedFocusModes();
            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && isSupported(focusModes, Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (isSupported(focusModes, Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                return Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (isSupported(focusModes, Parameters.FOCUS_MODE_AUTO)) {
                return Parameters.FOCUS_MODE_AUTO;
            }
        }
        return null;
    }

    /**
     * Null-safe membership test: a missing list counts as unsupported.
     */
    private boolean isSupported(List<String> list, String key) {
        return list != null && list.contains(key);
    }

    /**
     * Each segment gets its own bar, and onTick widens only the last child.
     */
    final void updateShottingProgressBar(){
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(getResources().getColor(R.color.pet_blue));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        linear_seekbar.addView(imageView);
    }

    /**
     * Counts down what is left of the 30 seconds; ticks update now and the bar width, and the
     * finish marks the cap.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Sets the cap before stopping, so a later press no longer starts a segment.
            finishRecorded = true;
            if(isRecording){
                // The final segment's length is exactly the remaining time, e.g. 30000 - 12000 =
                // 18000.
                now = 30000L - old;
                stopRecord();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time of this segment: old 12000 with 15000 ms left gives 30000 - 15000 -
            // 12000 = 3000.
            now = 30000L - millisUntilFinished - old;
            // Enables confirm once the recording passes 3 seconds, counting the kept total or,
            // when nothing is kept yet, this segment alone.
            if((old > 0 && old > 3000L) || (old == 0 && now > 3000L)){
                enterImageView.setEnabled(true);
            }
            if(linear_seekbar.getChildCount()> 0){
                if(isRecording){
                    ImageView imageView = (ImageView) linear_seekbar.getChildAt(linear_seekbar.getChildCount() - 1);
                    LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // Bar width is seconds times pixels per second, plus 1; width 1080 and now
                    // 2500 give 2.5 * 36 + 1 = 91 px.
                    layoutParams.width = (int) ((((float) now/1000) * (width / 30))) + 1;
                    layoutParams.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    imageView.setLayoutParams(layoutParams);
                }
            }

            // A tick at the limit ends the segment. onFinish sets the cap flag and ends the segment.
            if(now >= 30000L){
                stopRecord();
            }
        }
    }

    /**
     * Blinks the start marker by flipping its visibility every 500 ms, rescheduling itself on each
     * run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(video_new_img_time_start.isShown()){
                video_new_img_time_start.setVisibility(View.GONE);
            }else{
                video_new_img_time_start.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(runnable, 500);
        }
    };
    /**
     * Output path of the segment being recorded, rebuilt by each startRecord.
     */
    private String vedioPath;
    /**
     * The segment being recorded; stopRecord appends it to list.
     */
    private VideoBean2 bean;
    private int           width;

    /**
     * Kept segments in recording order, each with its file path, duration and camera position.
     */
    ArrayList<VideoBean2> list;
    /**
     * True after the delete button has marked the last bar green.
     */
    boolean isOnclick = false;

    private VideoListHolder parent_bean;
    private String videoPath_merge;
    LinearLayout linear_seekbar;
    int even;                                        // 点击编辑按钮的次数
    /**
     * Strip of 1 dp dark markers, one per kept segment, placed at segment boundaries.
     */
    LinearLayout linear_broken_bar;
    private String Ppath=Path.getDiskCacheDirString("VideoCache");
    /**
     * True once kept segments total at least 3000 ms; it gates the confirm click.
     */
    boolean isMeet = false;

    final void startRecord() {
        bean = new VideoBean2();
        // No separator is added, so the timestamped name is appended to Ppath exactly as it
        // stands.
        vedioPath=Ppath+ System.currentTimeMillis() +".mp4";
        bean.setPath(vedioPath);
        try {
            // A recorder left from an earlier segment is reset for reuse; stopRecord normally
            // releases and nulls it, so usually a new one is made.
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        recodError();
                    }
                });

            } else {
                mMediaRecorder.reset();
            }
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can drive
            // it.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
            // MediaRecorder needs its sources set before the output format, and size, rates,
            // encoders and output file after it, then prepare before start; another order throws
            // IllegalStateException.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Only the profile's frame rate is used; size and bit rates are set directly.
            CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            mMediaRecorder.setVideoSize(640,480);
            mMediaRecorder.setAudioEncodingBitRate(44100);
            mMediaRecorder.setVideoEncodingBitRate(1*1024*1024);
            mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setOutputFile(vedioPath);

            // Orientation hint stored in the file so players rotate it: 90 for the back camera,
            // 270 for the front one.
            if(isBackCamera){
                mMediaRecorder.setOrientationHint(90);
            }else{
                mMediaRecorder.setOrientationHint(270);
            }
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds, so a failed start leaves the stop paths skipped.
            isRecording = true;
        } catch (final IllegalStateException e) {
            // Every failure is logged and ends in the error dialog, which finishes the activity.
            Logger.printStackTrace(e);
            recodError();
        } catch (final IOException e) {
            Logger.printStackTrace(e);
            recodError();
        } catch (final Exception e) {
            Logger.printStackTrace(e);
            recodError();
        }
    }

    private boolean isBackCamera = true;
    final void stopRecord() {
        // The segment is added even when it turns out too short; clearUselessData removes it again
        // below.
        if(bean != null){
            bean.setDuration((int)now);
            bean.setCameraPosition(cameraPosition);
            list.add(bean);
        }
        // Segments under 1 second are discarded; clearUselessData subtracts now from old first,
        // which cancels the addition below (old 5000, now 600 → 4400 → 5000).
        if(now < 1000){
            clearUselessData();
        }

        // The width of the newest bar sets the marker's offset so the marker sits at that bar's
        // end; after a discard this is the previous bar, so the marker clearUselessData removed is
        // put back in place.
        int padding;
        if(linear_seekbar.getChildCount () >= 1){
            padding = linear_seekbar.getChildAt(linear_seekbar.getChildCount() -1).getWidth ();
        }else{
            padding = 0;
        }
        addBrokenBar(padding);
        isRecording = false;
        old = now + old;
        if(old >= 3000L){
            isMeet = true;
        }
        if (mMediaRecorder != null) {// 停止录像
            try {
                // Listeners are cleared so no error callback fires during teardown; stop() throws
                // when too little data was captured, and the catch lets the UI updates below still
                // run.
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
            }
        }
        // Confirm and delete visibility follow the updated total and list.
        if(old >= 3000L){
            enterImageView.setVisibility(View.VISIBLE);
        }else{
            enterImageView.setVisibility(View.GONE);
        }
        if(list.size() > 0){
            deleteImageView.setVisibility(View.VISIBLE);
        }else{
            deleteImageView.setVisibility(View.GONE);
            switchCamera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the last bar, the last marker and the last list entry together with its file.
     */
    private void clearUselessData() {
        // Undoes the addition that stopRecord makes afterwards.
        old = old - now;
        if(linear_seekbar.getChildCount() >= 1){
            linear_seekbar.removeViewAt(linear_seekbar.getChildCount() - 1);
        }
        if(linear_broken_bar.getChildCount() >= 1){
            linear_broken_bar.removeViewAt(linear_broken_bar.getChildCount() - 1);
        }
        if(list.size() > 0 ){
            for(int i = 0;i < list.size(); i++){
                File file = new File(list.get(list.size() - 1).getPath());
                if(file.exists()){
                    file.delete();
                }
            }
            list.remove(list.size() - 1);
            if(list.size() <= 0){
                deleteImageView.setVisibility(View.GONE);
                enterImageView.setVisibility(View.GONE);
                switchCamera.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks for a camera facing the other way; if there is none, the loop finds nothing and the
     * current camera stays open.
     */
    final void switchCamera(){
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraPosition == 1){
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    isBackCamera = false;
                    // Turns the torch off and updates the icon before leaving the back camera,
                    // since the front camera gets no flash control.
                    if(mParameters != null){
                        if(mParameters.getFlashMode()!= null && mParameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){
                            mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                            flashLightImageView.setImageResource(R.drawable.img_video_new_flashlight_close);
                        }
                        if(mCamera != null){
                            mCamera.setParameters(mParameters);
                        }
                    }
                    releaseCamera();
                    mCamera = Camera.open(i);
                    mCamera.setDisplayOrientation(90);
                    mCamera.lock();
                    setStartPreview(mHolder);
                    // The position changes only after the new camera is open and previewing.
                    cameraPosition = 0;
                    break;
                }
            }else{
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    isBackCamera = true;
                    releaseCamera();
                    mCamera = Camera.open(i);
                    mCamera.setDisplayOrientation(90);
                    mCamera.lock();
                    setStartPreview(mHolder);
                    cameraPosition = 1;
                    break;
                }
            }
        }
    }

    /**
     * Nulling mCamera makes repeated calls harmless and tells onResume it must reopen.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    Camera.Parameters mParameters;
    Camera mCamera;
    /**
     * Shown when the recorder reports an error or fails to start; confirming finishes the
     * activity.
     */
    final void recodError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("该设备暂不支持视频录制");
        builder.setTitle("出错啦");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * The left margin is offset minus 1 dp, so the 1 dp marker's right edge lands offset pixels
     * after the previous marker; a 91 px bar at 3 px per dp gives a margin of 88.
     */
    private void addBrokenBar(int offset) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(getResources().getColor(R.color.black_translate_dark));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = offset - DisplayUtil.dpToPx(this, 1.0F);
        imageView.setLayoutParams(layoutParams);
        linear_broken_bar.addView(imageView);
    }

    /**
     * Camera.open() with no index opens the first back-facing camera, so the position fields are
     * set to back; failures are swallowed and null is returned.
     */
    private Camera getCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            cameraPosition = 1;
            isBackCamera = true;
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * Stops the blinking runnable so the handler stops posting after destroy, and releases any
     * camera still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        releaseCamera();
    }
}
