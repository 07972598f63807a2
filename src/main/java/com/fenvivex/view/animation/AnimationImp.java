/*
 * Animation listener that keeps a reference to the animated view and only acts when the animation
 * ends.
 */
package com.fenvivex.view.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Clears the view's animation when it ends; subclasses add their own end handling.
 */
public class AnimationImp implements Animation.AnimationListener {
	protected View view;

	public AnimationImp(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Detaches the finished animation from the view; subclasses that override this should call
		// super to keep that.
		view.clearAnimation();
	}
}
