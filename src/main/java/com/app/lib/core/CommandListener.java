package com.app.lib.core;

import java.util.EventListener;

/**
 * 页面命令传递实现
 */
public interface CommandListener extends EventListener {
	/**
	 * 页面命令传递
	 * 
	 * @param e
	 */
	abstract public void recivedCommand(CommandEvent e);

	/**
	 * 页面命令传递（BroadCastReceiver调用）
	 * 
	 * @param e
	 */
	abstract public void recivedBCommand(CommandEvent e);

}
