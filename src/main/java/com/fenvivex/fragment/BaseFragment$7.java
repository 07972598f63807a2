package com.fenvivex.fragment;

import android.view.View;
import android.view.animation.Animation;

class BaseFragment$7 extends BaseFragment.AnimationImp
{
  final BaseFragment fragment;
  private boolean isEnd = false;

  BaseFragment$7(BaseFragment fragment, View view)
  {
    fragment.super(view);
    this.fragment = fragment;
  }

  /**
   * The panel turns GONE (8) only after the exit animation, so it stays visible while it slides
   * out.
   */
  public void onAnimationEnd(Animation animation)
  {
    if (!this.isEnd)
    {
      this.isEnd = true;
      super.onAnimationEnd(animation);
      this.fragment.fragmentNetworkFailureDetailContainerWidget.setVisibility(8);
    }
  }
}
