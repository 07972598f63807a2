/*
 * Builds a tabbed page: a header layout supplied by the subclass holds one widget per tab, and a
 * shared container shows the segment picked by tapping one of them. initBaseView places the header
 * and that container either side by side in a linear layout or stacked in a frame layout, as
 * tabHeaderFloatOnPages decides, and then wires the tab click listeners. A click stores the new
 * index in currentItemSegmentIndex, refreshes every widget's selected state and asks the matching
 * segment to appear in the container. onDidAttach repeats those two steps for the stored index.
 * Widget ids and segments are matched by position, so entry i of one goes with entry i of the
 * other.
 */
package com.fenvivex.segment;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvivex.R;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

@SuppressLint("RtlHardcoded")
public abstract class TabSegment extends BaseSegment {

    /**
     * Side of the page the tab header sits on; initBaseView reads it once.
     */
    public enum TabHeaderGravity {
        TOP, BOTTOM, LEFT, RIGHT
    }

    @TypeMarker
    private LinearLayout linearLayoutContainer;

    /**
     * Holds the current item segment; it is built in code, and its id is the target passed to
     * appear.
     */
    @TypeMarker
    @ViewMapIgnore
    private FrameLayout itemSegmentsContainer;

    @TypeMarker
    private View tabHeader;

    @TypeMarker
    private FrameLayout frameLayoutContainer;

    /**
     * Filled from getItemSegments in initBaseView, indexed the same way as itemWidgetIds.
     */
    private Segment[] itemSegments;

    /**
     * Ids of the tab widgets inside the tab header; position i selects itemSegments[i].
     */
    int[] itemWidgetIds;

    private View[] itemWidgets;

    /**
     * Kept across attaches so onDidAttach restores the last tab; starts at the first one.
     */
    int currentItemSegmentIndex = 0;

    public TabSegment(DisappearPattern pattern) {
        super(pattern);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.tab_segment;
    }

