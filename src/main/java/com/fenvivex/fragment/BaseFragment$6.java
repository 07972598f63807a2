package com.fenvivex.fragment;

import android.view.View;
import android.view.animation.Animation;

class BaseFragment$6 extends BaseFragment.AnimationImp
{
  final BaseFragment fragment;
  boolean isEnd = false;

  BaseFragment$6(BaseFragment fragment, View view)
  {
    fragment.super(view);
    this.fragment = fragment;
  }

  /**
   * Runs once. Hiding the banner triggers the retry: any saved failed request is sent again with
   * the same arguments.
   */
  public void onAnimationEnd(Animation animation)
  {
    if (!this.isEnd)
    {
      this.isEnd = true;
      super.onAnimationEnd(animation);
      // 8 is View.GONE. The detail panel closes together with the banner.
      this.fragment.fragmentNetworkFailureDetailContainerWidget.setVisibility(8);
      this.fragment.fragmentNetworkFailureContainerWidget.setVisibility(8);
      this.fragment.fragmentNetworkFailureContainerWidgetHiding = false;
      if (this.fragment.requestContent != null)
        this.fragment.sendNetworkRequestOnHorizontalProgress(this.fragment.requestContent.request, this.fragment.requestContent.entityResultClass, this.fragment.requestContent.entityResult, this.fragment.requestContent.viewConatiner, this.fragment.requestContent.callback, this.fragment.requestContent.needForePlate);
    }
  }
}
