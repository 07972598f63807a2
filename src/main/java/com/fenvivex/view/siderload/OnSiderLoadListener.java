/*
 * Load callbacks for one sider; both methods return a boolean.
 */
package com.fenvivex.view.siderload;

public interface OnSiderLoadListener {

	boolean onLoad();
	
	boolean onCancel();

}
