/*
 * A two-button dialog on BaseDialog's abstract_selector_dialog layout, whose content comes either
 * from a layout resource inflated later or from a ready View. startInit runs ViewMapper for this
 * class with the click listener, then initBase, then ViewMapper again with both listeners, and
 * only then the subclass init. A click on either button dismisses the dialog first and then calls
 * onClickLeft or onClickRight, which forward to the SelectorCallback when one is set; any other
 * click goes to onWidgetClick.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.SelectorCallback;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.view.mapper.ViewMapper;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

public abstract class AbstractSelectorDialog extends BaseDialog {
    protected Button leftButton;
    protected Button rightButton;
    @ViewMapIgnore
    private View contentView;
    /**
     * -1 means there is no layout resource: initBase inflates only when this is positive and
     * otherwise adds contentView as given.
     */
    private int contentLayout = -1;
    private FrameLayout content;
    private CharSequence leftFuncitonText;
    private CharSequence rightFunctionText;
    SelectorCallback callback;
    /**
     * dismiss runs before the left or right handler, so a handler that checks isShowing or opens
     * another dialog sees this one already closed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.leftButton:
                    dismiss();
                    onClickLeft();
                    break;
                case R.id.rightButton:
                    dismiss();
                    onClickRight();
                    break;
                default:
                    onWidgetClick(view);
                    break;
            }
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
     * Unlike the other constructors this one leaves callback null, so button clicks do nothing
     * until setCallback is called.
     */
    public AbstractSelectorDialog(BaseActivity context, Config config, int contentView, String leftFunciton, String rightFunction) {
        super(context, config, R.layout.abstract_selector_dialog);
        this.contentLayout = contentView;
        this.leftFuncitonText = leftFunciton;
        this.rightFunctionText = rightFunction;
    }

    protected AbstractSelectorDialog(BaseActivity context, SelectorCallback callback, int contentLayout, CharSequence leftFuncitonText, CharSequence rightFunctionText) {
        super(context, R.layout.abstract_selector_dialog);
        this.callback = callback;
        this.contentLayout = contentLayout;
        this.leftFuncitonText = leftFuncitonText;
        this.rightFunctionText = rightFunctionText;
    }

    /**
     * Takes a ready View; contentLayout stays -1, so initBase adds this view unchanged.
     */
    protected AbstractSelectorDialog(BaseActivity context, SelectorCallback callback, View contentView, CharSequence leftFuncitonText, CharSequence rightFunctionText) {
        super(context, R.layout.abstract_selector_dialog);
        this.callback = callback;
        this.contentView = contentView;
        this.leftFuncitonText = leftFuncitonText;
        this.rightFunctionText = rightFunctionText;
    }

    protected AbstractSelectorDialog(BaseActivity context, SelectorCallback callback, Config config, int contentLayout, CharSequence leftFuncitonText, CharSequence rightFunctionText) {
        super(context, config, R.layout.abstract_selector_dialog);
        this.callback = callback;
        this.contentLayout = contentLayout;
        this.leftFuncitonText = leftFuncitonText;
        this.rightFunctionText = rightFunctionText;
    }

    @Override
    protected void startInit() {
        // initBase reads content, leftButton and rightButton, so these must be non-null once this
        // first mapping call returns.
        ViewMapper.map2View4SingleClass(AbstractSelectorDialog.class, this, this, true, onClickListener);
        initBase();
        ViewMapper.map2View(AbstractSelectorDialog.class, this, this, true, onClickListener, onLongClickListener);
        init();
    }

    private void initBase() {
        // Inflated with no parent, so the root's layout_ attributes are not turned into layout
        // params; addView then gives the view the frame's defaults.
        if (contentLayout > 0) {
            contentView = getBaseActivity().getLayoutInflater().inflate(contentLayout, null);
        }
        content.addView(contentView);
        leftButton.setText(leftFuncitonText);
        rightButton.setText(rightFunctionText);
    }

    /**
     * leftButton starts null and is needed already inside startInit, so call this only after
     * startInit has run.
     */
    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    protected void onClickLeft() {
        if(callback!= null) {
            callback.onClickLeftFunction();
        }
    }

    protected void onClickRight() {
        if(callback!= null) {
            callback.onClickRightFunction();
        }
    }

    public void setCallback(SelectorCallback callback) {
        this.callback = callback;
    }

    /**
     * By default, clicks on widgets other than the two buttons are ignored; subclasses override
     * this to handle them.
     */
    @Override
    protected void onWidgetClick(View view) {

    }
}
