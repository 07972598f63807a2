/*
 * Implements an abstract FrameLayout that holds one center content view and up to four edge siders
 * (left, top, right, bottom), which slide over the center, or push it in ALIGN mode, by changing
 * layout margins. onInterceptTouchEvent decides when a gesture belongs to a sider, and
 * onTouchEvent moves that sider through dragSider. On release, a handler animates it to fully open
 * or fully closed in 20-pixel steps. Reaching fully open asks that sider's OnSiderLoadListener to
 * start a load, and closing while a load runs asks it to cancel; subclasses end loads through
 * finishSiderLoad, cancelSiderLoad and their smooth variants. dragState, dragDirection and
 * loadingState are the state all these paths share. onFinishInflate must find exactly one child
 * before the SiderConfig from onCreateSiderConfig builds the sider containers.
 */
package com.fenvivex.view.siderload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvivex.R;
import com.fenvivex.activity.handler.WeakReferenceHandler;
import com.fenvivex.view.dragable.DragDirection;
import com.fenvivex.view.utils.ViewUtil;

/**
 * 可二次定制的侧边栏加载容器
 * <p/>
 * 条件:
 * 1.有且只有一个中间部件
 * 2.和第一条相对应，所有的侧边栏都会overlay在中间部件上面。
 * 3.使用本控件需要继承自此类
 */
@SuppressLint("RtlHardcoded")
public abstract class SiderLoadView extends FrameLayout implements OnSiderDragListener {
    static final String TAG = "边栏加载容器";

    /**
     * Drag lifecycle: CLOSED or OPENED becomes DRAGING when a drag is taken over, and release
     * turns DRAGING into SMOOTHING. SMOOTHING ends in OPENED or CLOSED, or returns to DRAGING when
     * a new touch lands. FORCE_SMOOTHING is entered only by the forced close from
     * finishSiderLoadSmooth. While it lasts, touches are swallowed and non-forced smooth requests
     * are ignored.
     */
    private enum DragState {
        /**
         * 关闭
         */
        CLOSED,
        /**
         * 打开
         */
        OPENED,
        /**
         * 拖拽中
         */
        DRAGING,
        /**
         * 平滑中（代表由拖拽触发的自动动画状态）
         */
        SMOOTHING,
        /**
         * 强制平滑中（区别于{@link #SMOOTHING}，只有对应的指定最终状态才能向Draging转换）
         */
        FORCE_SMOOTHING
    }

    /**
     * 渐变状态下，单位移动距离
     */
    private static final int SMOOTH_UNIT_DISTANCE = 20;
    /**
     * 渐变状态下，单位间隔时间（单位：毫秒）
     */
    private static final int SMOOTH_UNIT_DELAY = 5;
    /**
     * 增加拖拽距离，平滑侧栏至打开状态
     */
    private static final int MESSAGE_CODE_INCREASE_DISTANCE_2_OPEN = 3;
    /**
     * 增加拖拽距离，平滑侧栏至关闭状态
     */
    private static final int MESSAGE_CODE_INCREASE_DISTANCE_2_CLOSE = 4;
    /**
     * 减少拖拽距离，平滑侧栏至打开状态
     */
    private static final int MESSAGE_CODE_DECREASE_DISTANCE_2_OPEN = 1;
    /**
     * 减少拖拽距离，平滑侧栏至关闭状态
     */
    private static final int MESSAGE_CODE_DECREASE_DISTANCE_2_CLOSE = 2;

    /**
     * 上边栏布局
     */
    private FrameLayout topSiderView;
    /**
     * 左边栏布局
     */
    private FrameLayout leftSiderView;
    /**
     * 右边栏布局
     */
    private FrameLayout rightSiderView;
    /**
     * 下边栏布局
     */
    private FrameLayout bottomSiderView;
    /**
     * 中间内容
     */
    private View centerContentView;

    /**
     * 侧边栏配置信息（由子类自行编辑运行时参数）
     */
    private SiderConfig siderConfig;

    /**
     * 侧边栏加载监听器
     */
    private OnSiderLoadListener onLeftSiderLoadListener, onTopSiderLoadListener, onBottomSiderLoadListener, onRightSiderLoadListener;

    /**
     * 侧边拖拽监听器
     */
    private OnSiderDragListener onSiderDragListener;

    /**
     * 当前触摸方向（水平/或垂直）
     */
    private DragDirection dragDirection = DragDirection.NONE;

    /**
     * 当前拖拽状态
     */
    DragState dragState = DragState.CLOSED;

    /**
     * Kept from ACTION_DOWN so that MOVE checks test where the gesture began, not where the finger
     * is now. isTouchOnSider and isDragSider read its raw coordinates, and the current event is
     * used when it is null.
     */
    private MotionEvent downMotionEvent;

    /**
     * Previous touch point in view coordinates. onInterceptTouchEvent writes it only on
     * ACTION_DOWN, so its MOVE deltas are totals since the down point. onTouchEvent rewrites it on
     * every event, so its deltas are per-event increments.
     */
    private float lastMotionX, lastMotionY;
    /**
     * 当前正在加载中的侧边栏，没有加载中的侧边栏为{@link SiderPosition#NONE}
     */
    private volatile SiderPosition loadingState = SiderPosition.NONE;

    /**
     * Per-sider switches for user dragging that only count when the container exists.
     * setSiderEnable leaves a flag unchanged when its container was never built, and isSiderEnable
     * returns false without a container whatever the flag says.
     */
    private boolean topSiderEnable = true, bottomSiderEnable = true, leftSiderEnable = true, rightSiderEnable = true;

    /**
     * Makes onMeasure size the center view only on the first measure pass; later size changes of
     * this layout are not copied into the center view's layout params.
     */
    private boolean firstMeasure = true;