    /**
     * Maps the clicked view back to its tab by a linear search on its id, so a view whose id is
     * not listed does nothing. With ids {a, b, c}, a click on b sets the index to 1 and shows
     * segment 1.
     */
    private View.OnClickListener onTabItemWidgetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < itemWidgetIds.length; i++) {
                if (v.getId() == itemWidgetIds[i]) {
                    currentItemSegmentIndex = i;
                    onItemWidgetSelectedChange(i);
                    showTagItemSegment(i);
                    // Only the first match counts, so duplicate ids resolve to the lowest index.
                    break;
                }
            }
        }
    };

    /**
     * Left empty because tab clicks go through onTabItemWidgetClickListener.
     */
    @Override
    protected void onWidgetClick(View view) {

    }

    @SuppressLint("InflateParams")
    @Override
    protected void initBaseView(View contentView) {

        itemSegmentsContainer = new FrameLayout(getBaseSegmentActivity());
        itemSegmentsContainer.setId(35);
        itemSegmentsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Inflated without a parent, so the root's layout_ attributes are not applied; the header
        // takes the params its container assigns when it is added.
        tabHeader = LayoutInflater.from(getBaseSegmentActivity()).inflate(getTabHeaderLayout(), null);

        // A value of 0 or more selects overlay mode: the header is added last so it is drawn over
        // the pages, and the value becomes the pages' margin in pixels on the header's side. For
        // example, 48 with TOP leaves the top 48 px of the pages uncovered, while 0 lets the
        // header overlap them.
        if (tabHeaderFloatOnPages() > -1) {
            linearLayoutContainer.setVisibility(View.GONE);
            frameLayoutContainer.addView(itemSegmentsContainer);
            frameLayoutContainer.addView(tabHeader);
            // The header is pinned to one edge by gravity, and the pages are inset on that same
            // edge.
            switch (getTabHeaderGravity()) {
                case TOP:
                    FrameLayout.LayoutParams flpTOP = (FrameLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    flpTOP.width = LayoutParams.MATCH_PARENT;
                    flpTOP.height = LayoutParams.MATCH_PARENT;
                    flpTOP.topMargin = tabHeaderFloatOnPages();
                    itemSegmentsContainer.setLayoutParams(flpTOP);
                    flpTOP = (FrameLayout.LayoutParams) tabHeader.getLayoutParams();
                    flpTOP.gravity = Gravity.TOP;
                    tabHeader.setLayoutParams(flpTOP);
                    break;
                case BOTTOM:
                    FrameLayout.LayoutParams flpBOTTOM = (FrameLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    flpBOTTOM.width = LayoutParams.MATCH_PARENT;
                    flpBOTTOM.height = LayoutParams.MATCH_PARENT;
                    flpBOTTOM.bottomMargin = tabHeaderFloatOnPages();
                    itemSegmentsContainer.setLayoutParams(flpBOTTOM);
                    flpBOTTOM = (FrameLayout.LayoutParams) tabHeader.getLayoutParams();
                    flpBOTTOM.gravity = Gravity.BOTTOM;
                    tabHeader.setLayoutParams(flpBOTTOM);
                    break;
                case LEFT:
                    FrameLayout.LayoutParams flpLEFT = (FrameLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    flpLEFT.width = LayoutParams.MATCH_PARENT;
                    flpLEFT.height = LayoutParams.MATCH_PARENT;
                    flpLEFT.leftMargin = tabHeaderFloatOnPages();
                    itemSegmentsContainer.setLayoutParams(flpLEFT);
                    flpLEFT = (FrameLayout.LayoutParams) tabHeader.getLayoutParams();
                    flpLEFT.gravity = Gravity.LEFT;
                    tabHeader.setLayoutParams(flpLEFT);
                    break;
                case RIGHT:
                    FrameLayout.LayoutParams flpRIGHT = (FrameLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    flpRIGHT.width = LayoutParams.MATCH_PARENT;
                    flpRIGHT.height = LayoutParams.MATCH_PARENT;
                    flpRIGHT.rightMargin = tabHeaderFloatOnPages();
                    itemSegmentsContainer.setLayoutParams(flpRIGHT);
                    flpRIGHT = (FrameLayout.LayoutParams) tabHeader.getLayoutParams();
                    flpRIGHT.gravity = Gravity.RIGHT;
                    tabHeader.setLayoutParams(flpRIGHT);
                    break;
                default:
                    break;
            }
        } else {
            // Default path (-1): the header and the pages sit side by side without overlapping.
            frameLayoutContainer.setVisibility(View.GONE);
            // The order of the addView calls decides which end the header lands on.
            switch (getTabHeaderGravity()) {
                case TOP:
                    linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutContainer.addView(tabHeader);
                    linearLayoutContainer.addView(itemSegmentsContainer);
                    LinearLayout.LayoutParams llpTOP = (LinearLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    llpTOP.height = LayoutParams.MATCH_PARENT;
                    llpTOP.width = LayoutParams.MATCH_PARENT;
                    itemSegmentsContainer.setLayoutParams(llpTOP);
                    break;
                case BOTTOM:
                    linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutContainer.setGravity(Gravity.BOTTOM);
                    linearLayoutContainer.addView(itemSegmentsContainer);
                    LinearLayout.LayoutParams llpBOTTOM = (LinearLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    // Zero height with weight 1 makes the pages fill only what is left above the
                    // header; MATCH_PARENT alone would leave the header no room.
                    llpBOTTOM.height = 0;
                    llpBOTTOM.width = LayoutParams.MATCH_PARENT;
                    llpBOTTOM.weight = 1;
                    itemSegmentsContainer.setLayoutParams(llpBOTTOM);
                    linearLayoutContainer.addView(tabHeader);
                    llpBOTTOM = (LinearLayout.LayoutParams) tabHeader.getLayoutParams();
                    tabHeader.setLayoutParams(llpBOTTOM);
                    break;
                case LEFT:
                    linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayoutContainer.addView(tabHeader);
                    linearLayoutContainer.addView(itemSegmentsContainer);
                    LinearLayout.LayoutParams llpLEFT = (LinearLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    llpLEFT.height = LayoutParams.MATCH_PARENT;
                    llpLEFT.width = LayoutParams.MATCH_PARENT;
                    itemSegmentsContainer.setLayoutParams(llpLEFT);
                    break;
                case RIGHT:
                    linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayoutContainer.addView(itemSegmentsContainer);
                    LinearLayout.LayoutParams llpRIGHT = (LinearLayout.LayoutParams) itemSegmentsContainer.getLayoutParams();
                    llpRIGHT.height = LayoutParams.MATCH_PARENT;
                    // Same weighting as BOTTOM, along the width, so the header keeps its space on
                    // the right.
                    llpRIGHT.width = 0;
                    llpRIGHT.weight = 1;
                    linearLayoutContainer.setGravity(Gravity.RIGHT);
                    itemSegmentsContainer.setLayoutParams(llpRIGHT);
                    linearLayoutContainer.addView(tabHeader);
                    break;
                default:
                    break;
            }
        }

        // itemSegments needs at least as many entries as itemWidgetIds, since a click on widget i
        // shows itemSegments[i].
        itemSegments = getItemSegments();

        itemWidgetIds = getTabItemWidgetIds();

        itemWidgets = new View[itemWidgetIds.length];

        for (int i = 0; i < itemWidgetIds.length; i++) {
            // Each id must exist in the header layout; otherwise findViewById returns null and
            // this call throws.
            itemWidgets[i] = tabHeader.findViewById(itemWidgetIds[i]);
            itemWidgets[i].setOnClickListener(onTabItemWidgetClickListener);
        }
    }

    /**
     * Runs on every attach, so a re-attached page shows the last chosen tab rather than the first.
     */
    @Override
    public void onDidAttach() {
        onItemWidgetSelectedChange(currentItemSegmentIndex);
        showTagItemSegment(currentItemSegmentIndex);
    }

    /**
     * Gives the chosen segment the activity, this segment as parent and the pages container id as
     * its target.
     */
    final void showTagItemSegment(int itemIndex) {
        itemSegments[itemIndex].appear(this.getBaseSegmentActivity(), this, itemSegmentsContainer.getId());
    }

    public View getTabHeader() {
        return tabHeader;
    }

    public int getcurrentItemSegmentIndex() {
        return currentItemSegmentIndex;
    }

    /**
     * Reads itemSegments, so it is only usable after initBaseView.
     */
    public Segment getCurrentItemSegment() {
        return itemSegments[currentItemSegmentIndex];
    }

    /**
     * Marks exactly one widget as selected and clears all the others; an override that skips super
     * leaves the states unchanged.
     */
    protected void onItemWidgetSelectedChange(int ItemSegmentIndex) {
        for (int i = 0; i < itemWidgets.length; i++) {
            if (ItemSegmentIndex == i) {
                itemWidgets[i].setSelected(true);
            } else {
                itemWidgets[i].setSelected(false);
            }
        }
    }

    /**
     * Returning -1 keeps the side-by-side layout; override it to return a margin of 0 or more to
     * float the header over the pages.
     */
    protected int tabHeaderFloatOnPages() {
        return -1;
    }

    protected abstract int[] getTabItemWidgetIds();

    protected abstract TabHeaderGravity getTabHeaderGravity();

    protected abstract Segment[] getItemSegments();

    /**
     * Layout resource inflated as the header; it must contain a view for every id from
     * getTabItemWidgetIds.
     */
    protected abstract int getTabHeaderLayout();
}
