package com.fenvivex.fragment;

import android.view.animation.Animation;

class BrowsingRecordPetFragment$3
  implements Animation.AnimationListener
{
  final BrowsingRecordPetFragment fragment;

  BrowsingRecordPetFragment$3(BrowsingRecordPetFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * The bar counts as shown only once the slide-in ends.
   */
  public void onAnimationEnd(Animation animation)
  {
    this.fragment.animationMoving = false;
    this.fragment.hasSearchBar = true;
    // Clearing the finished animation leaves the bar at its layout position.
    this.fragment.searchLayout.clearAnimation();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
    this.fragment.animationMoving = true;
  }
}
