/*
 * Identifies a sider side, with NONE matching no field in SiderConfig's switches.
 */
package com.fenvivex.view.siderload;

/**
 * 侧边栏的位置类型
 * <p/>
 * 左，右，上，下四个位置
 *
 */
public enum SiderPosition {

    NONE, LEFT_SIDER, TOP_SIDER, BOTTOM_SIDER, RIGHT_SIDER

}
