/*
 * A base for dialogs. Each constructor applies the Dialog style, removes the title bar, sets the
 * content (a layout id, a View, or whatever initContentView returns) and then passes a Config to
 * initConfig. Constructors given no Config share one static default that is created on first use.
 * initConfig registers the dialog with WeakRegistry under a release callback that dismisses it and
 * clears its context, then writes size, position, dim and alpha into the window. show and dismiss
 * ignore repeat calls, and when the Config asks for it they switch the light status bar on and off
 * around the dialog's lifetime.
 */
package com.fenvivex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenvivex.R;
import com.fenvivex.WeakRegistry;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.statusbar.StatusBarLightMode;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.ViewMapper;

public abstract class BaseDialog extends Dialog {
    protected BaseActivity context;
    /**
     * The shared default for constructors without a Config; it is created lazily and never
     * replaced or modified in this class.
     */
    private static Config sConfig;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onWidgetClick(view);
        }
    };
    @TypeMarker
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return onWidgetLongClick(view);
        }
    };
    /**
     * This class's own listener type, set through the overload at setOnDismissListener and fired
     * only from onDismiss.
     */
    BaseDialog.OnDismissListener onDismissListener;
    /**
     * Copied from the Config in initConfig; show and dismiss read it to decide whether to touch
     * the status bar.
     */
    boolean changeStatuesBarIconColor;

    protected BaseDialog(BaseActivity context, int layoutResID) {
        super(context, R.style.Dialog);
        this.context = context;
        if (sConfig == null) {
            sConfig = new Config();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        initConfig(sConfig);
    }

    /**
     * The given config is used as is and must be non-null, since initConfig reads every setting
     * from it.
     */
    protected BaseDialog(BaseActivity context, Config config, int layoutResID) {
        super(context, R.style.Dialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        initConfig(config);
    }

    protected BaseDialog(BaseActivity context, Config config, View content) {
        super(context, R.style.Dialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        initConfig(config);
    }

    /**
     * initContentView runs inside this constructor, before any subclass field initializers, so an
     * override can rely only on its context argument.
     */
    protected BaseDialog(BaseActivity context, Config config) {
        super(context, R.style.Dialog);
        this.context = context;
        //去掉dialog的标题，必须在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initContentView(context));
        initConfig(config);
    }

    protected BaseDialog(BaseActivity context) {
        super(context, R.style.Dialog);
        this.context = context;
        //去掉dialog的标题，必须在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initContentView(context));
        if (sConfig == null) {
            sConfig = new Config();
        }
        initConfig(sConfig);
    }

    /**
     * The default returns null; the two constructors that call this expect subclasses to override
     * it and build their content.
     */
    protected View initContentView(BaseActivity context) {
        return null;
    }


    protected void initConfig(Config config) {

        // The callback receives this dialog as args; after it clears context, a later show throws
        // inside its try block and is only logged.
        WeakRegistry.register(context, this, new WeakRegistry.ReleaseCallback<BaseActivity>() {
            @Override
            public void releaseMethod(BaseActivity baseActivity, Object args) {
                ((BaseDialog) args).dismiss();
                ((BaseDialog) args).context = null;
            }
        });
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams windowManagerParam = window.getAttributes();  //设置属性
        windowManagerParam.dimAmount = config.getDim();

        windowManagerParam.width = config.getWidth();
        windowManagerParam.height = config.getHeight();
        // Offsets are written only when non-zero, so a zero keeps whatever x or y the window
        // attributes already held.
        if (config.getOffsetX() != 0) {
            windowManagerParam.x = config.getOffsetX();
        }
        if (config.getOffsetY() != 0) {
            windowManagerParam.y = config.getOffsetY();
        }
        windowManagerParam.gravity = config.getGravity();
        windowManagerParam.alpha = config.getAlpha();
        window.setAttributes(windowManagerParam);

        setCanceledOnTouchOutside(config.isCanceledOnTouchOutSide());

        changeStatuesBarIconColor = config.isChangeStatuesBarIconColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps views with this class's two listeners and then calls init; AbstractSelectorDialog
     * overrides this to insert its own setup between those steps.
     */
    protected void startInit() {
        ViewMapper.map2View(BaseDialog.class, this, this, true, onClickListener, onLongClickListener);
        init();
    }

    @Override
    public void show() {
        try {
            // Nothing is shown while the activity is finishing or when the dialog is already up,
            // and any exception is logged and swallowed, so callers get no signal of failure.
            if (!context.isFinishing() && !isShowing()) {
                super.show();
                // The status bar switches to light icons only after super.show returned without
                // throwing.
                if (changeStatuesBarIconColor) {
                    StatusBarLightMode.setLightStatusBar(context, true);  //状态栏图标颜色
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed, so the status bar reset and onDismiss run once per
        // show even when dismiss is called repeatedly.
        if (isShowing()) {
            if (changeStatuesBarIconColor) {
                StatusBarLightMode.setLightStatusBar(context, false);
            }
            super.dismiss();
            onDismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes straight to dismiss, so setCancelable has no effect here and no cancel
        // listener is notified.
        dismiss();
    }

    /**
     * The default returns false, leaving the long-click event unconsumed.
     */
    protected boolean onWidgetLongClick(View view) {
        return false;
    }

    protected void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * This overloads Dialog's setOnDismissListener with this class's own interface; the listener
     * fires only when dismiss finds the dialog showing.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    protected BaseActivity getBaseActivity() {
        return context;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Window settings that initConfig copies into the window's layout params; the constructor
     * supplies full width, wrap-content height, centre gravity, no offsets, dim 0.45, alpha 0.98,
     * cancel on outside touch and status bar switching.
     */
    public static class Config {
        private int width;
        private int height;
        /**
         * Becomes dimAmount, from 0 (no dimming) to 1 (fully dark), and works because initConfig
         * also sets FLAG_DIM_BEHIND.
         */
        private float dim;
        /**
         * The opacity of the whole dialog window, from 0 to 1.
         */
        private float alpha;
        private int offsetX;
        /**
         * Offsets are measured from the edge named by gravity, as WindowManager.LayoutParams x and
         * y are.
         */
        private int offsetY;
        private int gravity;


        private boolean canceledOnTouchOutSide;
        private boolean changeStatuesBarIconColor;

        public boolean isChangeStatuesBarIconColor() {
            return changeStatuesBarIconColor;
        }

        public void setChangeStatuesBarIconColor(boolean changeStatuesBarIconColor) {
            this.changeStatuesBarIconColor = changeStatuesBarIconColor;
        }

        public void setCanceledOnTouchOutSide(boolean canceledOnTouchOutSide) {
            this.canceledOnTouchOutSide = canceledOnTouchOutSide;
        }

        public boolean isCanceledOnTouchOutSide() {
            return canceledOnTouchOutSide;
        }

        public Config() {
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.gravity = Gravity.CENTER;
            this.offsetX = 0;
            this.offsetY = 0;
            this.dim = 0.45f;
            this.alpha = 0.98f;
            this.canceledOnTouchOutSide = true;
            this.changeStatuesBarIconColor = true;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public float getDim() {
            return dim;
        }

        public void setDim(float dim) {
            this.dim = dim;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * Called at the end of startInit, after views have been mapped and wired.
     */
    protected abstract void init();

    /**
     * Receives clicks from every view wired with this class's onClickListener.
     */
    protected abstract void onWidgetClick(View view);
}
