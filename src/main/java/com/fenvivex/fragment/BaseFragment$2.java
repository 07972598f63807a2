package com.fenvivex.fragment;

import android.view.View;

class BaseFragment$2
  implements View.OnLongClickListener
{
  final BaseFragment fragment;

  BaseFragment$2(BaseFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * The result goes back to the framework; true consumes the long press.
   */
  public boolean onLongClick(View view)
  {
    return this.fragment.onWidgetLongClick(view);
  }
}
