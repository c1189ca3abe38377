package com.alvoro.view.wheelview;

/**
 * 滚轮视图项目的变更监听器
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * @param wheel 正在使用的滚轮视图器
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