    /**
     * 拖拽渐变消息句柄
     */
    WeakReferenceHandler<SiderLoadView> sHandler = new WeakReferenceHandler<SiderLoadView>(this) {
        @Override
        protected void handleMessage(SiderLoadView reference, Message msg) {
            // Each queued step re-checks the state. Once a touch has switched it to DRAGING, or
            // the animation has already snapped to OPENED or CLOSED, any leftover message returns
            // here and the step chain ends.
            if (!reference.dragState.equals(SiderLoadView.DragState.SMOOTHING) && !reference.dragState.equals(SiderLoadView.DragState.FORCE_SMOOTHING)) {
                return;
            }
            // The sider to move travels in msg.obj, so the animation never depends on
            // dragDirection, which closeSider clears.
            SiderPosition currentSiderPosition = (SiderPosition) msg.obj;
            Message message;
            // Each case moves the sider 20 pixels toward its target and reposts the same code
            // after SMOOTH_UNIT_DELAY, about 4 pixels per millisecond nominally. Once the percent
            // has reached or passed the bound, it snaps exactly to the target through
            // entryOpenedSiderState or entryClosedSiderState, so the last step may overshoot
            // before the snap.
            switch (msg.what) {
                case MESSAGE_CODE_DECREASE_DISTANCE_2_CLOSE:
                    if (reference.getDragPercent(currentSiderPosition) > 0) {
                        reference.dragSider(currentSiderPosition, -SiderLoadView.SMOOTH_UNIT_DISTANCE);
                        message = sHandler.obtainMessage();
                        message.obj = currentSiderPosition;
                        message.what = MESSAGE_CODE_DECREASE_DISTANCE_2_CLOSE;
                        sHandler.sendMessageDelayed(message, SMOOTH_UNIT_DELAY);
                    } else {
                        reference.entryClosedSiderState(currentSiderPosition);
                    }
                    break;
                // Used when a close starts at a percent of zero or below. Example with open size
                // 200 and close size 0: the resting closed value -1/200 = -0.005 gets one step of
                // +20, giving 19/200 = 0.095, and the next message snaps closed.
                case MESSAGE_CODE_INCREASE_DISTANCE_2_CLOSE:
                    if (reference.getDragPercent(currentSiderPosition) < 0) {
                        reference.dragSider(currentSiderPosition, SiderLoadView.SMOOTH_UNIT_DISTANCE);
                        message = sHandler.obtainMessage();
                        message.obj = currentSiderPosition;
                        message.what = MESSAGE_CODE_INCREASE_DISTANCE_2_CLOSE;
                        sHandler.sendMessageDelayed(message, SMOOTH_UNIT_DELAY);
                    } else {
                        reference.entryClosedSiderState(currentSiderPosition);
                    }
                    break;
                // Used when the sider sits beyond the open position, with a percent above 1.
                // dragSider allows this when the outside offset cap exceeds the open size or is
                // disabled. The sider steps back by 20 until the percent is at most 1.
                case MESSAGE_CODE_DECREASE_DISTANCE_2_OPEN:
                    if (reference.getDragPercent(currentSiderPosition) > 1) {
                        reference.dragSider(currentSiderPosition, -SiderLoadView.SMOOTH_UNIT_DISTANCE);
                        message = sHandler.obtainMessage();
                        message.obj = currentSiderPosition;
                        message.what = MESSAGE_CODE_DECREASE_DISTANCE_2_OPEN;
                        sHandler.sendMessageDelayed(message, SMOOTH_UNIT_DELAY);
                    } else {
                        reference.entryOpenedSiderState(currentSiderPosition);
                    }
                    break;
                case MESSAGE_CODE_INCREASE_DISTANCE_2_OPEN:
                    // Worked run with view size 300, open size 200 and close size 0: release at
                    // distance 149 (0.745) steps to 169, 189 and then 209 (1.045). The following
                    // message sees that 1.045 is not below 1, and openSider snaps to 200.
                    if (reference.getDragPercent(currentSiderPosition) < 1) {
                        reference.dragSider(currentSiderPosition, SiderLoadView.SMOOTH_UNIT_DISTANCE);
                        message = sHandler.obtainMessage();
                        message.obj = currentSiderPosition;
                        message.what = MESSAGE_CODE_INCREASE_DISTANCE_2_OPEN;
                        sHandler.sendMessageDelayed(message, SMOOTH_UNIT_DELAY);
                    } else {
                        reference.entryOpenedSiderState(currentSiderPosition);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * All three constructors end in init, which is empty. Children are not available yet, so the
     * center view and siders are set up in onFinishInflate.
     */
    public SiderLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SiderLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SiderLoadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * 拖动侧边栏，改变相应位置侧边栏的边距<br>
     * <font color="red">慎用！！！</font>
     *
     * @param siderPosition 侧边栏位置
     * @param distance      拖动的距离（正数为向打开方向）
     */
    final void dragSider(SiderPosition siderPosition, float distance) {
        // Center params are read once here because ALIGN mode rewrites one center margin after the
        // sider margin changes.
        FrameLayout.LayoutParams centerLayoutParams = (FrameLayout.LayoutParams) centerContentView.getLayoutParams();
        switch (siderPosition) {
            case LEFT_SIDER:
                FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) leftSiderView.getLayoutParams();
                // The sum is truncated toward zero when cast back to int, so the fractional part
                // of each touch delta is dropped; for example -151 + 0.7 = -150.3 becomes -150.
                leftLayoutParams.leftMargin = (int) (leftLayoutParams.leftMargin + distance);
                // 最大偏移量处理
                if (siderConfig.leftMaxOutsideOffset > 0 && leftLayoutParams.leftMargin > siderConfig.leftMaxOutsideOffset - siderConfig.leftSiderViewSize) {
                    // Outside cap, active only when leftMaxOutsideOffset is positive: with view
                    // size 300 and offset 250, the margin stops at -50, so at most 250 pixels of
                    // the sider show.
                    leftLayoutParams.leftMargin = siderConfig.leftMaxOutsideOffset - siderConfig.leftSiderViewSize;
                } else if (siderConfig.leftMaxInsideOffset >= 0 && leftLayoutParams.leftMargin < -(siderConfig.leftSiderViewSize + siderConfig.leftMaxInsideOffset)) {
                    // Inside floor, active when leftMaxInsideOffset is zero or more: with view
                    // size 300 and offset 40, the margin cannot go below -340, that is 40 pixels
                    // past fully hidden.
                    leftLayoutParams.leftMargin = -(siderConfig.leftSiderViewSize + siderConfig.leftMaxInsideOffset);
                }
                // setLayoutParams requests a new layout, which is what makes the changed margin
                // take effect on screen.
                leftSiderView.setLayoutParams(leftLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.leftSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    // In ALIGN mode the center's left margin equals the drag distance, so the
                    // center content moves with the sider's inner edge; a distance of 149 shifts
                    // it 149 pixels right.
                    centerLayoutParams.leftMargin = getDragDistance(siderPosition);
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case TOP_SIDER:
                FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topSiderView.getLayoutParams();
                // Top, bottom and right repeat the left logic on their own margin. With gravity
                // TOP a larger topMargin moves the sider down, so a positive distance opens it.
                topLayoutParams.topMargin = (int) (topLayoutParams.topMargin + distance);
                if (siderConfig.topMaxOutsideOffset > 0 && topLayoutParams.topMargin > siderConfig.topMaxOutsideOffset - siderConfig.topSiderViewSize) {
                    topLayoutParams.topMargin = siderConfig.topMaxOutsideOffset - siderConfig.topSiderViewSize;
                } else if (siderConfig.topMaxInsideOffset >= 0 && topLayoutParams.topMargin < -(siderConfig.topSiderViewSize + siderConfig.topMaxInsideOffset)) {
                    topLayoutParams.topMargin = -(siderConfig.topSiderViewSize + siderConfig.topMaxInsideOffset);
                }
                topSiderView.setLayoutParams(topLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.topSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.topMargin = getDragDistance(siderPosition);
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case BOTTOM_SIDER:
                FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomSiderView.getLayoutParams();
                // With gravity BOTTOM a larger bottomMargin lifts the sider, so a positive
                // distance again means opening; this is why onDragingProgress passes -translateY
                // for upward swipes.
                bottomLayoutParams.bottomMargin = (int) (bottomLayoutParams.bottomMargin + distance);
                if (siderConfig.bottomMaxOutsideOffset > 0 && bottomLayoutParams.bottomMargin > siderConfig.bottomMaxOutsideOffset - siderConfig.bottomSiderViewSize) {
                    bottomLayoutParams.bottomMargin = siderConfig.bottomMaxOutsideOffset - siderConfig.bottomSiderViewSize;
                } else if (siderConfig.bottomMaxInsideOffset >= 0 && bottomLayoutParams.bottomMargin < -(siderConfig.bottomSiderViewSize + siderConfig.bottomMaxInsideOffset)) {
                    bottomLayoutParams.bottomMargin = -(siderConfig.bottomSiderViewSize + siderConfig.bottomMaxInsideOffset);
                }
                bottomSiderView.setLayoutParams(bottomLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.bottomSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.bottomMargin = getDragDistance(siderPosition);
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case RIGHT_SIDER:
                FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) rightSiderView.getLayoutParams();
                // With gravity RIGHT a larger rightMargin moves the sider left, and
                // onDragingProgress passes -translateX so that a leftward swipe opens it.
                rightLayoutParams.rightMargin = (int) (rightLayoutParams.rightMargin + distance);
                if (siderConfig.rightMaxOutsideOffset > 0 && rightLayoutParams.rightMargin > siderConfig.rightMaxOutsideOffset - siderConfig.rightSiderViewSize) {
                    rightLayoutParams.rightMargin = siderConfig.rightMaxOutsideOffset - siderConfig.rightSiderViewSize;
                } else if (siderConfig.rightMaxInsideOffset >= 0 && rightLayoutParams.rightMargin < -(siderConfig.rightSiderViewSize + siderConfig.rightMaxInsideOffset)) {
                    rightLayoutParams.rightMargin = -(siderConfig.rightSiderViewSize + siderConfig.rightMaxInsideOffset);
                }
                rightSiderView.setLayoutParams(rightLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.rightSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.rightMargin = getDragDistance(siderPosition);
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前拖拽的百分比，基于拖拽距离和拖拽上下限来计算出来的。
     *
     * @param siderPosition 想要获取的侧边栏位置
     * @return 拖拽百分比
     */
    final float getDragPercent(SiderPosition siderPosition) {
        // Percent is the drag distance over the span from open size to close size. With view size
        // 300, open size 200 and close size 0, closed margin -301 gives -0.005, margin -151 gives
        // 0.745 and open margin -100 gives 1. The division is float, so equal open and close sizes
        // yield infinity or NaN rather than an exception.
        switch (siderPosition) {
            case LEFT_SIDER:
                FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) leftSiderView.getLayoutParams();
                return ((float) leftLayoutParams.leftMargin + siderConfig.leftSiderViewSize - siderConfig.leftSiderCloseSize)
                        / (siderConfig.leftSiderOpenSize - siderConfig.leftSiderCloseSize);
            case TOP_SIDER:
                FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topSiderView.getLayoutParams();
                return ((float) topLayoutParams.topMargin + siderConfig.topSiderViewSize - siderConfig.topSiderCloseSize)
                        / (siderConfig.topSiderOpenSize - siderConfig.topSiderCloseSize);
            case BOTTOM_SIDER:
                FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomSiderView.getLayoutParams();
                return ((float) bottomLayoutParams.bottomMargin + siderConfig.bottomSiderViewSize - siderConfig.bottomSiderCloseSize)
                        / (siderConfig.bottomSiderOpenSize - siderConfig.bottomSiderCloseSize);
            case RIGHT_SIDER:
                FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) rightSiderView.getLayoutParams();
                return ((float) rightLayoutParams.rightMargin + siderConfig.rightSiderViewSize - siderConfig.rightSiderCloseSize)
                        / (siderConfig.rightSiderOpenSize - siderConfig.rightSiderCloseSize);
            default:
                return 0f;
        }
    }

    /**
     * 获取当前拖拽的距离
     *
     * @param siderPosition 想要获取的侧边栏位置
     * @return 拖拽距离
     */
    private int getDragDistance(SiderPosition siderPosition) {
        // Same numerator as getDragPercent, in whole pixels. It is -1 when closed, because the
        // closed margin is one pixel past hidden, and open size minus close size when open. ALIGN
        // mode uses it as the center margin, and the drag callbacks receive it as pixels.
        switch (siderPosition) {
            case LEFT_SIDER:
                FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) leftSiderView.getLayoutParams();
                return leftLayoutParams.leftMargin + siderConfig.leftSiderViewSize - siderConfig.leftSiderCloseSize;
            case TOP_SIDER:
                FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topSiderView.getLayoutParams();
                return topLayoutParams.topMargin + siderConfig.topSiderViewSize - siderConfig.topSiderCloseSize;
            case BOTTOM_SIDER:
                FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomSiderView.getLayoutParams();
                return bottomLayoutParams.bottomMargin + siderConfig.bottomSiderViewSize - siderConfig.bottomSiderCloseSize;
            case RIGHT_SIDER:
                FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) rightSiderView.getLayoutParams();
                return rightLayoutParams.rightMargin + siderConfig.rightSiderViewSize - siderConfig.rightSiderCloseSize;
            default:
                return 0;
        }
    }

    /**
     * 打开侧边栏
     *
     * @param siderPosition 侧边栏位置
     */
    private void openSider(SiderPosition siderPosition) {
        // Snaps the sider so that exactly open-size pixels show: view size 300 and open size 200
        // give margin -100. The ALIGN center margin becomes open size minus close size, which is
        // the value getDragDistance returns at that margin, so the center lines up with the opened
        // sider.
        FrameLayout.LayoutParams centerLayoutParams = (FrameLayout.LayoutParams) centerContentView.getLayoutParams();
        // NONE matches no case, so the layout is left untouched.
        switch (siderPosition) {
            case LEFT_SIDER:
                FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) leftSiderView.getLayoutParams();
                leftLayoutParams.leftMargin = -(siderConfig.leftSiderViewSize - siderConfig.leftSiderOpenSize);
                leftSiderView.setLayoutParams(leftLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.leftSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.leftMargin = siderConfig.leftSiderOpenSize - siderConfig.leftSiderCloseSize;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case TOP_SIDER:
                FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topSiderView.getLayoutParams();
                topLayoutParams.topMargin = -(siderConfig.topSiderViewSize - siderConfig.topSiderOpenSize);
                topSiderView.setLayoutParams(topLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.topSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.topMargin = siderConfig.topSiderOpenSize - siderConfig.topSiderCloseSize;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case BOTTOM_SIDER:
                FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomSiderView.getLayoutParams();
                bottomLayoutParams.bottomMargin = -(siderConfig.bottomSiderViewSize - siderConfig.bottomSiderOpenSize);
                bottomSiderView.setLayoutParams(bottomLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.bottomSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.bottomMargin = siderConfig.bottomSiderOpenSize - siderConfig.bottomSiderCloseSize;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case RIGHT_SIDER:
                FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) rightSiderView.getLayoutParams();
                rightLayoutParams.rightMargin = -(siderConfig.rightSiderViewSize - siderConfig.rightSiderOpenSize);
                rightSiderView.setLayoutParams(rightLayoutParams);
                //align方式需要改变centerContentView的位置
                if (siderConfig.rightSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.rightMargin = siderConfig.rightSiderOpenSize - siderConfig.rightSiderCloseSize;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #onCreateSiderConfig()
     * @see #setSiderConfig(SiderConfig)
     */
    @Override
    protected void onFinishInflate() {
        // initCenterContentView must run first. It requires the inflated center to be the only
        // child, and setSiderConfig afterwards adds sider containers that would make that check
        // fail.
        super.onFinishInflate();
        initCenterContentView();
        setSiderConfig(onCreateSiderConfig());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured sizes exist only after super.onMeasure, and measureCenterView reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (firstMeasure) {
            measureCenterView();
            firstMeasure = false;
        }
    }

    /**
     * 根据实际宽高来配置centerView的布局参数
     */
    private void measureCenterView() {
        FrameLayout.LayoutParams centerLayoutParams = (FrameLayout.LayoutParams) centerContentView.getLayoutParams();
        //如果有变化，进行重新加载
        if (centerLayoutParams.height != getMeasuredHeight() || centerLayoutParams.width != getMeasuredWidth() || centerLayoutParams.gravity != Gravity.CENTER) {
            centerLayoutParams.height = getMeasuredHeight();
            centerLayoutParams.width = getMeasuredWidth();
            centerLayoutParams.gravity = Gravity.CENTER;
            centerContentView.setLayoutParams(centerLayoutParams);
        }
    }

    /**
     * 设置侧边栏配置信息
     *
     * @param config 配置
     */
    public final void setSiderConfig(SiderConfig config) {
        // Stored first because the content lookups and size fields below are all read through
        // siderConfig. The method is public, so a later call with a new config can swap sider
        // content.
        this.siderConfig = config;

        View leftSiderContent = siderConfig.getSiderContentView(SiderPosition.LEFT_SIDER);
        if (leftSiderContent != null) {
            // The container is built only by the first config that has left content. Later configs
            // never resize it or reset its margin, and a config without left content leaves an
            // existing container in place.
            if (leftSiderView == null) {
                FrameLayout.LayoutParams siderLayoutParams = new FrameLayout.LayoutParams(siderConfig.leftSiderViewSize, LayoutParams.MATCH_PARENT);
                siderLayoutParams.gravity = Gravity.LEFT;
                // The closed margin hides the sider one pixel beyond its close size. View size 300
                // with close size 0 gives -301, so nothing shows; close size 20 gives -281, which
                // leaves 19 pixels on screen.
                siderLayoutParams.leftMargin = -siderConfig.leftSiderViewSize - 1 + siderConfig.leftSiderCloseSize;
                leftSiderView = new FrameLayout(getContext());
                // A full-size transparent button sits at child index 0, under the content at index
                // 1. It takes touches on empty parts of the sider, so those touches do not fall
                // through to the center view behind it.
                leftSiderView.addView(createTransparentButton());
                // Added after the center view, so the sider draws over it.
                addView(leftSiderView, siderLayoutParams);
            }
            // Index 1 holds the content. It is added when missing and swapped when the config
            // supplies a different view, as judged by equals.
            if (leftSiderView.getChildAt(1) == null) {
                leftSiderView.addView(leftSiderContent);
            } else if (!leftSiderView.getChildAt(1).equals(leftSiderContent)) {
                leftSiderView.removeViewAt(1);
                leftSiderView.addView(leftSiderContent);
            }
        }
        // Right, top and bottom follow the same steps. Containers are added in the order left,
        // right, top, bottom, so a later one draws over an earlier one where they overlap.
        View rightSiderContent = siderConfig.getSiderContentView(SiderPosition.RIGHT_SIDER);
        if (rightSiderContent != null) {
            if (rightSiderView == null) {
                FrameLayout.LayoutParams siderLayoutParams = new FrameLayout.LayoutParams(siderConfig.rightSiderViewSize, LayoutParams.MATCH_PARENT);
                siderLayoutParams.gravity = Gravity.RIGHT;
                siderLayoutParams.rightMargin = -siderConfig.rightSiderViewSize - 1 + siderConfig.rightSiderCloseSize;
                rightSiderView = new FrameLayout(getContext());
                rightSiderView.addView(createTransparentButton());
                addView(rightSiderView, siderLayoutParams);
            }
            if (rightSiderView.getChildAt(1) == null) {
                rightSiderView.addView(rightSiderContent);
            } else if (!rightSiderView.getChildAt(1).equals(rightSiderContent)) {
                rightSiderView.removeViewAt(1);
                rightSiderView.addView(rightSiderContent);
            }
        }
        // Top and bottom containers span the full width and take the configured size as their
        // height.
        View topSiderContent = siderConfig.getSiderContentView(SiderPosition.TOP_SIDER);
        if (topSiderContent != null) {
            if (topSiderView == null) {
                FrameLayout.LayoutParams siderLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, siderConfig.topSiderViewSize);
                siderLayoutParams.gravity = Gravity.TOP;
                siderLayoutParams.topMargin = -siderConfig.topSiderViewSize - 1 + siderConfig.topSiderCloseSize;
                topSiderView = new FrameLayout(getContext());
                topSiderView.addView(createTransparentButton());
                addView(topSiderView, siderLayoutParams);
            }
            if (topSiderView.getChildAt(1) == null) {
                topSiderView.addView(topSiderContent);
            } else if (!topSiderView.getChildAt(1).equals(topSiderContent)) {
                topSiderView.removeViewAt(1);
                topSiderView.addView(topSiderContent);
            }
        }
        View bottomSiderContent = siderConfig.getSiderContentView(SiderPosition.BOTTOM_SIDER);
        if (bottomSiderContent != null) {
            if (bottomSiderView == null) {
                FrameLayout.LayoutParams siderLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, siderConfig.bottomSiderViewSize);
                siderLayoutParams.gravity = Gravity.BOTTOM;
                siderLayoutParams.bottomMargin = -siderConfig.bottomSiderViewSize - 1 + siderConfig.bottomSiderCloseSize;
                bottomSiderView = new FrameLayout(getContext());
                bottomSiderView.addView(createTransparentButton());
                addView(bottomSiderView, siderLayoutParams);
            }
            if (bottomSiderView.getChildAt(1) == null) {
                bottomSiderView.addView(bottomSiderContent);
            } else if (!bottomSiderView.getChildAt(1).equals(bottomSiderContent)) {
                bottomSiderView.removeViewAt(1);
                bottomSiderView.addView(bottomSiderContent);
            }
        }
    }

    /**
     * 获取侧边栏配置信息
     */
    public final SiderConfig getSiderConfig() {
        return siderConfig;
    }

    /**
     * 创建一个填满父布局，颜色完全透明的Button
     */
    private Button createTransparentButton() {
        // A clickable Button consumes ACTION_DOWN, which is why one is placed behind the center
        // view and one inside each sider container.
        Button transparentButton = new Button(getContext());
        transparentButton.setBackgroundResource(R.drawable.transparent_bg_shape);
        transparentButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return transparentButton;
    }

    /**
     * 检查并获取中间布局组件
     */
    private void initCenterContentView() {
        // Counting happens before anything is added, so exactly one inflated child is accepted;
        // zero children or several throw.
        if (getChildCount() != 1) {
            throw new IllegalArgumentException("必须要有且只有一个展示在中间的子布局/控件");
        }
        centerContentView = getChildAt(0);
        // The button goes to index 0, behind the center. Touches the center does not consume land
        // on it, so this layout keeps a touch target. Under normal ViewGroup dispatch, it then
        // keeps seeing later MOVE events in onInterceptTouchEvent.
        addView(createTransparentButton(), 0);
    }

    /**
     * 根据触摸事件的触发移动距离来对相应的侧边栏进行换位置操作<br>
     * 判断事件是否被处理状态<br>
     * <font color="red">会影响到onTouchEvent的调用。</font>
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture away from the children and routes it to
        // onTouchEvent.
        float motionX = ev.getX(), motionY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downMotionEvent = ev;
                lastMotionX = motionX;
                lastMotionY = motionY;
                // 如果是拖拽状态，自行处理之
                if (dragState.equals(DragState.DRAGING)) {
                    return true;
                } else if (dragState.equals(DragState.SMOOTHING)) {// 平滑中被触摸，打断平滑进入拖拽状态
                    // Removing the queued steps freezes the sider at its current margin. The new
                    // touch then keeps dragging from there in the same dragDirection.
                    dragState = DragState.DRAGING;
                    sHandler.removeCallbacksAndMessages(null);
                    return true;
                } else if (dragState.equals(DragState.FORCE_SMOOTHING)) {
                    // During a forced close the gesture is taken, so onTouchEvent can swallow it
                    // and nothing reaches the children.
                    return true;
                } else if (dragState.equals(DragState.OPENED)) {// 当完全打开的时候，一旦触摸侧边栏以外就进入拖拽关闭状态
                    // A down on the open sider is left to the sider's children, and the MOVE
                    // branch below keeps leaving that gesture to them.
                    if (isTouchOnSider(ev.getRawX(), ev.getRawY())) {
                        return false;
                    } else {
                        // Any down outside the open sider starts a close drag at once.
                        // dragDirection still holds the direction that opened the sider, so later
                        // deltas move the same sider back.
                        entryClosingSiderState();
                        return true;// 拦截到到Intercept中，会执行onTouch MOVE相关事件
                    }
                }
                // In the CLOSED state a down is never intercepted; the decision waits for
                // movement.
                break;
            case MotionEvent.ACTION_MOVE:
                // lastMotion is not updated on MOVE here, so these are totals since the down
                // point. For example, a down at x=100 and a move to x=118 give translateX 18, past
                // the 15-pixel threshold.
                float translateX = motionX - lastMotionX, translateY = motionY - lastMotionY;
                // Reached with OPENED only when the down landed on the sider, since any other down
                // has already switched the state to DRAGING.
                if (dragState.equals(DragState.OPENED)) {// 当完全打开的时候，一旦触摸侧边栏以外就进入拖拽关闭状态
                    MotionEvent cause = ev;
                    if (downMotionEvent != null) {
                        cause = downMotionEvent;
                    }
                    if (isTouchOnSider(cause.getRawX(), cause.getRawY())) {
                        return false;
                    } else {
                        entryClosingSiderState();
                        return true;// 拦截到到Intercept中，会执行onTouch MOVE相关事件
                    }
                } else if (Math.abs(translateY) > 15 || Math.abs(translateX) > 15) {
                    // 如果拖拽敏感度超过了15（像素）就自行处理
                    MotionEvent cause = ev;
                    if (downMotionEvent != null) {
                        cause = downMotionEvent;
                    }
                    // The raw point of the down event is tested, while the direction comes from
                    // the movement accumulated since then.
                    if (isDragSider(cause.getRawX(), cause.getRawY(), translateX, translateY)) {
                        return true;// 拦截到到Intercept中，会执行onTouch MOVE相关事件
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 是否是在侧边栏被触摸
     *
     * @param touchX rawX（屏幕中的坐标点)
     * @param touchY rawY（屏幕中的坐标点)
     */
    private boolean isTouchOnSider(float touchX, float touchY) {
        // dragDirection names the swipe that opened the sider, so it maps to the opposite edge: UP
        // to bottom, DOWN to top, LEFT to right and RIGHT to left. NONE reports no hit.
        switch (dragDirection) {
            case UP:
                return ViewUtil.isTouchOnView(bottomSiderView, touchX, touchY);
            case DOWN:
                return ViewUtil.isTouchOnView(topSiderView, touchX, touchY);
            case LEFT:
                return ViewUtil.isTouchOnView(rightSiderView, touchX, touchY);
            case RIGHT:
                return ViewUtil.isTouchOnView(leftSiderView, touchX, touchY);
        }
        return false;
    }

    /**
     * 是否可拖拽（检查当前可以被拖拽的侧边栏，检查触发事件是否可以拖拽）
     *
     * @return true开始拖拽，否则不处理当前事件
     */
    private boolean isDragSider(float rawX, float rawY, float translateX, float translateY) {
        // Direction follows the dominant axis. Ties go to LEFT or DOWN, because those branches use
        // >= while the RIGHT branch needs a strict >. For example, (20, 20) gives DOWN and (-20,
        // 20) gives LEFT. Anything left over, including upward or zero movement, means UP.
        if (translateX > 0 && Math.abs(translateX) > Math.abs(translateY)) {
            if (!isSiderEnable(SiderPosition.LEFT_SIDER)) {// 如果当前侧边栏禁止拖拽
                return false;
            }
            dragDirection = DragDirection.RIGHT;
        } else if (translateX < 0 && Math.abs(translateX) >= Math.abs(translateY)) {
            if (!isSiderEnable(SiderPosition.RIGHT_SIDER)) {// 如果当前侧边栏禁止拖拽
                return false;
            }
            dragDirection = DragDirection.LEFT;
        } else if (translateY > 0 && Math.abs(translateY) >= Math.abs(translateX)) {
            if (!isSiderEnable(SiderPosition.TOP_SIDER)) {// 如果当前侧边栏禁止拖拽
                return false;
            }
            dragDirection = DragDirection.DOWN;
        } else {
            if (!isSiderEnable(SiderPosition.BOTTOM_SIDER)) {// 如果当前侧边栏禁止拖拽
                return false;
            }
            dragDirection = DragDirection.UP;
        }
        // dragDirection has already been set at this point, and the refusals below leave it set.
        // The external drag listener can veto the chosen direction before the other checks.
        if (onSiderDragListener != null && !onSiderDragListener.isDragable(dragDirection, rawX, rawY)) {
            return false;// 先交给拖拽监听器判断一次
        }
        // Negative raw coordinates are refused.
        if (rawX < 0 || rawY < 0) {// 如果触发点不在有效拖拽范围内
            return false;
        }
        if (!ViewUtil.isDragable(centerContentView, dragDirection, rawX, rawY)) {// 中间部件不能处理该方向的拖拽时，才由侧边栏接管
            // Opening callbacks fire here, before any pixel of the sider has moved; the first
            // onTouchEvent MOVE does the moving.
            entryOpeningSiderState();// 进入拖拽打开模式
            return true;
        }
        return false;
    }

    /**
     * 根据滑动的方向，进入相应的拖拽打开Sider模式。同时产生事件
     */
    private void entryOpeningSiderState() {
        // The class's own onSiderOpenStart runs before the external listener's, and each receives
        // the sider opposite the swipe direction.
        switch (dragDirection) {
            case UP:
                onSiderOpenStart(SiderPosition.BOTTOM_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderOpenStart(SiderPosition.BOTTOM_SIDER);
                }
                break;
            case DOWN:
                onSiderOpenStart(SiderPosition.TOP_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderOpenStart(SiderPosition.TOP_SIDER);
                }
                break;
            case LEFT:
                onSiderOpenStart(SiderPosition.RIGHT_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderOpenStart(SiderPosition.RIGHT_SIDER);
                }
                break;
            case RIGHT:
                onSiderOpenStart(SiderPosition.LEFT_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderOpenStart(SiderPosition.LEFT_SIDER);
                }
                break;
            default:
                break;
        }
        // The state changes only after the callbacks, so they still see the previous state.
        dragState = DragState.DRAGING;
    }

    /**
     * 根据滑动的方向，进入相应的拖拽关闭Sider模式。同时产生事件
     */
    private void entryClosingSiderState() {
        // Mirrors entryOpeningSiderState with close callbacks. It is entered from OPENED when a
        // touch starts outside the open sider.
        switch (dragDirection) {
            case UP:
                onSiderCloseStart(SiderPosition.BOTTOM_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderCloseStart(SiderPosition.BOTTOM_SIDER);
                }
                break;
            case DOWN:
                onSiderCloseStart(SiderPosition.TOP_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderCloseStart(SiderPosition.TOP_SIDER);
                }
                break;
            case LEFT:
                onSiderCloseStart(SiderPosition.RIGHT_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderCloseStart(SiderPosition.RIGHT_SIDER);
                }
                break;
            case RIGHT:
                onSiderCloseStart(SiderPosition.LEFT_SIDER);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderCloseStart(SiderPosition.LEFT_SIDER);
                }
                break;
            default:
                break;
        }
        dragState = DragState.DRAGING;
    }

    /**
     * 进入当前侧边栏在中间部件的关闭状态
     */
    final void entryClosedSiderState(SiderPosition siderPosition) {
        // The layout snaps closed and the state becomes CLOSED before the callbacks run.
        // closeSider clears dragDirection, so finish or cancel calls for this sider are ignored
        // until a new drag sets a direction, unless a refused cancel restores it below.
        DragDirection closedDirection = dragDirection;
        closeSider(siderPosition);
        dragState = DragState.CLOSED;
        onSiderCloseFinish(siderPosition);
        if (onSiderDragListener != null) {
            onSiderDragListener.onSiderCloseFinish(siderPosition);
        }
        // 如果加载中需要取消之
        if (!loadingState.equals(SiderPosition.NONE)) {
            // A cancel is accepted when the sider has no load listener or its onCancel returns
            // true. A refused cancel posts a smooth reopen and leaves loadingState set.
            triggerSiderCancel(siderPosition);
            if (!loadingState.equals(SiderPosition.NONE)) {
                // Restored because finishSiderLoad, cancelSiderLoad, isTouchOnSider and
                // stopDraging all find the sider through dragDirection. When the reopen finishes,
                // entryOpenedSiderState sees the load still running and starts no new one.
                dragDirection = closedDirection;
            }
        }
    }

    /**
     * 进入当前侧边栏在中间部件的完全打开状态
     */
    final void entryOpenedSiderState(SiderPosition siderPosition) {
        // Snaps fully open and sets OPENED before the callbacks, so they see the final layout and
        // state.
        openSider(siderPosition);
        dragState = DragState.OPENED;
        onSiderOpenFinish(siderPosition);
        if (onSiderDragListener != null) {
            onSiderDragListener.onSiderOpenFinish(siderPosition);
        }
        // 如果当前侧边栏未加载，启动加载
        if (loadingState.equals(SiderPosition.NONE)) {
            // triggerSiderLoad either records this sider as loading or, when the listener is
            // missing or refuses, starts a smooth close.
            triggerSiderLoad(siderPosition);
        }
    }

    /**
     * 收回侧边栏部分逻辑
     */
    private void closeSider(SiderPosition siderPosition) {
        // Restores the closed margin used at creation, one pixel past the close size, and in ALIGN
        // mode puts the center margin back to zero.
        FrameLayout.LayoutParams centerLayoutParams = (FrameLayout.LayoutParams) centerContentView.getLayoutParams();
        switch (siderPosition) {
            case LEFT_SIDER:
                FrameLayout.LayoutParams leftLayoutParams = (FrameLayout.LayoutParams) leftSiderView.getLayoutParams();
                leftLayoutParams.leftMargin = -siderConfig.leftSiderViewSize - 1 + siderConfig.leftSiderCloseSize;
                leftSiderView.setLayoutParams(leftLayoutParams);
                // 对齐方式的话，移回centerLayout
                if (siderConfig.leftSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.leftMargin = 0;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case TOP_SIDER:
                FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topSiderView.getLayoutParams();
                topLayoutParams.topMargin = -siderConfig.topSiderViewSize - 1 + siderConfig.topSiderCloseSize;
                topSiderView.setLayoutParams(topLayoutParams);
                // 对齐方式的话，移回centerLayout
                if (siderConfig.topSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.topMargin = 0;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case BOTTOM_SIDER:
                FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomSiderView.getLayoutParams();
                bottomLayoutParams.bottomMargin = -siderConfig.bottomSiderViewSize - 1 + siderConfig.bottomSiderCloseSize;
                bottomSiderView.setLayoutParams(bottomLayoutParams);
                // 对齐方式的话，移回centerLayout
                if (siderConfig.bottomSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.bottomMargin = 0;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
            case RIGHT_SIDER:
                FrameLayout.LayoutParams rightLayoutParams = (FrameLayout.LayoutParams) rightSiderView.getLayoutParams();
                rightLayoutParams.rightMargin = -siderConfig.rightSiderViewSize - 1 + siderConfig.rightSiderCloseSize;
                rightSiderView.setLayoutParams(rightLayoutParams);
                // 对齐方式的话，移回centerLayout
                if (siderConfig.rightSiderPlaceMode.equals(SiderPlaceMode.ALIGN)) {
                    centerLayoutParams.rightMargin = 0;
                    centerContentView.setLayoutParams(centerLayoutParams);
                }
                break;
        }
        // With NONE, touch deltas, stopDraging and isTouchOnSider act on no sider until a new drag
        // picks a direction.
        dragDirection = DragDirection.NONE;
    }

    /**
     * 虽然返回true即消耗完当前点击事件，但是后面的脱手（行为系统自动触发：返回false会丢弃后面所有的事件）事件还是会传递进来。
     * 根据侧滑状态改变侧边栏加载状况(拖拽中,侧滑完全打开,完全关闭，强制渐变等)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果在强制平滑状态下直接拦截事件
        if (dragState.equals(DragState.FORCE_SMOOTHING)) {
            return true;
        }
        // Deltas here are per event. After a MOVE was intercepted, the first MOVE that arrives is
        // measured from the down point, because only ACTION_DOWN updated lastMotion in
        // onInterceptTouchEvent. The sider therefore first jumps by the whole movement so far.
        float motionX = event.getX();
        float motionY = event.getY();
        float translateX = motionX - lastMotionX;
        float translateY = motionY - lastMotionY;
        lastMotionX = motionX;
        lastMotionY = motionY;
        switch (event.getAction()) {
            // 释放的时候根据拖拽百分比平滑打开或关闭侧边栏
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A cancelled gesture settles the sider the same way a lift does.
                stopDraging();
                break;
            case MotionEvent.ACTION_MOVE:
                onDragingProgress(translateX, translateY);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 拖拽动画事件
     *
     * @param translateX 水平方向上拖拽距离(<font color="red">注意是从上一次事件触发点到下一次的差值，而不是屏幕坐标系</font>)
     * @param translateY 竖直方向上拖拽距离(<font color="red">注意是从上一次事件触发点到下一次的差值，而不是屏幕坐标系</font>)
     */
    private void onDragingProgress(float translateX, float translateY) {
        // Each direction feeds the delta on its axis to the sider opposite the swipe, signed so
        // that moving further in the swipe direction opens it. Afterwards the class hook and then
        // the external listener receive the new percent and pixel distance. NONE moves nothing.
        switch (dragDirection) {
            case UP:
                dragSider(SiderPosition.BOTTOM_SIDER, -translateY);
                float percent = getDragPercent(SiderPosition.BOTTOM_SIDER);
                int pixels = getDragDistance(SiderPosition.BOTTOM_SIDER);
                onSiderDragProgress(SiderPosition.BOTTOM_SIDER, percent, pixels);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderDragProgress(SiderPosition.BOTTOM_SIDER, percent, pixels);
                }
                break;
            case DOWN:
                dragSider(SiderPosition.TOP_SIDER, translateY);
                percent = getDragPercent(SiderPosition.TOP_SIDER);
                pixels = getDragDistance(SiderPosition.TOP_SIDER);
                onSiderDragProgress(SiderPosition.TOP_SIDER, percent, pixels);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderDragProgress(SiderPosition.TOP_SIDER, percent, pixels);
                }
                break;
            case RIGHT:
                dragSider(SiderPosition.LEFT_SIDER, translateX);
                percent = getDragPercent(SiderPosition.LEFT_SIDER);
                pixels = getDragDistance(SiderPosition.LEFT_SIDER);
                onSiderDragProgress(SiderPosition.LEFT_SIDER, percent, pixels);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderDragProgress(SiderPosition.LEFT_SIDER, percent, pixels);
                }
                break;
            case LEFT:
                dragSider(SiderPosition.RIGHT_SIDER, -translateX);
                percent = getDragPercent(SiderPosition.RIGHT_SIDER);
                pixels = getDragDistance(SiderPosition.RIGHT_SIDER);
                onSiderDragProgress(SiderPosition.RIGHT_SIDER, percent, pixels);
                if (onSiderDragListener != null) {
                    onSiderDragListener.onSiderDragProgress(SiderPosition.RIGHT_SIDER, percent, pixels);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 抬起触屏事件，停止拖动。自行选择侧边栏平滑移动至打开/关闭状态
     */
    private void stopDraging() {
        // A sider more than half open finishes opening, and 0.5 or less closes: 0.745 opens, while
        // exactly 0.5 closes. With dragDirection NONE nothing is scheduled and the state is left
        // as it is.
        switch (dragDirection) {
            case UP:
                if (getDragPercent(SiderPosition.BOTTOM_SIDER) > 0.5) {
                    openSiderSmooth(SiderPosition.BOTTOM_SIDER);
                } else {
                    closeSiderSmooth(SiderPosition.BOTTOM_SIDER);
                }
                break;
            case DOWN:
                if (getDragPercent(SiderPosition.TOP_SIDER) > 0.5) {
                    openSiderSmooth(SiderPosition.TOP_SIDER);
                } else {
                    closeSiderSmooth(SiderPosition.TOP_SIDER);
                }
                break;
            case RIGHT:
                if (getDragPercent(SiderPosition.LEFT_SIDER) > 0.5) {
                    openSiderSmooth(SiderPosition.LEFT_SIDER);
                } else {
                    closeSiderSmooth(SiderPosition.LEFT_SIDER);
                }
                break;
            case LEFT:
                if (getDragPercent(SiderPosition.RIGHT_SIDER) > 0.5) {
                    openSiderSmooth(SiderPosition.RIGHT_SIDER);
                } else {
                    closeSiderSmooth(SiderPosition.RIGHT_SIDER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 平滑打开侧边栏
     *
     * @param siderPosition 侧边栏位置
     */
    private void openSiderSmooth(SiderPosition siderPosition) {
        // Touch-driven opens are never forced, so a running forced animation makes this call
        // return without effect.
        openSiderSmooth(siderPosition, false);
    }

    /**
     * 平滑打开侧边栏
     *
     * @param siderPosition 侧边栏位置
     * @param forceOpen     是否强制渐变，即不可以被拖拽事件打断（一般为完成加载或取消加载动作时候会比较有用）,默认为false
     */
    private void openSiderSmooth(SiderPosition siderPosition, boolean forceOpen) {
        // A forced animation can only be replaced by another forced request, while a SMOOTHING run
        // is always replaced. In both replacing cases the queued steps are removed, so only the
        // new chain moves the sider.
        if (dragState.equals(DragState.FORCE_SMOOTHING)) {
            if (!forceOpen) {
                return;
            } else {
                dragState = DragState.DRAGING;// 为了满足下面代码进入下一个条件
                sHandler.removeCallbacksAndMessages(null);
            }
        } else if (dragState.equals(DragState.SMOOTHING)) {
            dragState = DragState.DRAGING;// 为了满足下面代码进入下一个条件
            sHandler.removeCallbacksAndMessages(null);
        }
        Message message = sHandler.obtainMessage();
        message.obj = siderPosition;
        // The first step is chosen from the current percent: above 1 steps back, otherwise
        // forward. At exactly 1 the first message finds nothing to do and snaps open.
        if (getDragPercent(siderPosition) > 1) {
            message.what = MESSAGE_CODE_DECREASE_DISTANCE_2_OPEN;
        } else {
            message.what = MESSAGE_CODE_INCREASE_DISTANCE_2_OPEN;
        }
        // FORCE_SMOOTHING makes both touch methods take and ignore new gestures until the
        // animation ends.
        if (forceOpen) {
            dragState = DragState.FORCE_SMOOTHING;
        } else {
            dragState = DragState.SMOOTHING;
        }
        // The first step is itself delayed, so nothing moves during this call.
        sHandler.sendMessageDelayed(message, SMOOTH_UNIT_DELAY);
    }

    /**
     * 平滑关闭侧边栏
     *
     * @param siderPosition 侧边栏位置
     */
    private void closeSiderSmooth(SiderPosition siderPosition) {
        closeSiderSmooth(siderPosition, SMOOTH_UNIT_DELAY);
    }

    /**
     * 平滑关闭侧边栏
     *
     * @param siderPosition 侧边栏位置
     * @param delay         渐变间隔默认为{@link #SMOOTH_UNIT_DELAY}，如果需要更快速的完成，可把此参数调小
     */
    private void closeSiderSmooth(SiderPosition siderPosition, int delay) {
        // Non-forced, so a forced close already running makes this call return unchanged.
        closeSiderSmooth(siderPosition, false, delay);
    }

    /**
     * 平滑关闭侧边栏
     *
     * @param siderPosition 侧边栏位置
     * @param forceClose    是否强制渐变，即不可以被拖拽事件打断（一般为完成加载或取消加载动作时候会比较有用）,默认为false
     * @param delay         渐变间隔默认为{@link #SMOOTH_UNIT_DELAY}，如果需要更快速的完成，可把此参数调小
     */
    private void closeSiderSmooth(SiderPosition siderPosition, boolean forceClose, int delay) {
        // The same replacement rules as in openSiderSmooth apply here.
        if (dragState.equals(DragState.FORCE_SMOOTHING)) {
            if (!forceClose) {
                return;
            } else {
                dragState = DragState.DRAGING;// 为了满足下面代码进入下一个条件
                sHandler.removeCallbacksAndMessages(null);
            }
        } else if (dragState.equals(DragState.SMOOTHING)) {
            dragState = DragState.DRAGING;// 为了满足下面代码进入下一个条件
            sHandler.removeCallbacksAndMessages(null);
        }
        Message message = sHandler.obtainMessage();
        message.obj = siderPosition;
        // Above 0 the sider steps toward closed by shrinking the distance. Below 0 it steps
        // forward once and then snaps closed, as traced in the handler; at exactly 0 it snaps at
        // the first message.
        if (getDragPercent(siderPosition) > 0) {
            message.what = MESSAGE_CODE_DECREASE_DISTANCE_2_CLOSE;
        } else {
            message.what = MESSAGE_CODE_INCREASE_DISTANCE_2_CLOSE;
        }
        if (forceClose) {
            dragState = DragState.FORCE_SMOOTHING;
        } else {
            dragState = DragState.SMOOTHING;
        }
        // delay postpones only this first step; the handler schedules every later step with
        // SMOOTH_UNIT_DELAY.
        sHandler.sendMessageDelayed(message, delay);
    }

    /**
     * 尝试加载某个侧边栏<br>
     * 注意，尝试加载中，必须所有侧边栏都是非加载状态！执行侧边栏加载回调和开始事件
     */
    private void triggerSiderLoad(SiderPosition siderPosition) {
        // At most one sider loads at a time, so a request while another load runs is ignored.
        if (!loadingState.equals(SiderPosition.NONE)) {// 必须所有都处于非加载中状态
            return;
        }
        switch (siderPosition) {
            case LEFT_SIDER:
                // A missing listener counts as refusal. A refusal closes the sider smoothly with
                // loadingState still NONE, so reaching closed does not try to cancel anything.
                if (!(onLeftSiderLoadListener != null && onLeftSiderLoadListener.onLoad())) {
                    closeSiderSmooth(SiderPosition.LEFT_SIDER);
                    return;
                } else {
                    // The loading sider is recorded before onSiderLoadStart, so that hook already
                    // sees it through getLoadingState.
                    loadingState = SiderPosition.LEFT_SIDER;
                }
                break;
            case TOP_SIDER:
                if (!(onTopSiderLoadListener != null && onTopSiderLoadListener.onLoad())) {
                    closeSiderSmooth(SiderPosition.TOP_SIDER);
                    return;
                } else {
                    loadingState = SiderPosition.TOP_SIDER;
                }
                break;
            case BOTTOM_SIDER:
                if (!(onBottomSiderLoadListener != null && onBottomSiderLoadListener.onLoad())) {
                    closeSiderSmooth(SiderPosition.BOTTOM_SIDER);
                    return;
                } else {
                    loadingState = SiderPosition.BOTTOM_SIDER;
                }
                break;
            case RIGHT_SIDER:
                if (!(onRightSiderLoadListener != null && onRightSiderLoadListener.onLoad())) {
                    closeSiderSmooth(SiderPosition.RIGHT_SIDER);
                    return;
                } else {
                    loadingState = SiderPosition.RIGHT_SIDER;
                }
                break;
            default:
                return;
        }
        // 只有开启了加载才会进入如下代码，否则已在上面返回
        onSiderLoadStart(siderPosition);
    }

    /**
     * <font color="red">只能当侧边栏处于加载中状态时调用有效！</font><br>
     * 平滑完成一个侧边栏的加载，并把置回非加载状态{@link SiderPosition#NONE}
     *
     * @param siderPosition 完成加载的侧边栏方向
     */
    public void finishSiderLoadSmooth(SiderPosition siderPosition) {
        // Ignored unless a load is running and dragDirection still points at this sider.
        if (!isCurrentRightSiderPosition(siderPosition) || loadingState.equals(SiderPosition.NONE)) {
            // 状态不一致时直接忽略
            return;
        }
        // Cleared before closing, so entryClosedSiderState, reached when the animation ends, finds
        // no running load and does not ask to cancel.
        loadingState = SiderPosition.NONE;
        int delay = onSiderLoadFinish(siderPosition);
        // The subclass's onSiderLoadFinish returns the delay before the first close step. The
        // close is forced, so touches cannot interrupt it.
        closeSiderSmooth(siderPosition, true, delay);
    }

    /**
     * <font color="red">只能当侧边栏处于加载中状态时调用有效！</font><br>
     * 立即完成一个侧边栏的加载，并把置回非加载状态{@link SiderPosition#NONE}
     *
     * @param siderPosition 完成加载的侧边栏方向
     */
    public void finishSiderLoad(SiderPosition siderPosition) {
        if (!isCurrentRightSiderPosition(siderPosition) || loadingState.equals(SiderPosition.NONE)) {
            // 状态不一致时直接忽略
            return;
        }
        loadingState = SiderPosition.NONE;
        // The returned delay is unused here because the sider snaps closed at once.
        onSiderLoadFinish(siderPosition);
        // Snaps closed, sets CLOSED and fires the close callbacks. With loadingState already NONE,
        // no cancel is attempted.
        entryClosedSiderState(siderPosition);
    }

    /**
     * Pairs each sider with the swipe direction that opens it, the same pairing isTouchOnSider and
     * onDragingProgress use; NONE is never current.
     */
    private boolean isCurrentRightSiderPosition(SiderPosition siderPosition) {
        boolean legal = false;
        switch (siderPosition) {
            case LEFT_SIDER:
                legal = dragDirection.equals(DragDirection.RIGHT);
                break;
            case TOP_SIDER:
                legal = dragDirection.equals(DragDirection.DOWN);
                break;
            case BOTTOM_SIDER:
                legal = dragDirection.equals(DragDirection.UP);
                break;
            case RIGHT_SIDER:
                legal = dragDirection.equals(DragDirection.LEFT);
                break;
            default:
                break;
        }
        return legal;
    }

    /**
     * <font color="red">只能当侧边栏处于加载中状态时调用有效！</font><br>
     * 平滑的取消一个侧边栏加载，关闭后置回非加载状态{@link SiderPosition#NONE}
     *
     * @param siderPosition 取消加载的侧边栏方向
     */
    public void cancelSiderLoadSmooth(SiderPosition siderPosition) {
        if (!isCurrentRightSiderPosition(siderPosition) || loadingState.equals(SiderPosition.NONE)) {
            // 状态不一致时直接忽略
            return;
        }
        // Unlike cancelSiderLoad, loadingState stays set here, and onSiderLoadCanel supplies the
        // delay before the first step. The non-forced close ends in entryClosedSiderState, whose
        // triggerSiderCancel asks the load listener; a refusal reopens the sider and the load
        // continues. A touch can also interrupt this close.
        int delay = onSiderLoadCanel(siderPosition);
        closeSiderSmooth(siderPosition, delay);
    }

    /**
     * <font color="red">只能当侧边栏处于加载中状态时调用有效！</font><br>
     * 立即的取消一个侧边栏加载，并把置回非加载状态{@link SiderPosition#NONE}
     *
     * @param siderPosition 取消加载的侧边栏方向
     */
    public void cancelSiderLoad(SiderPosition siderPosition) {
        if (!isCurrentRightSiderPosition(siderPosition) || loadingState.equals(SiderPosition.NONE)) {
            // 状态不一致时直接忽略
            return;
        }
        // Cleared before the snap, so entryClosedSiderState does not consult the load listener,
        // and the listener's onCancel is not called on this path.
        loadingState = SiderPosition.NONE;
        onSiderLoadCanel(siderPosition);
        entryClosedSiderState(siderPosition);
    }

    /**
     * 尝试取消某个侧边栏<br>
     * 注意，尝试取消中，必须是一个侧边栏是加载状态
     */
    private void triggerSiderCancel(SiderPosition siderPosition) {
        // Reached from entryClosedSiderState when a close completes while a load runs.
        if (loadingState.equals(SiderPosition.NONE)) {// 必须一个侧边栏为加载状态
            return;
        }
        switch (siderPosition) {
            case LEFT_SIDER:
                // Unlike loading, a missing listener here counts as consent to cancel.
                if (onLeftSiderLoadListener != null && !onLeftSiderLoadListener.onCancel()) {
                    // A refusal reopens the sider smoothly and keeps loadingState. The subclass
                    // hook onSiderLoadCanel at the end runs only after an accepted cancel.
                    openSiderSmooth(siderPosition);
                    return;
                } else {
                    loadingState = SiderPosition.NONE;
                }
                break;
            case TOP_SIDER:
                if (onTopSiderLoadListener != null && !onTopSiderLoadListener.onCancel()) {
                    openSiderSmooth(siderPosition);
                    return;
                } else {
                    loadingState = SiderPosition.NONE;
                }
                break;
            case BOTTOM_SIDER:
                if (onBottomSiderLoadListener != null && !onBottomSiderLoadListener.onCancel()) {
                    openSiderSmooth(siderPosition);
                    return;
                } else {
                    loadingState = SiderPosition.NONE;
                }
                break;
            case RIGHT_SIDER:
                if (onRightSiderLoadListener != null && !onRightSiderLoadListener.onCancel()) {
                    openSiderSmooth(siderPosition);
                    return;
                } else {
                    loadingState = SiderPosition.NONE;
                }
                break;
            default:
                return;
        }
        // 只有是加载的侧边栏被取消成功了才会进入如下代码，否则已在上面返回
        onSiderLoadCanel(siderPosition);
    }

    /**
     * One listener per sider, replaced on each call. Passing null clears it, after which loads for
     * that sider are refused and cancels are accepted. The null check turns a null position into
     * IllegalArgumentException before the enum switch.
     */
    public void setOnSiderLoadListener(SiderPosition siderPosition, OnSiderLoadListener listener) {
        if (siderPosition == null) {
            throw new IllegalArgumentException("siderPosition不能为空");
        }
        switch (siderPosition) {
            case LEFT_SIDER:
                this.onLeftSiderLoadListener = listener;
                break;
            case TOP_SIDER:
                this.onTopSiderLoadListener = listener;
                break;
            case BOTTOM_SIDER:
                this.onBottomSiderLoadListener = listener;
                break;
            case RIGHT_SIDER:
                this.onRightSiderLoadListener = listener;
                break;
            case NONE:
                throw new IllegalArgumentException("siderPosition不能为NONE");
        }
    }

    /**
     * This single external listener receives every drag, open and close callback after the class's
     * own hook, and its isDragable acts as a veto in isDragSider and isDragable.
     */
    public void setOnSiderDragListener(OnSiderDragListener listener) {
        this.onSiderDragListener = listener;
    }

    /**
     * 设置某侧边栏是否允许被滑出
     *
     * @param enable 是否允许被滑动
     * @return 设置后的值；侧边栏不存在时为false
     */
    public final boolean setSiderEnable(SiderPosition siderPosition, boolean enable) {
        // The flag is stored only when that sider's container exists. For a missing sider false is
        // returned and the flag stays as it was.
        if (siderPosition == null) {
            throw new IllegalArgumentException("siderPosition不能为空");
        }
        switch (siderPosition) {
            case LEFT_SIDER:
                if (leftSiderView != null) {
                    leftSiderEnable = enable;
                    return enable;
                }
                break;
            case TOP_SIDER:
                if (topSiderView != null) {
                    topSiderEnable = enable;
                    return enable;
                }
                break;
            case BOTTOM_SIDER:
                if (bottomSiderView != null) {
                    bottomSiderEnable = enable;
                    return enable;
                }
                break;
            case RIGHT_SIDER:
                if (rightSiderView != null) {
                    rightSiderEnable = enable;
                    return enable;
                }
                break;
            case NONE:
                throw new IllegalArgumentException("siderPosition不能为NONE");
        }
        return false;
    }

    /**
     * 判断某侧边栏是否允许滑动出来
     *
     * @return 是否允许被滑动
     */
    public final boolean isSiderEnable(SiderPosition siderPosition) {
        // A sider counts as enabled only when its flag is set and setSiderConfig has built its
        // container.
        if (siderPosition == null) {
            throw new IllegalArgumentException("siderPosition不能为空");
        }
        switch (siderPosition) {
            case LEFT_SIDER:
                return leftSiderEnable && leftSiderView != null;
            case TOP_SIDER:
                return topSiderEnable && topSiderView != null;
            case BOTTOM_SIDER:
                return bottomSiderEnable && bottomSiderView != null;
            case RIGHT_SIDER:
                return rightSiderEnable && rightSiderView != null;
            case NONE:
                throw new IllegalArgumentException("siderPosition不能为NONE");
        }
        return false;
    }

    /**
     * 获取中间的内容View
     *
     * @return 中间的内容View
     */
    public final View getCenterContentView() {
        return centerContentView;
    }

    /**
     * 获取侧边栏View
     */
    public final View getSider(SiderPosition siderPosition) {
        // Returns null for a sider whose container was never built. A null position is not
        // checked, so the enum switch itself throws NullPointerException.
        switch (siderPosition) {
            case LEFT_SIDER:
                return leftSiderView;
            case TOP_SIDER:
                return topSiderView;
            case BOTTOM_SIDER:
                return bottomSiderView;
            case RIGHT_SIDER:
                return rightSiderView;
            case NONE:
                throw new IllegalArgumentException("siderPosition不能为NONE");
        }
        return null;
    }

    protected final DragDirection getDragDirection() {
        return dragDirection;
    }

    protected final DragState getDragState() {
        return dragState;
    }

    /**
     * SiderPosition.NONE means no load is running.
     */
    protected final SiderPosition getLoadingState() {
        return loadingState;
    }

    // 实现接口的事件
    @Override
    public boolean isDragable(DragDirection direction, float rawX, float rawY) {
        // Tells callers whether a drag in this direction would be handled by this layout or its
        // center view; the external listener's answer can veto first.
        if (onSiderDragListener != null && !onSiderDragListener.isDragable(direction, rawX, rawY)) {
            return false;
        }
        // While a sider is open, being dragged or animating, every direction is claimed.
        switch (dragState) {
            case OPENED:
            case SMOOTHING:
            case FORCE_SMOOTHING:
            case DRAGING:
                // 如果当前不是关闭状态，直接放开判断，交给内部需要的界面来整理
                return true;
            case CLOSED:
                // 如果是关闭状态，那么根据用户在中心点的拖拽方向来判断侧边栏是否能够响应
                switch (direction) {
                    // When closed, a direction is accepted if the sider it would open is enabled,
                    // or else if ViewUtil.isDragable accepts the center view for it.
                    case DOWN:
                        return (isSiderEnable(SiderPosition.TOP_SIDER)) || ViewUtil.isDragable(centerContentView, direction, rawX, rawY);
                    case LEFT:
                        return (isSiderEnable(SiderPosition.RIGHT_SIDER)) || ViewUtil.isDragable(centerContentView, direction, rawX, rawY);
                    case RIGHT:
                        // 左侧栏不可用时还会检查下侧栏
                        return (isSiderEnable(SiderPosition.LEFT_SIDER)) || (isSiderEnable(SiderPosition.BOTTOM_SIDER)) || ViewUtil.isDragable(centerContentView, direction, rawX, rawY);
                    case UP:
                        return (isSiderEnable(SiderPosition.BOTTOM_SIDER)) || ViewUtil.isDragable(centerContentView, direction, rawX, rawY);
                    default:
                        // NONE and any other direction depend on the center view alone.
                        return ViewUtil.isDragable(centerContentView, direction, rawX, rawY);
                }
        }
        return false;
    }

    /**
     * 此方法被调用时机为第一次实现 {@link #onFinishInflate()} 。主要提供一个接口加载准备参数
     *
     * @return 侧边加载容器参数
     */
    protected abstract SiderConfig onCreateSiderConfig();

    /**
     * 在{@link #triggerSiderLoad(SiderPosition)}中确定侧边栏加载能够执行后，执行回调
     */
    protected abstract void onSiderLoadStart(SiderPosition siderPosition);

    /**
     * 侧边栏加载完成，返回平滑关闭侧边栏时的单位间隔时间（单位：毫秒）
     */
    protected abstract int onSiderLoadFinish(SiderPosition siderPosition);

    /**
     * 侧边栏加载取消，返回平滑关闭侧边栏时的单位间隔时间（单位：毫秒）
     */
    protected abstract int onSiderLoadCanel(SiderPosition siderPosition);
}
