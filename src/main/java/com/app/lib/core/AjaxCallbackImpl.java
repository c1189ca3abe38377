/*
 * Base callback for HTTP requests that turns each outcome into command events for the pages.
 * Success and failure both broadcast a close-dialog event to every registered page. Then, if a
 * message is set, a success or failure event goes to the current page only, carrying the message
 * and a flag that says whether to return to the main screen. Subclasses parse JSON with Gson
 * through getDate. The dialog fields are static, so every callback instance shares them.
 */
package com.app.lib.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.app.lib.CustomizeActivity;
import com.app.lib.CustomizeApplication;
import com.app.lib.CustomizeFragment;
import com.app.lib.R;
import com.app.lib.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.UnknownHostException;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class AjaxCallbackImpl<T> extends AjaxCallBack<T> {

	private String mStrFailMsg;
	private String mStrSuccessMsg;
	private Constant.NetArg repEncrypt;
	private boolean isCloseDialog;
	private static int mCount;
	private static Dialog mDialog;

	private static Context mDCtx;
	private OnFailListener failListener;
	private OnSuccessListener successListener;

	public interface OnSuccessListener {

		public void sendSuccess(Object object);

	}

	public interface OnFailListener {

		public void sendFail(String strFail);

	}

	public OnFailListener getFailListener() {
		return failListener;
	}

	public void setFailListener(OnFailListener failListener) {
		this.failListener = failListener;
	}

	public void setSuccessListener(OnSuccessListener listener) {
		this.successListener = listener;
	}

	public OnSuccessListener getSuccessListener() {
		return successListener;
	}

	public AjaxCallbackImpl() {
	}

	public AjaxCallbackImpl(boolean isCloseDialog) {
	}

	/**
	 * A resource id of zero or less leaves that message null, which suppresses the matching
	 * notification.
	 */
	public AjaxCallbackImpl(int resSuccessMsg, int resFailMsg) {
		if (resSuccessMsg > 0)
			this.mStrSuccessMsg = CustomizeApplication.getInstance()
					.getString(resSuccessMsg);
		if (resFailMsg > 0)
			this.mStrFailMsg = CustomizeApplication.getInstance().getString(
					resFailMsg);
	}

	public AjaxCallbackImpl(String strSuccessMsg, String strFailMsg) {
		this.mStrSuccessMsg = strSuccessMsg;
		this.mStrFailMsg = strFailMsg;
	}

	public AjaxCallbackImpl(OnSuccessListener successListener,
			OnFailListener failListener) {
		this.successListener = successListener;
		this.failListener = failListener;
	}

	public Constant.NetArg getRepEncrypt() {
		return repEncrypt;
	}

	public void setRepEncrypt(Constant.NetArg repEncrypt) {
		this.repEncrypt = repEncrypt;
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		closeDilog(true,false);
		LogUtils.e("Throwable ", strMsg == null ? "" : strMsg);
		boolean isNeedReturnMain = false;
		// An error-show code passes the server's own message through, and 401 asks the user to log
		// in again and sets the return-to-main flag. Any other failure takes its message from the
		// exception type.
		if (errorNo == Constant.BROACAST_ERROR_SHOW) {
			mStrFailMsg = strMsg;
		} else if (errorNo == 401) {
			isNeedReturnMain = true;
			mStrFailMsg = "请重新登陆";
		} else if (t != null) {
			// ConnectTimeoutException is tested before InterruptedIOException because it is a
			// subclass of it; a plain socket timeout falls into the interrupted branch.
			if (t instanceof ConnectTimeoutException) {
				mStrFailMsg = "网络请求超时";
			} else if (t instanceof UnknownHostException) {
				mStrFailMsg = "网络异常，UnknownHost";
			} else if (t instanceof InterruptedIOException) {
				mStrFailMsg = "网络中断，请稍后重试";
			} else if (t instanceof SocketException) {
				mStrFailMsg = "网络异常，请检查网络";
			}
		}
		// Example: errorNo 401 sends BROACAST_CMD_Fail with arguments {re-login message, true} to
		// the current page.
		if (mStrFailMsg != null) {

			CustomizeApplication
					.getInstance()
					.getActivityStack()
					.notifyCurrentRecived(
							new CommandEvent(
									Constant.BROACAST_CMD_Fail,
									new Object[] { mStrFailMsg,
											isNeedReturnMain }));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(T t) {
		closeDilog(true,false);
		LogUtils.e("onSuccess ", t);
		// The default constructor leaves this null, so success then only closes the dialog.
		if (mStrSuccessMsg != null) {
			CustomizeApplication
					.getInstance()
					.getActivityStack()
					.notifyCurrentRecived(
							new CommandEvent(Constant.BROACAST_CMD_SUCCESS,
									new Object[] { mStrSuccessMsg, false }));
		}
	}

	/**
	 * Any exception, not only a JSON syntax error, is turned into null here.
	 */
	public final <T> T getDate(String json, Class<T> classOfT) {
		try {
			return getDate(json, (Type) classOfT);
		} catch (Exception e) {
			return null;
		}
	}

	public final <T> T getDate(String json, Type classOfT) {
		T t = null;
		Gson gson = null;
		try {
			gson = new Gson();
			t = gson.fromJson(json, classOfT);
			return t;
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public static void showDilog(Context ctx) {
		// Framework pages open their own dialog directly; any other context asks the current page
		// through a base event.
		if (ctx instanceof CustomizeActivity) {
			((CustomizeActivity) ctx).openDialog();
		} else if (ctx instanceof CustomizeFragment) {
			((CustomizeFragment) ctx).openDialog();
		} else {
			CustomizeApplication
					.getInstance()
					.getActivityStack()
					.notifyCurrentRecived(
							new CommandEvent(Constant.BROACAST_CMD_OPENDIALLOG,
									null, true));
		}

	}

	private static void setCount(boolean up) {
		if (up) {
			mCount++;
		} else {
			mCount--;
		}
		// Clamps so that extra decrements never push the count below zero.
		if (mCount < 0) {
			mCount = 0;
		}
	}

	public static void closeDilog(boolean isClose,boolean isFail) {
		// Sent as a base event, so every registered page receives it through recivedBCommand.
		CustomizeApplication.getInstance().getActivityStack()
				.notifyCommandRecived(
						new CommandEvent(
								Constant.BROACAST_CMD_CLOSEDIALOG, null, true));

	}

	private static void createDialog() {
		// Needs mDCtx set beforehand. The dialog cannot be cancelled with the back key, and both
		// dismiss and cancel reset the shared count.
		mCount = 0;
		mDialog = new Dialog(mDCtx);
		Window win = mDialog.getWindow();
		mDialog.setCancelable(false);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		View v = View.inflate(mDCtx, R.layout.progress, null);
		mDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mCount = 0;
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mCount = 0;
			}
		});
	}

	public static void loadGif(Context mDCtx) {
	}

	public static void free() {
	}

}
