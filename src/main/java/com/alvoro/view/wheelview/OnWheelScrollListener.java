package com.alvoro.view.wheelview;

/**
 * 滚轮视图滚动监听接口
 */
public interface OnWheelScrollListener {

    /**
     * 滚轮视图开始滚动回调
     * @param wheel 正在使用的滚轮视图器
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚轮视图滚动完成回调
     * @param wheel 正在使用的滚轮视图器
     */
    void onScrollingFinished(WheelView wheel);
}
