/*
 * A horizontal LinearLayout holding a ClearEditTextView and an eye icon that toggles whether the
 * password is masked. Clicking the icon starts a short vertical shake on the text field. Only when
 * that animation ends does the listener swap the icon, input type and transformation method, flip
 * isShowing and show the keyboard. Each constructor configures the shared animation, builds the
 * field from the same arguments it received, then calls init to add both children. Text, hint and
 * watcher calls are passed straight to the field.
 */
package com.fenvivex.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.SystemUtils;

public class PasswordEditText extends LinearLayout {
    ImageView eyeImageView;
    ClearEditTextView clearEditTextView;
    /**
     * False means the text is masked; it is read and flipped only when the shake animation ends.
     */
    boolean isShowing = false;
    Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // isShowing still holds the state before the toggle, so true here means visible text
            // is being masked again.
            if (isShowing) {
                eyeImageView.setImageResource(R.drawable.icon_hide_password);
                // Both values are switched: the input type sets the keyboard and variation flags,
                // while the transformation method controls how the characters are rendered.
                clearEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                clearEditTextView.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            } else {
                eyeImageView.setImageResource(R.drawable.icon_show_password);
                clearEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                clearEditTextView.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            }
            // Flipped after the branches, so the branch above chose based on the old state.
            isShowing = !isShowing;
            SystemUtils.showKeyboard(getContext(), clearEditTextView);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Moves the field by up to 10 pixels on the y axis; with CycleInterpolator(3) over 300 ms it
     * swings back and forth three full cycles.
     */
    Animation translateAnimation = new TranslateAnimation(0f, 0f, 0f, 10f);

    public PasswordEditText(Context context) {
        super(context);
        // The three animation settings are repeated in every constructor and applied before the
        // field is created.
        translateAnimation.setInterpolator(new CycleInterpolator(3));
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(listener);
        clearEditTextView = new ClearEditTextView(context);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        translateAnimation.setInterpolator(new CycleInterpolator(3));
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(listener);
        // The field gets the same attrs as this layout, so attributes declared on this view in XML
        // also style the text field.
        clearEditTextView = new ClearEditTextView(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        translateAnimation.setInterpolator(new CycleInterpolator(3));
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(listener);
        clearEditTextView = new ClearEditTextView(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        eyeImageView = new ImageView(context);
        eyeImageView.setImageResource(R.drawable.icon_hide_password);
        // Starts masked with the hide icon, matching isShowing = false.
        clearEditTextView.setBackgroundResource(R.color.transparent);
        clearEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        clearEditTextView.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        clearEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean focus) {
                // The layout's selected state mirrors the field's focus, so a selector drawable on
                // the layout can react to focus.
                setSelected(focus);
            }
        });
        setOrientation(HORIZONTAL);
        setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 gives the field all the width left after the icon.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(clearEditTextView, lp);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The 5 dp gap between field and icon is converted to pixels for this display.
        lp.leftMargin = DisplayUtil.dpToPx(context, 5.0F);
        // The icon copies the field's vertical padding, so both are centered the same way.
        eyeImageView.setPadding(0, clearEditTextView.getPaddingTop(), 0, clearEditTextView.getPaddingBottom());
        addView(eyeImageView, lp);
    }

    @SuppressWarnings("unused")
    public void setHint(CharSequence hint) {
        clearEditTextView.setHint(hint);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate is called after XML inflation, so inflated instances get the icon's
        // click handler here.
        eyeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeViewWithAnimation();
            }
        });
    }

    @SuppressWarnings("unused")
    public Editable getText() {
        return clearEditTextView.getText();
    }

    public void setText(CharSequence text) {
        clearEditTextView.setText(text);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        clearEditTextView.addTextChangedListener(textWatcher);
    }

    final void changeViewWithAnimation() {
        // The visible toggle happens in the listener's onAnimationEnd, after the 300 ms shake, not
        // at the moment of the click.
        clearEditTextView.startAnimation(translateAnimation);
    }
}
