package com.fenvivex.fragment;

import android.widget.AbsListView;

class BrowsingRecordPetFragment$1
  implements AbsListView.OnScrollListener
{
  final BrowsingRecordPetFragment fragment;

  BrowsingRecordPetFragment$1(BrowsingRecordPetFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * A larger first visible index means the list scrolled down, which hides the bar. A smaller
   * index shows the bar.
   */
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // There is nothing to compare until the list has children.
    if (this.fragment.recordListView.getChildCount() > 0)
    {
      int[] location = new int[2];
      this.fragment.recordListView.getChildAt(0).getLocationOnScreen(location);
      if (firstVisibleItem != this.fragment.mListViewFirstItem)
      {
        if (firstVisibleItem > this.fragment.mListViewFirstItem)
        {
          if (!this.fragment.animationMoving && this.fragment.hasSearchBar)
            this.fragment.startHideAnimation();
        }
        else if (!this.fragment.hasSearchBar)
        {
          this.fragment.startShowAnimation();
        }
        // Remembers this item and position for the next callback.
        this.fragment.mListViewFirstItem = firstVisibleItem;
        this.fragment.mScreenY = location[1];
      }
      else
      {
        // With the same first item, compares its screen Y with the previous value. Moving up hides
        // the bar; moving down shows it.
        if (this.fragment.mScreenY > location[1])
        {
          if (!this.fragment.animationMoving && this.fragment.hasSearchBar)
            this.fragment.startHideAnimation();
        }
        else if (this.fragment.mScreenY < location[1] && !this.fragment.animationMoving && !this.fragment.hasSearchBar)
        {
          this.fragment.startShowAnimation();
        }
        this.fragment.mScreenY = location[1];
      }
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }
}
