package com.obvania.utils;

import java.math.BigDecimal;

/**
 * Goes through Double.toString so decimal text, not binary values, is combined: add(0.1, 0.2)
 * gives 0.3.
 */
public class DoubleUtil {

    //region - 公共方法 -

    /** java 加法 处理精度问题
     * 保留的精度取决于上个数的位数 */
    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**  java 减法  处理精度问题
     * 保留的精度取决于上个数的位数 */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**  java 乘法  处理精度问题
     * 保留的精度取决于上个数的位数 */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * java 除法 处理精度问题
     * @param v1 被除数
     * @param v2 除数
     * @param scale 精度位数
     *
     * */
    public static double div(double v1, double v2, int scale) {
        // Negative scale is rejected; a zero divisor throws ArithmeticException from BigDecimal.
        if (scale < 0) {
            throw new IllegalArgumentException("Parameter error");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up at scale decimals: div(2, 3, 2) gives 0.67.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    //endregion
}
