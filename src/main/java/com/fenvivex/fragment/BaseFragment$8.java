package com.fenvivex.fragment;

import android.view.View;
import android.view.animation.Animation;

class BaseFragment$8 extends BaseFragment.AnimationImp
{
  final BaseFragment fragment;
  private boolean isEnd = false;

  BaseFragment$8(BaseFragment fragment, View view)
  {
    fragment.super(view);
    this.fragment = fragment;
  }

  /**
   * Nothing else to do here, because the panel was made visible before the enter animation
   * started.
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
