/*
 * Holds per-side settings for four siders: content view, view size, open size, close size, maximum
 * outside and inside offsets, and placement mode. Each getter and setter routes a SiderPosition
 * through a switch to the matching top, bottom, left or right field, so all four sides share one
 * API. The constructor seeds the sizes with defaults, and a subclass such as
 * TopRefreshBottomLoadMoreView builds an instance in onCreateSiderConfig and overwrites values
 * side by side. NONE is accepted by every method, but it reads as zero or null and writes nothing.
 */
package com.fenvivex.view.siderload;

import android.view.View;

public class SiderConfig {

    // //////////////上侧边栏///////////////////

    SiderPlaceMode topSiderPlaceMode = SiderPlaceMode.ABOVE;

    /**
     * Content view for this side; it is null until setSiderContentView stores one, and
     * getSiderContentView returns that same reference.
     */
    View topSiderContentView;

    /**
     * The constructor sets this to DEFAULT_SIDER_VIEW_SIZE, which is 400.
     */
    int topSiderViewSize;

    /**
     * The constructor sets this to DEFAULT_SIDER_SIZE, which is 200.
     */
    int topSiderOpenSize;

    /**
     * The constructor sets this to 0.
     */
    int topSiderCloseSize;

    /**
     * The constructor gives no default, so this keeps the int default 0 until setMaxOutsideOffset
     * writes it.
     */
    int topMaxOutsideOffset;

    /**
     * Likewise 0 until setMaxInsideOffset writes it.
     */
    int topMaxInsideOffset;

    // //////////////底侧边栏///////////////////

    SiderPlaceMode bottomSiderPlaceMode = SiderPlaceMode.ABOVE;

    /**
     * The bottom, left and right groups start like the top group: null view, view size 400, open
     * size 200, close size 0 and both offsets 0.
     */
    View bottomSiderContentView;

    int bottomSiderViewSize;

    int bottomSiderOpenSize;

    int bottomSiderCloseSize;

    int bottomMaxOutsideOffset;

    int bottomMaxInsideOffset;

    // ///////////////左侧边栏//////////////////

    SiderPlaceMode leftSiderPlaceMode = SiderPlaceMode.ABOVE;

    View leftSiderContentView;

    int leftSiderViewSize;

    int leftSiderOpenSize;

    int leftSiderCloseSize;

    int leftMaxOutsideOffset;

    int leftMaxInsideOffset;

    // ///////////////右侧边栏//////////////////

    SiderPlaceMode rightSiderPlaceMode = SiderPlaceMode.ABOVE;

    View rightSiderContentView;

    int rightSiderViewSize;

    int rightSiderOpenSize;

    int rightSiderCloseSize;

    int rightMaxOutsideOffset;

    int rightMaxInsideOffset;

    /**
     * Base default for every open size; the raw number is stored as is, with no unit conversion in
     * this class.
     */
    private static final int DEFAULT_SIDER_SIZE = 200;

    /**
     * Twice the open default, so each side's default view size is 400.
     */
    private static final int DEFAULT_SIDER_VIEW_SIZE = DEFAULT_SIDER_SIZE * 2;

    /**
     * Gives every side the same start: view size 400, open size 200, close size 0. Place modes
     * come from the field initializers as ABOVE, while the offsets and content views keep the Java
     * defaults of 0 and null.
     */
    public SiderConfig() {
        super();
        topSiderViewSize = DEFAULT_SIDER_VIEW_SIZE;
        leftSiderViewSize = DEFAULT_SIDER_VIEW_SIZE;
        rightSiderViewSize = DEFAULT_SIDER_VIEW_SIZE;
        bottomSiderViewSize = DEFAULT_SIDER_VIEW_SIZE;
        topSiderOpenSize = DEFAULT_SIDER_SIZE;
        leftSiderOpenSize = DEFAULT_SIDER_SIZE;
        rightSiderOpenSize = DEFAULT_SIDER_SIZE;
        bottomSiderOpenSize = DEFAULT_SIDER_SIZE;
        // Close sizes are written as 0 explicitly, which is the same value the fields would hold
        // anyway.
        topSiderCloseSize = 0;
        leftSiderCloseSize = 0;
        rightSiderCloseSize = 0;
        bottomSiderCloseSize = 0;
    }

