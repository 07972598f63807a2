package com.fenvivex.fragment;

import android.view.View;
import android.view.animation.Animation;

class BaseFragment$5 extends BaseFragment.AnimationImp
{
  final BaseFragment fragment;
  private boolean isEnd = false;

  BaseFragment$5(BaseFragment fragment, View view)
  {
    fragment.super(view);
    this.fragment = fragment;
  }

  /**
   * isEnd makes the end handling run only once, even if onAnimationEnd fires again.
   */
  public void onAnimationEnd(Animation animation)
  {
    if (!this.isEnd)
    {
      this.isEnd = true;
      super.onAnimationEnd(animation);
    }
  }
}
