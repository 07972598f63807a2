/*
 * Application entry point that initializes the app's singletons, logs device and screen details,
 * and starts the map SDK and Xiaomi push. Push registration happens only in the main process,
 * while the push log bridge and the shared static Handler are set up in every process that runs
 * onCreate. MiPushHandler uses the MainActivity stored by setMainActivity to refresh its log view
 * on each message.
 */
package com.fenvivex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.database.Path;
import com.fenvivex.database.Properties;
import com.fenvivex.database.ServerResultSQLiteOpenHepler;
import com.fenvivex.network.NetworkExecutor;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.xiaomi.mipush.sdk.b;

import java.util.List;

public class HetSitApp extends Application {
    public static final String TAG = HetSitApp.class.getSimpleName();
    public static final String PUSHTAG = "com.fenvivex";
    
    // 小米推送的 APP_ID 与 APP_KEY
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    // 接收小米推送消息的Handler，消息内容为String类型
    private static MiPushHandler sHandler = null;
    /**
     * Static, and null until setMainActivity is called; handleMessage checks for that.
     */
    private static MainActivity sMainActivity;
    
    @Override
    public void onCreate() {
        Logger.info(TAG,"程序开启");
        Context context = getApplicationContext();
        Path.init(context);
        // DisplayUtil gets its context here, before the screen metrics are logged further down.
        DisplayUtil.setContext(context);
        ServerResultSQLiteOpenHepler.init(context);
        ImageLoader.init();
        Properties.init(context);
        NetworkExecutor.init(context);
        
        // Dumps the Build constants one per log line, so the log identifies the device and OS
        // build.
        Logger.info(TAG,"Product Model: ");
        Logger.info(TAG,Build.BOARD);
        Logger.info(TAG,Build.BOOTLOADER);
        Logger.info(TAG,Build.BRAND);
        Logger.info(TAG,Build.CPU_ABI);
        Logger.info(TAG,Build.CPU_ABI2);
        Logger.info(TAG,Build.DEVICE);
        Logger.info(TAG,Build.DISPLAY);
        Logger.info(TAG,Build.FINGERPRINT);
        Logger.info(TAG,Build.HARDWARE);
        Logger.info(TAG,Build.HOST);
        Logger.info(TAG,Build.ID);
        Logger.info(TAG,Build.MANUFACTURER);
        Logger.info(TAG,Build.MODEL);
        Logger.info(TAG,Build.PRODUCT);
        Logger.info(TAG,Build.RADIO);
        Logger.info(TAG,Build.SERIAL);
        Logger.info(TAG,Build.TAGS);
        Logger.info(TAG,String.valueOf(Build.TIME));
        Logger.info(TAG,Build.TYPE);
        Logger.info(TAG,"unknown");
        Logger.info(TAG,Build.USER);
        Logger.info(TAG,Build.VERSION.CODENAME);
        Logger.info(TAG,Build.VERSION.INCREMENTAL);
        Logger.info(TAG,Build.VERSION.RELEASE);
        Logger.info(TAG,Build.VERSION.SDK);
        Logger.info(TAG,String.valueOf(Build.VERSION.SDK_INT));
        
        Logger.info(TAG+"屏幕大小：","getHeightPixels="+DisplayUtil.getRawScreenHeight()+"状态栏高="+DisplayUtil.getStatusBarHeight()+"Screen高="+DisplayUtil.getScreenHeightPx()+"Screen宽="+DisplayUtil.getScreenWidthPx()+"标题栏高度="+DisplayUtil.getTitleBarHeight()+"UIbody="+DisplayUtil.getAvailableHeight());
        
        // 初始化百度地图SDK
        SDKInitializer.initialize(context);
        // Android runs Application.onCreate in every process of the app, so push registration is
        // limited to the main process.
        if (shouldInit()) {
            com.xiaomi.mipush.sdk.c.a(this, APP_ID, APP_KEY);
        }
        // Routes the push SDK's log output into Logger through XiaomiLogBridge; this runs in every
        // process.
        b.a(this, new XiaomiLogBridge(this));
        // Created once per process; since onCreate runs on the main thread, the Handler binds to
        // the main looper.
        if (sHandler == null) {
            sHandler = new MiPushHandler(getApplicationContext());
        }
    }
    
    public static MiPushHandler getHandler(){
        return sHandler;
    }
    /**
     * 设置主页
     * @param mainActivity
     */
    public static void setMainActivity(MainActivity mainActivity){
        sMainActivity = mainActivity;
    }
    /**
     * Returns true only when this process's pid is listed among the running processes with a name
     * equal to the package name, the default main process; a secondary process named like
     * package:remote gets false.
     */
    boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static class MiPushHandler extends Handler{
        private Context context;
        public MiPushHandler(Context context){
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String or null, otherwise the cast throws ClassCastException.
            String s = (String) msg.obj;
            // Messages that arrive before a MainActivity is registered just skip the refresh.
            if(sMainActivity != null){
                sMainActivity.refreshLogInfo();
            }
            TextUtils.isEmpty(s);
        }
    }
}
