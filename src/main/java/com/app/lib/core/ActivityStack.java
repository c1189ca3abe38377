/*
 * Keeps a newest-first registry of page listeners and routes command events to them. Adding a page
 * first finishes an older registered page of the same class. Events go either to every registered
 * listener or only to the single current listener, which callers set separately and which need not
 * be in the list. Closing pages only finishes activities; entries leave the list only through
 * removeCommandListener.
 */
package com.app.lib.core;

import android.app.Activity;

import com.app.lib.CustomizeActivity;
import com.app.lib.CustomizeFragment;
import com.app.lib.utils.LogUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 页面命令传递实现
 * 
 */
public class ActivityStack {

	private String TAG = "CommandUtils";
	private CommandListener currentListener;

	public CommandListener getCurrentListener() {
		return currentListener;
	}

	public void setCurrentListener(CommandListener currentListener) {
		this.currentListener = currentListener;
	}

	/**
	 * Index 0 holds the most recently added listener.
	 */
	Vector<CommandListener> eventListenerList = new Vector<CommandListener>();

	/**
	 * 添加页面命令监听保存
	 * 
	 * @param cl
	 */
	public void addCommandListener(CommandListener cl) {
		LogUtils.e(TAG, "addCommandListener", cl.getClass().getName());
		// Finishes a registered page of exactly the same class, matched by class name rather than
		// by subclass, but leaves its entry in the list.
		hasCommandListener(cl, true);
		// Inserting at 0 keeps newest-first order, so broadcasts reach the latest page first.
		eventListenerList.add(0, cl);
	}

	/**
	 * 检查是否存在此类监听器
	 * 
	 * @param cl
	 * @param finish
	 *            存在是否要finish
	 * @return
	 */
	public boolean hasCommandListener(CommandListener cl, boolean finish) {
		int size = eventListenerList.size();
		String name = cl.getClass().getName();
		// Stops at the first match, which is the newest listener of that class.
		for (int i = 0; i < size; i++) {
			CommandListener temp = eventListenerList.get(i);
			if (name.equals(temp.getClass().getName())) {
				if (finish)
					closeActivity(temp);
				return true;
			}
		}
		return false;
	}

	private void closeActivity(CommandListener temp) {
		if (temp instanceof Activity) {
			Activity activity = (Activity) temp;

			// Only activities that are not already finishing are closed; other listeners are left
			// untouched.
			if (!activity.isFinishing()) {
				if (temp instanceof CustomizeActivity) {
					((CustomizeActivity) temp).finish();
				} else if (temp instanceof CustomizeFragment) {
					((CustomizeFragment) temp).finish();
				}
			}
		}
	}

	/**
	 * 检查是否存在此类监听器
	 * 
	 * @param cl
	 * @param finish
	 *            存在是否要finish
	 * @return
	 */
	public boolean hasCommandListener(Class<?> cl, boolean finish) {
		int size = eventListenerList.size();
		String name = cl.getName();
		for (int i = 0; i < size; i++) {
			CommandListener temp = eventListenerList.get(i);
			if (name.equals(temp.getClass().getName())) {
				if (finish)
					closeActivity(temp);
				return true;
			}
		}
		return false;
	}

	/**
	 * 移除页面命令监听保存
	 * 
	 * @param cl
	 */
	public void removeCommandListener(CommandListener cl) {
		LogUtils.e(TAG, "removeCommandListener", cl.getClass().getName());
		eventListenerList.remove(cl);
	}

	/**
	 * 根据下标移除元素
	 * 
	 * @param index
	 *            下标位置
	 */
	public void removeCommandListener(int index) {
		CommandListener cl = null;
		// An out-of-range index leaves cl null, so nothing is closed and removing null changes
		// nothing.
		if (index < eventListenerList.size() && index >= 0) {
			cl = eventListenerList.get(index);
		}
		if (cl != null) {
			LogUtils.e(TAG, "removeCommandListener Index", cl.getClass()
					.getName());
			closeActivity(cl);
		}
		eventListenerList.remove(cl);
		LogUtils.e(TAG, "removeCommandListener size:",
				eventListenerList.size());
	}

	/**
	 * 关闭所有监听的页面
	 * 
	 * @param isClose
	 */
	public void removeCommandAllListener(boolean isClose) {
		LogUtils.e(TAG, "removeCommandAllListener", isClose);
		// Walks a copy so that listeners removing themselves as their pages close cannot shift the
		// indices being walked.
		Vector<CommandListener> v = new Vector<CommandListener>();
		for (int i = 0; i < eventListenerList.size(); i++) {
			v.add(eventListenerList.get(i));
		}
		for (int i = 0; i < v.size(); i++) {
			CommandListener temp = v.get(i);
			closeActivity(temp);
		}
	}

	/**
	 * 响应命令通知
	 * 
	 * @param event
	 */
	public void notifyCommandRecived(CommandEvent event) {
		if (event == null)
			return;
		// Goes from newest to oldest; isBase picks recivedBCommand instead of recivedCommand.
		Enumeration<CommandListener> listeners = eventListenerList.elements();
		while (listeners.hasMoreElements()) {
			CommandListener cl = listeners.nextElement();
			if (event.isBase()) {
				cl.recivedBCommand(event);
			} else {
				cl.recivedCommand(event);
			}
		}
	}

	/**
	 * 响应命令通知
	 * 
	 * @param event
	 */
	public void notifyCurrentRecived(CommandEvent event) {
		if (currentListener == null || event == null)
			return;
		if (event.isBase()) {
			currentListener.recivedBCommand(event);
		} else {
			currentListener.recivedCommand(event);
		}
	}

	/**
	 * 退出程序
	 * 
	 * @param typeId
	 */
	public void exitApp(int typeId) {
		LogUtils.e(TAG, "exitApp", "typeId", typeId);
		// Finishes every registered page before the process is killed.
		removeCommandAllListener(true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public int getCommandListenerSize() {
		return eventListenerList.size();
	}
}
