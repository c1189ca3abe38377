/*
 * Base activity for the app's screens. On creation it registers with the application's
 * ActivityStack as a command listener and, on the launch screen or while no scale is stored,
 * computes the screen scale factors against the base size. Each onResume makes it the stack's
 * current listener and continues the return-to-main unwinding. Broadcast commands open or close a
 * shared progress dialog that is built whenever a layout is set, and the start helpers can finish
 * this screen afterwards. Messages posted to handler go to the subclass's custHandleMessage, and
 * the preference helpers read and write one file named after the package.
 */
package com.app.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.app.lib.core.CommandEvent;
import com.app.lib.core.CommandListener;
import com.app.lib.core.Constant;
import com.app.lib.utils.AnimationUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public abstract class CustomizeActivity extends FinalActivity implements
        CommandListener {

    /**
     * Created with the activity on the main thread, so every message, including the return-to-main
     * one posted in onResume, is delivered on the UI thread to custHandleMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            custHandleMessage(msg);
        }
    };
    /**
     * Set by subclasses for the screen that ends the return-to-main unwinding; every other screen
     * backs out while the flag is raised.
     */
    protected boolean isMainActivity;
    /**
     * Built only in setContentView, so openDialog, dismissDialog and onBackPressed rely on a
     * layout having been set first.
     */
    private DialogPlus dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomizeApplication.getInstance().getActivityStack()
                .addCommandListener(this);

        // Scale is recomputed on the launch screen and whenever the stored width factor is still
        // 0, its value before any computation; otherwise the first result is reused. Example: a
        // 1080-pixel-wide screen against a base width of 720 gives 1.5.
        if (isLuanchActivity()
                || CustomizeApplication.getInstance().getScolaW() == 0) {
            DisplayMetrics display = getResources().getDisplayMetrics();
            CustomizeApplication.getInstance().setmScola_w(
                    (display.widthPixels * 1.00f / Constant.DEFAULT_BASE_WIDTH));
            CustomizeApplication.getInstance().setmScola_h(
                    (display.heightPixels * 1.00f / Constant.DEFAULT_BASE_HEIGHT));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds a non-cancelable, centred progress overlay on a transparent background; back presses
     * while it shows go to onDialogBackPressed instead of closing it.
     */
    private void createDialog() {
        dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.progress_center))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(android.R.color.transparent)
                .setCancelable(false)
                .setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {
                        onDialogBackPressed(dialogPlus);
                    }
                }).create();
    }

    public void openDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Hook for subclasses; it is empty here, so back does nothing while the progress dialog is up.
     */
    public void onDialogBackPressed(DialogPlus dialogPlus) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered as current on every resume, not only on creation, so a screen returned to
        // from another becomes current again.
        CustomizeApplication.getInstance().getActivityStack()
                .setCurrentListener(this);

        // 返回主界面：主界面收到 20005 消息，其他界面逐个返回
       if (CustomizeApplication.getInstance().isReturnMain()) {
          // The main screen clears the flag before posting, so unwinding stops here and the
          // message is handled once. Other screens call onBackPressed, which by default finishes
          // them and resumes the one below, which repeats this check.
          if (isMainActivity) {
             CustomizeApplication.getInstance().setReturnMain(false);
             handler.sendMessage(handler.obtainMessage(Constant.HEANDLE_CODE_RETURN_MAIN));
           } else {
                  onBackPressed();
              }
           }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomizeApplication.getInstance().getActivityStack()
                .removeCommandListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        createDialog();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        createDialog();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed entirely while the progress dialog is showing.
        if (!dialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Deregistration runs here and again at onDestroy; here it also covers the start helpers
        // called with finishSelf.
        super.finish();
        CustomizeApplication.getInstance().getActivityStack()
                .removeCommandListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public CustomizeHttp getHttp() {
        return CustomizeApplication.getInstance().getHttp();
    }

    public FinalBitmap getfBitmap() {
        return CustomizeApplication.getInstance().getfBitmap();
    }
    
    public FinalDb getBaseDb() {
        return CustomizeApplication.getInstance().getDb();
    }

    public boolean isLogin(){
        return CustomizeApplication.getInstance().isLogin();
    }
    
    public boolean isNetWork(){
        return CustomizeApplication.getInstance().isNetWork();
    }
    
    /**
     * Raises the application's return-main flag; if this screen is not the main one it is finished
     * at once, and the rest of the stack unwinds in each onResume.
     */
    public void setReturnMian() {
        CustomizeApplication.getInstance().setReturnMain(this, true);
    }

    public boolean isLuanchActivity() {
        return CustomizeApplication.getInstance().isLuanchActivity();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Empty by default; subclasses override it to act on plain commands.
     */
    @Override
    public void recivedCommand(CommandEvent event) {

    }

    /**
     * Broadcast commands other than the two dialog ids are ignored here.
     */
    @Override
    public void recivedBCommand(CommandEvent event) {
        // 20006 关闭加载框，20007 打开加载框
        if (event.getCmdId() == Constant.BROACAST_CMD_CLOSEDIALOG) {
            dismissDialog();
        } else if (event.getCmdId() == Constant.BROACAST_CMD_OPENDIALLOG) {
            openDialog();
        }
    }

    /**
     * Receives every message sent through handler, on the main thread.
     */
    public abstract void custHandleMessage(Message msg);

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Calls the superclass start directly rather than the overridden two-argument method. It then
     * finishes this screen if asked, and finally applies AnimationUtil's finish animation to this
     * activity.
     */
    public void startActivityForResult(Class<? extends Activity> activityClass, int requestCode, boolean finishSelf, boolean animate) {
        Intent intent = new Intent(this, activityClass);
        super.startActivityForResult(intent, requestCode);
        if (finishSelf) {
            finish();
        }
        if (animate) {
            AnimationUtil.finishActivityAnimation(this);
        }
    }

    /**
     * Uses the same order as the class-based helpers: start, optional finish, then optional
     * animation. The animation is applied even when finishSelf is false.
     */
    public void startActivity(Intent intent, boolean finishSelf, boolean animate) {
        startActivity(intent);
        if (finishSelf) {
            finish();
        }
        if (animate) {
            AnimationUtil.finishActivityAnimation(this);
        }
    }

    public void startActivity(Class<? extends Activity> activityClass, boolean finishSelf, boolean animate) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        if (finishSelf) {
            finish();
        }
        if (animate) {
            AnimationUtil.finishActivityAnimation(this);
        }
    }

    /**
     * Shorthand overloads that default animate, and then finishSelf, to false.
     */
    public void startActivity(Class<? extends Activity> activityClass, boolean finishSelf) {
        startActivity(activityClass, finishSelf, false);
    }

    public void startActivity(Class<? extends Activity> activityClass) {
        startActivity(activityClass, false);
    }

    // ****************************************数据存储操作**************************************

    public boolean getBooleanPF(String key) {
        // All preference helpers share one file named after the package. Missing keys read as
        // false, -1 or null, so a stored -1 cannot be told apart from an absent int.
        return getSharedPreferences(getPackageName(), Activity.MODE_APPEND).getBoolean(key, false);
    }

    public int getIntPF(String key) {
        return getSharedPreferences(getPackageName(), Activity.MODE_APPEND).getInt(key, -1);
    }

    public String getStringPF(String key) {
        return getSharedPreferences(getPackageName(), Activity.MODE_APPEND).getString(key, null);
    }

    public void setBooleanPF(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value).commit();
    }

    public void setIntPF(String key, int value) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value).commit();
    }

    public void setStringPF(String key, String value) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value).commit();
    }

}
