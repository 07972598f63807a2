package com.fenvivex.fragment;

import android.view.View;

import com.fenvivex.R;

class BaseFragment$3
  implements View.OnClickListener
{
  final BaseFragment fragment;

  BaseFragment$3(BaseFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Taps are ignored while the banner is hiding. The tips area hides the banner, and the detail
   * button toggles the details.
   */
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      return;
    case R.id.fragmentNetworkFailureTipsWidget:
      if (!this.fragment.fragmentNetworkFailureContainerWidgetHiding)
        this.fragment.hideNetworkFaillureContainer();
      return;
    // Falls out of the switch into the toggle below.
    case R.id.fragmentNetworkFailureShowDetailWidget:
    }
    if (!this.fragment.fragmentNetworkFailureContainerWidgetHiding)
      this.fragment.showOrHideNetworkFaillureDetail();
  }
}
