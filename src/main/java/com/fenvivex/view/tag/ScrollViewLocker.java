package com.fenvivex.view.tag;

/**
 * 控制ScrollView是否可以滚动
 */
public interface ScrollViewLocker {

    /**
     * 设置ScrollView是否可以滚动
     * @param can 是否可以滚动
     */
    void setCanScroll(boolean can);
}
