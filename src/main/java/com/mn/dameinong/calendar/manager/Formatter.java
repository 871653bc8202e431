package com.mn.dameinong.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

/**
 * 格式化Cell
 */
public interface Formatter {
    /**
     * 将日期转为当日名称，例如星期天
     * @param date 日期
     * @return 当日名称
     */
    String getDayName(@NonNull final LocalDate date);

    /**
     * 获取Calendar顶部的日期范围
     * @param state state.
     * @param fullRange 整个日期范围
     * @param currentVisible 当前可见的日期范围
     * @return 要显示的目标字符串
     */
    String getHeaderText(final int state, @NonNull final LocalDate fullRange, @NonNull final LocalDate currentVisible);
}
