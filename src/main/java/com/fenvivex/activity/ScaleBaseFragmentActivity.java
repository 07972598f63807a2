/*
 * Base screen with a title bar (back button, title text, optional bottom line, a content slot and
 * three function slots) and a content region filled by a fragment. onCreate sets the layout, then
 * initBaseView binds and configures the title bar from the overridable hooks, then setContent
 * places getContentFragment() into the content view, and then init runs subclass setup;
 * onLoadViewFinish follows on the first window focus change. Touch dispatch hides the soft
 * keyboard when a touch lands outside a focused EditText. The back key and the left title button
 * both lead to onBack, and title widgets report clicks through OnTitleWidgetClickCallback together
 * with their slot index.
 */
package com.fenvivex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.WeakRegistry;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.statusbar.StatusBarLightMode;
import com.fenvivex.util.ToastUtils;
import com.fenvivex.view.SildeScaleView;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

/**
 * 此Activity允许自定义主要部分的内容（中间region的内容），建议不要在此Activity里添加内容
 * 建议在子类通过反射把自己的内容添加/映射到此Activity能够支持添加的位置
 */

public abstract class ScaleBaseFragmentActivity extends FragmentActivity implements WeakRegistry.Owner {
    /**
     * -1 is MATCH_PARENT for both dimensions, so a title content view fills the title container
     * unless a caller passes its own params.
     */
    private static final FrameLayout.LayoutParams TITLE_CONTENT_PARAMS = new FrameLayout.LayoutParams(-1, -1);
    /**
     * Holds the three function containers in slot order; index 0, 1 and 2 given to
     * addTitleFunction and showTitleFunction select titleFunctionContainer1, 2 and 3.
     */
    @ViewMapIgnore
    private FrameLayout[] functionContents;
    /**
     * False until the first onWindowFocusChanged call; it limits onLoadViewFinish to one call per
     * activity instance.
     */
    private boolean getFocus;
    private ImageView backImageView;
    private TextView titleTextView;
    private View titleBottomLine;
    /**
     * Last view passed to addTitleContentView; it stays null until then, and showTitleContent
     * checks for that.
     */
    @ViewMapIgnore
    private View titleContentView;
    private FrameLayout titleContainer;
    private FrameLayout titleFunctionContainer1;
    private FrameLayout titleFunctionContainer2;
    private FrameLayout titleFunctionContainer3;
    /**
     * Set in the static block: -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER, so each title
     * widget keeps its own size and is centred in its slot.
     */
    private static final FrameLayout.LayoutParams TITLE_WIDGET_PARAMS;
    private SildeScaleView sildeScaleView;

    static {
        TITLE_WIDGET_PARAMS = new FrameLayout.LayoutParams(-2, -2);
        TITLE_WIDGET_PARAMS.gravity = 17;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragments, so the replace in setContent is the only source of the content fragment.
        super.onCreate(null);
        setContentView(getLayoutId());
        initBaseView();// 初始化界面，按约定，尽量不要修改此方法（initBaseView()）的内容
        setContent();// 初始化内容部分
        // init runs after the views are bound and the content transaction is committed, so
        // subclasses can use the title bar fields here.
        init();
        getFocus = false;
    }

    protected int getLayoutId() {
        return R.layout.scale_base_fragment_activity;
    }

