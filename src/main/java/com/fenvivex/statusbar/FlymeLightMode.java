/*
 * Sets or clears a dark-status-bar-icon bit in a window's layout params by reflection on two
 * declared fields of WindowManager.LayoutParams, then reapplies the params to the window.
 */
package com.fenvivex.statusbar;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * @Description 魅族flyme系统 可以使用此方式设置状态栏图标颜色
 */

public class FlymeLightMode {
    /**
     * 通过Flyme的meizuFlags设置状态栏文字及图标为深色或浅色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean applyFlymeDarkIcon(Window window, boolean dark) throws IllegalAccessException, NoSuchFieldException {
        boolean result = false;
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The constant is read with a null receiver because it is static; the flags field is
            // read from lp, so only that one bit changes and all other bits are kept.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
        }
        return result;
    }
}