    /**
     * Returns the mode stored for the side. Because this is a switch on an enum, a null position
     * throws NullPointerException here and in every other accessor.
     */
    public SiderPlaceMode getSiderPlaceMode(SiderPosition siderPosition) {
        // Stays null for NONE, the only case that assigns nothing.
        SiderPlaceMode siderPlaceMode = null;
        switch (siderPosition) {
            case TOP_SIDER:
                siderPlaceMode = this.topSiderPlaceMode;
                break;
            case BOTTOM_SIDER:
                siderPlaceMode = this.bottomSiderPlaceMode;
                break;
            case LEFT_SIDER:
                siderPlaceMode = this.leftSiderPlaceMode;
                break;
            case RIGHT_SIDER:
                siderPlaceMode = this.rightSiderPlaceMode;
                break;
            case NONE:
                break;
        }
        return siderPlaceMode;
    }

    /**
     * Writes the mode for one side, and NONE does nothing. A null mode is stored as given, after
     * which the getter returns null for that side.
     */
    public void setSiderPlaceMode(SiderPosition siderPosition, SiderPlaceMode siderPlaceMode) {
        switch (siderPosition) {
            case TOP_SIDER:
                this.topSiderPlaceMode = siderPlaceMode;
                break;
            case BOTTOM_SIDER:
                this.bottomSiderPlaceMode = siderPlaceMode;
                break;
            case LEFT_SIDER:
                this.leftSiderPlaceMode = siderPlaceMode;
                break;
            case RIGHT_SIDER:
                this.rightSiderPlaceMode = siderPlaceMode;
                break;
            case NONE:
                break;
        }
    }

    /**
     * Returns the side's view size, 400 unless it was changed; NONE falls through to 0.
     */
    public int getSiderViewSize(SiderPosition siderPosition) {
        int viewSize = 0;
        switch (siderPosition) {
            case TOP_SIDER:
                viewSize = this.topSiderViewSize;
                break;
            case BOTTOM_SIDER:
                viewSize = this.bottomSiderViewSize;
                break;
            case LEFT_SIDER:
                viewSize = this.leftSiderViewSize;
                break;
            case RIGHT_SIDER:
                viewSize = this.rightSiderViewSize;
                break;
            case NONE:
                break;
        }
        return viewSize;
    }

    /**
     * Overwrites the 400 default for one side; the value is stored without a check, so zero or a
     * negative number is kept too.
     */
    public void setSiderViewSize(SiderPosition siderPosition, int viewSize) {
        switch (siderPosition) {
            case TOP_SIDER:
                this.topSiderViewSize = viewSize;
                break;
            case BOTTOM_SIDER:
                this.bottomSiderViewSize = viewSize;
                break;
            case LEFT_SIDER:
                this.leftSiderViewSize = viewSize;
                break;
            case RIGHT_SIDER:
                this.rightSiderViewSize = viewSize;
                break;
            case NONE:
                break;
        }
    }

    /**
     * Returns 200 by default for each of the four sides and 0 for NONE.
     * TopRefreshBottomLoadMoreView replaces the top value with the title bar height and the bottom
     * value with 30dp.
     */
    public int getSiderOpenSize(SiderPosition siderPosition) {
        int openSize = 0;
        switch (siderPosition) {
            case TOP_SIDER:
                openSize = this.topSiderOpenSize;
                break;
            case BOTTOM_SIDER:
                openSize = this.bottomSiderOpenSize;
                break;
            case LEFT_SIDER:
                openSize = this.leftSiderOpenSize;
                break;
            case RIGHT_SIDER:
                openSize = this.rightSiderOpenSize;
                break;
            case NONE:
                break;
        }
        return openSize;
    }

    /**
     * Returns 0 for every side unless setSiderCloseSize changed it, so NONE and an untouched side
     * read the same.
     */
    public int getSiderCloseSize(SiderPosition siderPosition) {
        int closeSize = 0;
        switch (siderPosition) {
            case TOP_SIDER:
                closeSize = this.topSiderCloseSize;
                break;
            case BOTTOM_SIDER:
                closeSize = this.bottomSiderCloseSize;
                break;
            case LEFT_SIDER:
                closeSize = this.leftSiderCloseSize;
                break;
            case RIGHT_SIDER:
                closeSize = this.rightSiderCloseSize;
                break;
            case NONE:
                break;
        }
        return closeSize;
    }

    /**
     * Like the other setters here, this ignores NONE without an error.
     */
    public void setSiderOpenSize(SiderPosition siderPosition, int openSize) {
        switch (siderPosition) {
            case TOP_SIDER:
                this.topSiderOpenSize = openSize;
                break;
            case BOTTOM_SIDER:
                this.bottomSiderOpenSize = openSize;
                break;
            case LEFT_SIDER:
                this.leftSiderOpenSize = openSize;
                break;
            case RIGHT_SIDER:
                this.rightSiderOpenSize = openSize;
                break;
            case NONE:
                break;
        }
    }

