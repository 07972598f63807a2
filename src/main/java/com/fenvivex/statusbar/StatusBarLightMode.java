/*
 * Switches the status bar's icon style by first trying a MIUI extra-flags call and, if that
 * throws, a Flyme field write. When either route succeeds, the status bar is also made
 * translucent. Both routes work by reflection, so on a system without the hidden class, field or
 * method they return false instead of throwing.
 */
package com.fenvivex.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 状态栏亮色 透明 系列封装
 */

public class StatusBarLightMode {


    private static boolean tryAllLightModes(Activity activity, boolean bDark) {
        boolean flag = true;

        // Below API 19 neither route is tried and false is returned, so setLightStatusBar adds no
        // flag.
        if (Build.VERSION.SDK_INT >= 19) {

            // 先尝试MIUI方式，失败时再尝试Flyme方式
            if(!setMiuiLightMode(activity, bDark)){
                flag = setFlymeLightMode(activity, !bDark);
            }

        } else {
            flag = false;
        }
        return flag;

    }

    //给窗口最上面那个显示电池电量、时间、各种图表的窗口条（状态栏）设置高亮/不暗化
    public static void setLightStatusBar(Activity activity, boolean bDark) {

        if (tryAllLightModes(activity, bDark)) {

            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }


    }


    private static boolean setMiuiLightMode(Activity activity, boolean bDark) {
        // type is 2 for dark and otherwise 1. With type 2, setExtraFlags(0, darkModeFlag) clears
        // just the dark bit; with type 1, both bits are set under a mask of the same two bits.
        int type = bDark ? 2 : 1;

        boolean result = true;
        Window window = activity.getWindow();
        Class clazz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            int tranFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt((layoutParams));
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (type == 0) {
                extraFlagField.invoke(window, tranFlag, tranFlag);
            } else if (type == 1) {
                extraFlagField.invoke(window, darkModeFlag | tranFlag, darkModeFlag | tranFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing MIUI class, lands here and makes the
            // caller fall back to the Flyme route.
            result = false;
        }

        return result;

    }

    private static boolean setFlymeLightMode(Activity activity, boolean value) {
        boolean result = false;
        try {
            FlymeLightMode.applyFlymeDarkIcon(activity.getWindow(), value);
            result = true;
        } catch (Exception e) {
            // 非Flyme系统，忽略
        }

        return result;

    }

}
