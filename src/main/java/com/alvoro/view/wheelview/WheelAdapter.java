package com.alvoro.view.wheelview;

/**
 * 滚轮视图适配器
 */
public interface WheelAdapter {

    /**
     * 获取显示项目的数量
     * @return 数量
     */
    int getItemsCount();

    /**
     * 获取项目
     * @param index 项目编号
     * @return 项目对象
     */
    String getItem(int index);

    /**
     * 返回代码中项目的最大长度
     * @return 项目最大长度
     */
    int getMaximumLength();
}
