/*
 * Process-wide holder of the app's shared state. onCreate publishes the instance for getInstance,
 * builds the activity stack, HTTP client and bitmap loader, then records whether a network was
 * active at startup. Activities read the screen scale factors, flags and shared services from it.
 * setReturnMain starts the return-to-main unwinding that the activity base classes finish in their
 * onResume.
 */
package com.app.lib;

import android.app.Activity;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;

import com.app.lib.core.ActivityStack;
import com.app.lib.core.Constant;
import com.app.lib.utils.LogUtils;
import com.app.lib.utils.Tools;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class CustomizeApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance must not be used before the application is created.
     */
    private static CustomizeApplication appInstance;
    private ActivityStack activityStack;

    private FinalBitmap fBitmap;
    /**
     * Not created in onCreate; getDb returns null until setDb is called.
     */
    private FinalDb db;
    private CustomizeHttp http;
    private boolean isNotExit = true;
    private boolean isLogin = false;
    private boolean isNetWork = false;

    /**
     * Width and height scale factors computed by the activity base classes. They stay 0 until the
     * first computation, which those classes use as the signal to recompute.
     */
    private float mScola_w;
    private float mScola_h;

    private boolean isLuanchActivity;
    private int versionCode;

    private boolean isReturnMain;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public float getScolaW() {
        return mScola_w;
    }

    public boolean isReturnMain() {
        return isReturnMain;
    }

    public void setReturnMain(boolean isReturnMain) {
        this.isReturnMain = isReturnMain;
    }

    /**
     * Sets the flag first, then finishes the calling screen when the flag is being raised and the
     * screen is not the main one. Both base classes are checked because each declares its own
     * isMainActivity.
     */
    public void setReturnMain(Activity act, boolean isReturnMain) {
        setReturnMain(isReturnMain);
        if (act instanceof CustomizeActivity) {
           if (isReturnMain
                     && !((CustomizeActivity) act).isMainActivity) {
                act.finish();
            }
        }else if(act instanceof CustomizeFragment){
           if (isReturnMain
                     && !((CustomizeFragment) act).isMainActivity) {
                act.finish();
            }
        }
    }

    public boolean isLuanchActivity() {
        return isLuanchActivity;
    }

    public void setLuanchActivity(boolean isLuanchActivity) {
        this.isLuanchActivity = isLuanchActivity;
    }

    public float getScolaH() {
        return mScola_h;
    }

    public void setmScola_w(float mScola_w) {
        this.mScola_w = mScola_w;
    }

    public void setmScola_h(float mScola_h) {
        this.mScola_h = mScola_h;
    }

    public boolean isNetWork() {
        return isNetWork;
    }

    public void setNetWork(boolean isNetWork) {
        this.isNetWork = isNetWork;
    }

    /**
     * Overwrites the static base size used as the divisor for the scale factors, so it must run
     * before the first activity computes them.
     */
    public void setBase(int w, int h) {
        Constant.DEFAULT_BASE_WIDTH = w;
        Constant.DEFAULT_BASE_HEIGHT = h;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        activityStack = new ActivityStack();
        http = new CustomizeHttp();
        // The underlying client is configured to retry request execution 5 times.
        http.getHttp().configRequestExecutionRetryCount(5);
        fBitmap = FinalBitmap.create(this);

        NetworkInfo net = Tools.getActiveNetwork(this);
        // Sampled once at startup; later connectivity changes reach isNetWork only through
        // setNetWork.
        setNetWork(net == null ? false : true);

        if (isDebug()) {

        }
    }

    public static CustomizeApplication getInstance() {
        return appInstance;
    }

    public boolean isDebug() {
        return false;
    }

    @Override
    public String getPackageName() {
        return getApplicationInfo().packageName;
    }

    /**
     * Loads the XML meta-data entry with the given name from this application's info; it returns
     * null when there is none.
     */
    public XmlResourceParser getAppMetaDate(String str) {
        return getApplicationInfo().loadXmlMetaData(getPackageManager(), str);
    }

    public ActivityStack getActivityStack() {
        return activityStack;
    }

    public void setActivityStack(ActivityStack activityStack) {
        this.activityStack = activityStack;
    }

    public CustomizeHttp getHttp() {
        return http;
    }

    public FinalBitmap getfBitmap() {
        return fBitmap;
    }

    public void setfBitmap(FinalBitmap fBitmap) {
        this.fBitmap = fBitmap;
    }

    public FinalDb getDb() {
        return db;
    }

    public void setDb(FinalDb db) {
        this.db = db;
    }

    public boolean isNotExit() {
        return isNotExit;
    }

    public void setNotExit(boolean isNotExit) {
        this.isNotExit = isNotExit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Clears isNotExit before delegating to the activity stack's exitApp, so anything that checks
     * the flag during shutdown already sees false.
     */
    public void exit() {
        isNotExit = false;
        activityStack.exitApp(1);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.e("---------------", "------------onLowMemory--");

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        LogUtils.e("---------------", "------------onTerminate--" + fBitmap);
    }

    public boolean isLogCat() {
        return false;
    }

}
