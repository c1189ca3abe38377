/*
 * Shows one shared progress dialog that cannot be canceled, and counts open show requests in
 * static fields. Each showDilog call adds one to the count. It reuses the dialog for the same
 * context and rebuilds it for a new context. closeDilog subtracts one, or clears the count when
 * forced. It dismisses the dialog only when the count reaches zero, and can then show a network
 * toast.
 */
package com.alvoro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.app.lib.utils.ToastUtil;
import com.alvoro.R;

public class Dilog {
    /**
     * Open show requests; reset to 0 whenever the dialog is built, dismissed or canceled.
     */
    private static int mCount = 0;
    private static Dialog mDialog;
    private static Context mDCtx;

    public static void showDilog(Context context) {
        // Compares by reference, so a different Context instance always gets a fresh dialog.
        if (mDialog != null && mDCtx == context) {//同一个上下文，则不需要重新创建
            if (mDialog.isShowing()) {
                setCount(true);
                return;
            }
            mDCtx = context;
            mDialog.show();
            setCount(true);
            return;
        }
        mDCtx = context;
        // The dialog bound to the previous context is dismissed before one is built for the new
        // context.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        createDialog();
        mDialog.show();
        setCount(true);
    }

    private static void createDialog() {
        mCount = 0;
        mDialog = new Dialog(mDCtx);
        Window win = mDialog.getWindow();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(mDCtx, R.layout.progress, null);
        mDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mCount = 0;
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCount = 0;
            }
        });
    }

    private static void setCount(boolean isPlus) {
        if (isPlus) {
            mCount++;
        } else {
            mCount--;
        }
        // Clamping keeps extra closes harmless: count 0, a close gives -1 and then 0, so the
        // dialog is dismissed.
        if (mCount < 0) {
            mCount = 0;
        }
    }

    public static void closeDilog(boolean isClose, boolean isSend) {
        if (mDCtx != null) {//如果当前没有上下文，说明不需要关闭
            if (isClose) {
                mCount = 0;
            } else {
                setCount(false);
            }
            if (mCount == 0 && mDialog != null) {
                mDialog.dismiss();
            }
            // With two shows and one unforced close the count is 1, so there is neither a dismiss
            // nor a toast.
            if (mCount == 0 && isSend) {
                ToastUtil.centreToast(mDCtx, "网络不给力...");
            }
        }
    }
}
