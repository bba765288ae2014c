package com.hw.commons.lang.type;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间点（毫秒，自1970-01-01 00:00:00 UTC起）
 *
 */
public class TDateTime {

    private final long ticks;

    /**
     * @param ticks            毫秒数
     */
    public TDateTime(long ticks) {
        this.ticks = ticks;
    }

    /**
     * @return 当前时间
     */
    public static TDateTime now() {
        return new TDateTime(System.currentTimeMillis());
    }

    /**
     * @return 毫秒数
     */
    public long ticks() {
        return ticks;
    }

    /**
     * @param pattern          时间格式，如yyyyMMddHHmmss
     * @return 按格式输出的时间
     */
    public String toString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ticks));
    }

}
