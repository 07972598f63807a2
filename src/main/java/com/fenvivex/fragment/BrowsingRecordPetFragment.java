/*
 * Shows a list of 20 empty records under a search bar that slides up out of view when the list is
 * scrolled toward later items and slides back when scrolled the other way. initView attaches an
 * Adapter over records, a blank header view and a SearchBarScrollListener. The scroll listener
 * compares the first visible position and the top child's on-screen Y with the values it saved
 * last time to pick a direction. The animation listeners keep animationMoving and hasSearchBar in
 * step so that repeated scroll events do not restart the same slide.
 */
package com.fenvivex.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.view.adapter.AbstractAdapter;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.util.ArrayList;
import java.util.List;

public class BrowsingRecordPetFragment
  extends BaseFragment
{
  /**
   * Set true by an animation listener's start callback and false at its end, and also reset by
   * both start methods. Hide requests check it.
   */
  boolean animationMoving = false;
  /**
   * Becomes false as soon as a hide animation starts and true only when a show animation ends.
   */
  boolean hasSearchBar = true;
  /**
   * Last first-visible position and last on-screen Y of the list's top child; the scroll listener
   * compares against these.
   */
  int mListViewFirstItem = 0;
  int mScreenY = 0;

  ListView recordListView;

  List<Record> records = new ArrayList();

  LinearLayout searchLayout;

  public BrowsingRecordPetFragment()
  {
    // The loop exits through the return once i reaches 20, so exactly 20 records are added.
    for (int i = 0; ; i++)
    {
      if (i >= 20)
        return;
      this.records.add(new Record());
    }
  }

  protected int getContentViewLayoutId()
  {
    return R.layout.browsing_record_fragment;
  }

  protected void initView(View view)
  {
    this.recordListView.setAdapter(new Adapter());
    this.recordListView.addHeaderView(LayoutInflater.from(getBaseActivity()).inflate(R.layout.blank_head_view, null));
    this.recordListView.setAdapter(new Adapter());
    this.recordListView.setOnScrollListener(new SearchBarScrollListener(this));
  }

  protected void onWidgetClick(View view)
  {
  }

  final void startHideAnimation()
  {
    // Slide distance is the bar's height plus 20dp converted to pixels. For example, with a height
    // of 120 and a conversion result of 40, the bar moves from 0 to -160.
    int i = this.searchLayout.getHeight() + DisplayUtil.dpToPx(getBaseActivity(), 20.0F);
    this.animationMoving = false;
    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, DisplayUtil.dpToPx(getBaseActivity(), 0.0F), -i);
    animation.setDuration(500L);
    // fillAfter holds the bar at its end offset until the end listener clears the animation and
    // sets GONE.
    animation.setFillAfter(true);
    animation.setAnimationListener(new SearchBarHideAnimationListener(this));
    this.searchLayout.startAnimation(animation);
  }

  final void startShowAnimation()
  {
    // The bar must be visible before it slides in.
    this.searchLayout.setVisibility(View.VISIBLE);
    int i = this.searchLayout.getHeight() + DisplayUtil.dpToPx(getBaseActivity(), 20.0F);
    this.animationMoving = false;
    // Starts one slide distance above its rest position and moves back to 0.
    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -i, 0.0F);
    animation.setDuration(500L);
    animation.setFillAfter(true);
    animation.setAnimationListener(new SearchBarShowAnimationListener(this));
    this.searchLayout.startAnimation(animation);
  }

  /**
   * Binds each Record to the browsing_record_pet_item layout through ViewHolder; neither item
   * callback changes anything yet.
   */
  class Adapter extends AbstractAdapter<BrowsingRecordPetFragment.Record, BrowsingRecordPetFragment.ViewHolder>
  {
    public Adapter()
    {
      super(BrowsingRecordPetFragment.this.getBaseActivity(), R.layout.browsing_record_pet_item, BrowsingRecordPetFragment.this.records, BrowsingRecordPetFragment.ViewHolder.class);
    }

    protected void onItemWidgetClick(BrowsingRecordPetFragment.ViewHolder holder, View view, int position, BrowsingRecordPetFragment.Record record)
    {
      switch (view.getId())
      {
      default:
        return;
      }
    }

    protected void setupConvertView(View view, BrowsingRecordPetFragment.ViewHolder holder, int position, BrowsingRecordPetFragment.Record record)
    {
    }
  }

  class Record
  {
    String name;

    Record()
    {
    }
  }

  static class ViewHolder
  {

    @ViewMapClickable
    View itemWidget;
  }

  static class SearchBarScrollListener
    implements AbsListView.OnScrollListener
  {
    final BrowsingRecordPetFragment fragment;

    SearchBarScrollListener(BrowsingRecordPetFragment fragment)
    {
      this.fragment = fragment;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
      // A child view must exist to read an on-screen position.
      if (this.fragment.recordListView.getChildCount() > 0)
      {
        int[] location = new int[2];
        this.fragment.recordListView.getChildAt(0).getLocationOnScreen(location);
        // When the first visible position changed, the direction comes from comparing positions.
        // Otherwise it comes from the top child's Y: a saved 300 against a current 280 means the
        // content moved up, so the bar hides.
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
          // The saved values are updated only after the direction has been chosen.
          this.fragment.mListViewFirstItem = firstVisibleItem;
          this.fragment.mScreenY = location[1];
        }
        else
        {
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

  static class SearchBarHideAnimationListener
    implements Animation.AnimationListener
  {
    final BrowsingRecordPetFragment fragment;

    SearchBarHideAnimationListener(BrowsingRecordPetFragment fragment)
    {
      this.fragment = fragment;
    }

    public void onAnimationEnd(Animation animation)
    {
      this.fragment.animationMoving = false;
      this.fragment.searchLayout.clearAnimation();
      // Clearing the animation first drops the fill-after offset.
      this.fragment.searchLayout.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
      this.fragment.animationMoving = true;
      // Cleared at the start so scroll events during the slide do not ask for another hide.
      this.fragment.hasSearchBar = false;
    }
  }

  static class SearchBarShowAnimationListener
    implements Animation.AnimationListener
  {
    final BrowsingRecordPetFragment fragment;

    SearchBarShowAnimationListener(BrowsingRecordPetFragment fragment)
    {
      this.fragment = fragment;
    }

    public void onAnimationEnd(Animation animation)
    {
      this.fragment.animationMoving = false;
      // The bar counts as present only after it has fully slid back into place.
      this.fragment.hasSearchBar = true;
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
}