    protected void initBaseView() {
        // Must run before the array below is built, because the array copies the container field
        // values as they are at that moment and unbound fields would stay null in it.
        ViewMapper.map2View4SingleClass(ScaleBaseFragmentActivity.class, this, this, false);
        functionContents = new FrameLayout[] {
            this.titleFunctionContainer1,
            this.titleFunctionContainer2,
            this.titleFunctionContainer3
        };
        // The MainActivity icon is applied first so that a non-zero getBackImage() overrides it.
        if (this.getType() == AppHelper.AcitivityType.MainActivity) {
            backImageView.setImageResource(R.drawable.title_default_user_selector);
        }
        if (this.getBackImage() != 0) {
            backImageView.setImageResource(getBackImage());
        }
        backImageView.setOnClickListener(titleOnClickListener);
        titleTextView.setText(getTitleText());
        if (needTitleBottomLine() == false) {
            titleBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * 设置本Activity的内容
     */
    protected void setContent() {
        // A null fragment leaves the content view empty; commit() is asynchronous, so the fragment
        // is not yet attached when init runs.
        Fragment v = getContentFragment();
        if (v != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentView, v).commit();
        }
    }

    /**
     * 返回本Activity的内容
     * 
     * @return
     */
    protected abstract Fragment getContentFragment();

    /**
     * 返回本Activity的标题文本
     * 
     * @return
     */
    protected abstract String getTitleText();

    protected void setErrorView(String errorText) {
        super.onCreate(null);
        setContentView(R.layout.error_activity);
        TextView errorTextView = (TextView)findViewById(R.id.errorTextView);
        errorTextView.setText(errorText);
        return;
    }

    /**
     * 是否需要标题底部的分隔线，默认需要，如果不需要，请重写本方法返回FALSE
     * 
     * @return
     */
    protected boolean needTitleBottomLine() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, so each gesture checks the keyboard once, and the event
        // still goes on to normal dispatch below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
            clossInputView(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void clossInputView(MotionEvent ev) {}

    // 隐藏软键盘
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch falls outside its
        // rectangle; the strict comparisons count touches on the border as outside. Example: an
        // EditText at left 100 with width 200 spans 100 to 300, so with the touch vertically
        // inside, rawX 150 keeps the keyboard and rawX 300 hides it.
        if (v != null && (v instanceof EditText)) {
            int[] l = {
                0, 0
            };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top
                && event.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token, from a view not attached to a window, skips the call; HIDE_NOT_ALWAYS
        // leaves the keyboard up if it was shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 在窗口中的内容显示之后才会被调用，此时去加载数据能够避免数据加载显示过慢的问题
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes repeat on every resume or dialog, and the flag keeps only the first. The
        // method is final, so subclasses hook onLoadViewFinish instead.
        if (!getFocus) {
            getFocus = true;
            this.onLoadViewFinish();
        }
    }

    protected void onLoadViewFinish() {}

    @Override
    protected void onPause() {
        super.onPause();
        // Pause passes setStatusBarIconBeDark() as it is while onResume passes its negation, so
        // overriding the hook changes both calls.
        StatusBarLightMode.setLightStatusBar(this, setStatusBarIconBeDark());
    }

    protected boolean setStatusBarIconBeDark() {
        return true;
    }

    /**
     * Calls super, so results are forwarded to fragments here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        StatusBarLightMode.setLightStatusBar(this, !setStatusBarIconBeDark());
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Passes this activity, as a WeakRegistry.Owner, to release before the framework teardown
        // in super.onDestroy().
        WeakRegistry.release(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key; other keys reach default handling. Only a back press that
        // is not a repeat calls onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // 标题栏左侧按钮点击回调
    View.OnClickListener titleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hook always runs first; for MainActivity type the button does not close the
            // screen, and for any other type onBack follows and finishes it by default.
            ScaleBaseFragmentActivity.this.onTitleLeftButtonClick();
            if (!getType().equals(AppHelper.AcitivityType.MainActivity)) {
                onBack();
            }
        }
    };

    protected void onTitleLeftButtonClick() {

    }

    /**
     * Shared exit path for the back key and the left title button, so overriding it changes both.
     */
    protected void onBack() {
        this.finish();
    }

    /**
     * 重写
     */
    protected void init() {

    }

    /**
     * 子Activity具体类型，详见AcitivityType，有效的子Activity建议修改其子Activity类型
     * 
     * @return
     */
    public AppHelper.AcitivityType getType() {
        // SecondFloorActivity by default, which makes the left title button close the screen;
        // MainActivity switches the back icon and suppresses that close.
        return AppHelper.AcitivityType.SecondFloorActivity;
    }

    /**
     * 设置TitleContent可见性
     * 
     * @param b 是否显示
     */
    protected void showTitleContent(boolean b) {
        // 如果没有添加过则不处理
        if (titleContentView != null) {
            if (b) {
                titleContentView.setVisibility(View.VISIBLE);
            } else {
                titleContentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加TitleContent
     * 
     * @param titleContent
     */
    protected void addTitleContentView(View titleContent) {
        addTitleContentView(titleContent, TITLE_CONTENT_PARAMS, true);
    }

    /**
     * 添加TitleContent
     * 
     * @param titleContent
     * @param layoutParams
     */
    protected void addTitleContentView(View titleContent, ViewGroup.LayoutParams layoutParams) {
        addTitleContentView(titleContent, layoutParams, true);
    }

    /**
     * 添加TitleContent
     * 
     * @param titleContent
     * @param b 是否直接显示
     */
    protected void addTitleContentView(View titleContent, boolean b) {
        addTitleContentView(titleContent, TITLE_CONTENT_PARAMS, b);
    }

    /**
     * 添加TitleContent
     * 
     * @param id titleContentLayoutId
     * @return titleContentView
     */
    protected View addTitleContentView(int id) {
        return addTitleContentView(id, TITLE_CONTENT_PARAMS, true);
    }

    /**
     * 添加TitleContent
     * 
     * @param id titleContentLayoutId
     * @return titleContentView
     */
    protected View addTitleContentView(int id, boolean b) {
        return addTitleContentView(id, TITLE_CONTENT_PARAMS, b);
    }

    /**
     * 添加TitleContent
     * 
     * @param id titleContentLayoutId
     * @param layoutParams
     */
    protected View addTitleContentView(int id, ViewGroup.LayoutParams layoutParams) {
        return addTitleContentView(id, layoutParams, true);
    }

    /**
     * 添加TitleContent
     * 
     * @param id titleContentLayoutId
     * @param layoutParams
     */
    protected View addTitleContentView(int id, ViewGroup.LayoutParams layoutParams, boolean b) {
        // Inflated with a null parent, so the layout root's own layout attributes are dropped and
        // layoutParams sets the size instead.
        View titleContentView = this.getLayoutInflater().inflate(id, null);
        addTitleContentView(titleContentView, layoutParams, b);
        return titleContentView;
    }

    /**
     * 添加TitleContent
     * 
     * @param titleContent
     * @param layoutParams
     * @param b 是否直接显示
     */
    protected void addTitleContentView(View titleContent, ViewGroup.LayoutParams layoutParams, boolean b) {
        // Each call adds a further view to titleContainer without removing earlier ones; only the
        // latest is tracked for showTitleContent.
        this.titleContentView = titleContent;
        titleContainer.addView(titleContent, layoutParams);
        // GONE keeps it from taking space until showTitleContent(true).
        if (b == false) {
            titleContentView.setVisibility(View.GONE);
        }
    }

    /**
     * 添加 TitleWidget
     * 
     * @param id
     * @param index 放于第一 第二 第三 位置
     * @param callback
     */
    protected View addTitleFunction(int id, int index, OnTitleWidgetClickCallback callback) {
        return addTitleFunction(id, index, callback, true);
    }

    protected View addTitleFunction(int id, int index, OnTitleWidgetClickCallback callback,
        boolean visiable) {
        View view = this.getLayoutInflater().inflate(id, null);
        addTitleFunction(view, index, callback, visiable);
        return view;
    }

    /**
     * 添加标题Widget View
     */
    public void addTitleFunction(View widget, int index, OnTitleWidgetClickCallback callback,
        boolean visiable) {
        // Clearing the slot first keeps one widget per slot, so a second call with the same index
        // replaces the first. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        functionContents[index].removeAllViewsInLayout();
        functionContents[index].addView(widget, TITLE_WIDGET_PARAMS);

        // Hiding acts on the slot container, not on the widget; passing true does not show again a
        // slot hidden earlier, which needs showTitleFunction.
        if (visiable == false) {
            functionContents[index].setVisibility(View.GONE);
        }
        // The listener carries the slot index, so one callback can serve several slots and tell
        // them apart.
        widget.setOnClickListener(new OnTitleWidgetClickListener(callback, index));
    }

    protected void addTitleFunction(View widget, int index, OnTitleWidgetClickCallback callback) {
        addTitleFunction(widget, index, callback, true);
    }

    /**
     * 设置标题Widget是否可见
     */
    public void showTitleFunction(boolean b, int index) {
        if (b == true) {
            functionContents[index].setVisibility(View.VISIBLE);
        } else {
            functionContents[index].setVisibility(View.GONE);
        }
    }

    /**
     * 设置 TitleContent 所有 按钮 可见性
     * 
     * @param b
     */
    public void showTitleFunctionAll(boolean b) {
        // Walks the three slots in index order.
        for (int i = 0; i < functionContents.length; i++) {
            showTitleFunction(b, i);
        }
    }

    /**
     * 设置标题栏 返回按钮 图片
     * 
     * @param resId
     */
    protected void setBackIconResource(int resId) {
        this.backImageView.setBackgroundResource(resId);
    }

    protected void showToast(String string) {
        ToastUtils.showToast(this, string);
    }

    /**
     * 允许子类通过重写本方法返回本系统预定义的ICON资源ID
     * 建议不要在2级页面使用重写本方法，不利于产品统一UI样式
     * 
     * @return
     */
    protected int getBackImage() {
        return 0;
    }

    /**
     * 标题Widget点击回调
     * 
     */
    class OnTitleWidgetClickListener implements View.OnClickListener {
        OnTitleWidgetClickCallback callback;

        int position;

        OnTitleWidgetClickListener(OnTitleWidgetClickCallback callback, int position) {
            this.callback = callback;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A null callback makes the click do nothing instead of failing.
            if (callback != null) {
                callback.onClick(v, position);
            }
        }

    }

    /**
     * 标题Widget点击回调
     * 
     */
    public interface OnTitleWidgetClickCallback {
        void onClick(View view, int index);
    }

    protected final void openScale() {
        this.sildeScaleView.setScale(true);
    }

}
