package com.fenvivex.fragment;

import com.fenvivex.view.HorizontalProgressBar;

class BaseFragment$4
  implements HorizontalProgressBar.OnProgressListener
{
  final BaseFragment fragment;

  BaseFragment$4(BaseFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onComplete()
  {
    // 8 is View.GONE, so the bar hides itself once progress completes.
    this.fragment.fragmentProgressBar.setVisibility(8);
  }

  public void onProgress(int progress)
  {
  }
}
