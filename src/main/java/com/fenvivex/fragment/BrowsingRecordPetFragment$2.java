package com.fenvivex.fragment;

import android.view.animation.Animation;

class BrowsingRecordPetFragment$2
  implements Animation.AnimationListener
{
  final BrowsingRecordPetFragment fragment;

  BrowsingRecordPetFragment$2(BrowsingRecordPetFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.fragment.animationMoving = false;
    this.fragment.searchLayout.clearAnimation();
    // 8 is View.GONE. Clearing the animation first drops the fill-after offset.
    this.fragment.searchLayout.setVisibility(8);
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  /**
   * hasSearchBar drops as soon as hiding starts, so scroll events during the animation do not
   * start hiding again.
   */
  public void onAnimationStart(Animation animation)
  {
    this.fragment.animationMoving = true;
    this.fragment.hasSearchBar = false;
  }
}
