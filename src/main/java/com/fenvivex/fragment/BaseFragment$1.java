package com.fenvivex.fragment;

import android.view.View;

class BaseFragment$1
  implements View.OnClickListener
{
  final BaseFragment fragment;

  BaseFragment$1(BaseFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * Every click on a mapped view goes to the fragment's onWidgetClick.
   */
  public void onClick(View view)
  {
    this.fragment.onWidgetClick(view);
  }
}