    /**
     * Stores the close size for one side without comparing it to the open size.
     */
    public void setSiderCloseSize(SiderPosition siderPosition, int closeSize) {
        switch (siderPosition) {
            case TOP_SIDER:
                this.topSiderCloseSize = closeSize;
                break;
            case BOTTOM_SIDER:
                this.bottomSiderCloseSize = closeSize;
                break;
            case LEFT_SIDER:
                this.leftSiderCloseSize = closeSize;
                break;
            case RIGHT_SIDER:
                this.rightSiderCloseSize = closeSize;
                break;
            case NONE:
                break;
        }
    }

    /**
     * Reads the side's inside limit, which is 0 unless set; TopRefreshBottomLoadMoreView sets 0
     * explicitly for the top and bottom sides.
     */
    public int getMaxInsideOffset(SiderPosition siderPosition) {
        int maxInsideOffset = 0;
        switch (siderPosition) {
            case TOP_SIDER:
                maxInsideOffset = this.topMaxInsideOffset;
                break;
            case BOTTOM_SIDER:
                maxInsideOffset = this.bottomMaxInsideOffset;
                break;
            case LEFT_SIDER:
                maxInsideOffset = this.leftMaxInsideOffset;
                break;
            case RIGHT_SIDER:
                maxInsideOffset = this.rightMaxInsideOffset;
                break;
            case NONE:
                break;
        }
        return maxInsideOffset;
    }

    public void setMaxInsideOffset(SiderPosition siderPosition, int maxInsideOffset) {
        switch (siderPosition) {
            case TOP_SIDER:
                this.topMaxInsideOffset = maxInsideOffset;
                break;
            case BOTTOM_SIDER:
                this.bottomMaxInsideOffset = maxInsideOffset;
                break;
            case LEFT_SIDER:
                this.leftMaxInsideOffset = maxInsideOffset;
                break;
            case RIGHT_SIDER:
                this.rightMaxInsideOffset = maxInsideOffset;
                break;
            case NONE:
                break;
        }
    }

    /**
     * Reads the outside limit, which is 0 unless set; the subclass sets it equal to the side's
     * view size, 200dp for the top and 120dp for the bottom.
     */
    public int getMaxOutsideOffset(SiderPosition siderPosition) {
        int maxOutsideOffset = 0;
        switch (siderPosition) {
            case TOP_SIDER:
                maxOutsideOffset = this.topMaxOutsideOffset;
                break;
            case BOTTOM_SIDER:
                maxOutsideOffset = this.bottomMaxOutsideOffset;
                break;
            case LEFT_SIDER:
                maxOutsideOffset = this.leftMaxOutsideOffset;
                break;
            case RIGHT_SIDER:
                maxOutsideOffset = this.rightMaxOutsideOffset;
                break;
            case NONE:
                break;
        }
        return maxOutsideOffset;
    }

    public void setMaxOutsideOffset(SiderPosition siderPosition, int maxOutsideOffset) {
        switch (siderPosition) {
            case TOP_SIDER:
                this.topMaxOutsideOffset = maxOutsideOffset;
                break;
            case BOTTOM_SIDER:
                this.bottomMaxOutsideOffset = maxOutsideOffset;
                break;
            case LEFT_SIDER:
                this.leftMaxOutsideOffset = maxOutsideOffset;
                break;
            case RIGHT_SIDER:
                this.rightMaxOutsideOffset = maxOutsideOffset;
                break;
            case NONE:
                break;
        }
    }

    /**
     * Returns null both for NONE and for a side that never received a view.
     */
    public View getSiderContentView(SiderPosition siderPosition) {
        View siderContentView = null;
        switch (siderPosition) {
            case TOP_SIDER:
                siderContentView = topSiderContentView;
                break;
            case BOTTOM_SIDER:
                siderContentView = bottomSiderContentView;
                break;
            case LEFT_SIDER:
                siderContentView = leftSiderContentView;
                break;
            case RIGHT_SIDER:
                siderContentView = rightSiderContentView;
                break;
            case NONE:
                break;
        }
        return siderContentView;
    }

    /**
     * Keeps the given reference, and a later call for the same side replaces it.
     */
    public void setSiderContentView(SiderPosition siderPosition, View siderContentView) {
        switch (siderPosition) {
            case TOP_SIDER:
                topSiderContentView = siderContentView;
                break;
            case BOTTOM_SIDER:
                bottomSiderContentView = siderContentView;
                break;
            case LEFT_SIDER:
                leftSiderContentView = siderContentView;
                break;
            case RIGHT_SIDER:
                rightSiderContentView = siderContentView;
                break;
            case NONE:
                break;
        }
    }
}
