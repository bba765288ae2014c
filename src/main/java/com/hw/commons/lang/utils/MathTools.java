package com.hw.commons.lang.utils;

/**
 * 数学工具
 *
 */
public class MathTools {

    /**
     * 四舍五入取整
     *
     * @param value            数值
     * @return 最接近的整数
     */
    public static int roundInt(float value) {
        return Math.round(value);
    }

}
