/*
 * The two placement choices a sider can take, stored per side in SiderConfig.
 */
package com.fenvivex.view.siderload;

public enum SiderPlaceMode {

    ALIGN, ABOVE

}
