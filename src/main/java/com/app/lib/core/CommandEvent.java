/*
 * Value object passed to page listeners: a command id from Constant, an optional argument array,
 * and an isBase flag that decides which listener method receives it.
 */
package com.app.lib.core;

/**
 * 页面命令传递
 * 
 */
public class CommandEvent {

	public Object[] getCmd() {
		return cmdObj;
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public void setCmd(Object[] cmdObj) {
		this.cmdObj = cmdObj;
	}

	private int cmdId;
	private Object[] cmdObj;
	/**
	 * False unless the three-argument constructor or setBase sets it; the dialog events set it to
	 * true.
	 */
	private boolean isBase;

	public boolean isBase() {
		return isBase;
	}

	public void setBase(boolean isBase) {
		this.isBase = isBase;
	}

	public CommandEvent(int cmdId) {
		this.cmdId = cmdId;
	};

	public CommandEvent(int cmdId, Object[] cmdObj) {
		this.cmdId = cmdId;
		this.cmdObj = cmdObj;
	};

	public CommandEvent(int cmdId, Object[] cmdObj, boolean isBase) {
		this.cmdId = cmdId;
		this.cmdObj = cmdObj;
		this.isBase = isBase;
	};

}
