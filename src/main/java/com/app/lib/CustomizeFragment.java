/*
 * FragmentActivity-based twin of CustomizeActivity for screens that host support fragments.
 * Creation registers it with the application's ActivityStack and may compute the screen scale
 * factors. Each resume makes it the current listener and continues the return-to-main unwinding,
 * and broadcast commands open or close a progress dialog built when a layout is set. Messages sent
 * to handler reach custHandleMessage, and the start helpers can finish this screen afterwards. The
 * preference helpers use the same package-named file as CustomizeActivity, so both base classes
 * see the same stored values.
 */
package com.app.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.app.lib.core.CommandEvent;
import com.app.lib.core.CommandListener;
import com.app.lib.core.Constant;
import com.app.lib.utils.AnimationUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public abstract class CustomizeFragment extends FragmentActivity implements CommandListener {

    /**
     * Bound to the main thread where the activity is created; it delivers each message, including
     * the return-to-main one, to custHandleMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            custHandleMessage(msg);
        }
    };
    /**
     * Read by CustomizeApplication.setReturnMain and by onResume; the screen with it set stops the
     * unwinding, and all others back out.
     */
    protected boolean isMainActivity;
    /**
     * Only assigned in setContentView, so the dialog helpers and onBackPressed need a layout set
     * before use.
     */
    private DialogPlus dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomizeApplication.getInstance().getActivityStack().addCommandListener(this);
        // Recomputed on the launch screen or while the width factor is still 0. For example, 720
        // by 1280 pixels against a 360 by 640 base stores 2.0 for both factors.
        if (isLuanchActivity() || CustomizeApplication.getInstance().getScolaW() == 0) {
            DisplayMetrics display = getResources().getDisplayMetrics();
            CustomizeApplication.getInstance().setmScola_w(
                    (display.widthPixels * 1.00f / Constant.DEFAULT_BASE_WIDTH));
            CustomizeApplication.getInstance().setmScola_h(
                    (display.heightPixels * 1.00f / Constant.DEFAULT_BASE_HEIGHT));
        }

    }

    /**
     * Builds a centred, non-cancelable progress overlay on a transparent background; back while it
     * shows is routed to onDialogBackPressed.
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
     * Empty hook, so back does nothing while the dialog is visible unless a subclass overrides
     * this.
     */
    public void onDialogBackPressed(DialogPlus dialogPlus) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
        // Done on every resume, not only for newly created screens, so a screen returned to
        // becomes current again.
        CustomizeApplication.getInstance().getActivityStack().setCurrentListener(this);

        // 返回主界面：主界面收到 20005 消息，其他界面逐个返回
        if (CustomizeApplication.getInstance().isReturnMain()) {
            // The main screen lowers the flag before posting, so the message is handled once and
            // unwinding ends. Any other screen backs out, and the screen resumed next repeats this
            // check.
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
        // Back is ignored while the progress dialog is visible, which also holds this screen's
        // part of the return-to-main unwinding until the dialog closes.
        if (!dialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Removal happens here and again at onDestroy; here it also covers finishSelf in the start helpers.
        CustomizeApplication.getInstance().getActivityStack().removeCommandListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public CustomizeHttp getHttp() {
        return CustomizeApplication.getInstance()
                .getHttp();
    }

    public FinalBitmap getfBitmap() {
        return CustomizeApplication.getInstance().getfBitmap();
    }
    
    public FinalDb getBaseDb() {
        return CustomizeApplication.getInstance().getDb();
    }

    public boolean isLogin() {
        return CustomizeApplication.getInstance().isLogin();
    }
    
    public boolean isNetWork(){
        return CustomizeApplication.getInstance().isNetWork();
    }
    
    /**
     * Raises the return-main flag and, unless this is the main screen, finishes it at once; the
     * screens below continue the unwinding in their onResume.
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
     * Empty default for plain commands; subclasses override it.
     */
    @Override
    public void recivedCommand(CommandEvent event) {

    }

    /**
     * Any other broadcast id is ignored.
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
     * Subclass handler for every message sent through handler, run on the main thread.
     */
    public abstract void custHandleMessage(Message msg);

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Goes straight to the superclass start, then optionally finishes this screen, then optionally
     * runs AnimationUtil's finish animation on it.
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
     * Starts first, then finishes if asked, then animates if asked; the two flags are independent.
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
     * Convenience overloads that fill animate, and then finishSelf, with false.
     */
    public void startActivity(Class<? extends Activity> activityClass, boolean finishSelf) {
        startActivity(activityClass, finishSelf, false);
    }

    public void startActivity(Class<? extends Activity> activityClass) {
        startActivity(activityClass, false);
    }

    // ****************************************数据存储操作**************************************

    public boolean getBooleanPF(String key) {
        // Missing keys read as false, -1 or null, so a stored -1 looks the same as an absent int.
        return getSharedPreferences(getPackageName(), Activity.MODE_APPEND).getBoolean(key, false);
    }

    public int getIntPF(String key) {
        return getSharedPreferences(getPackageName(), Activity.MODE_APPEND).getInt(key, -1);
    }

    public String getStringPF(String key) {
        return getSharedPreferences(getPackageName(), Activity.MODE_APPEND).getString(key, null);
    }

    public void setBooleanPF(String key, boolean value) {
        // commit blocks until the write is done, and its boolean result is dropped.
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
