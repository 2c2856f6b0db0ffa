package com.framework.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Exact decimal arithmetic (through BigDecimal of the numbers' decimal text) and number text.
 */
public final class NumberOperUtils {

    private NumberOperUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * At most two decimals, without trailing zeros: 12.5 gives "12.5", 3.0 gives "3".
     */
    public static String formatDoubleNumber(double number) {
        return new DecimalFormat("0.##").format(new BigDecimal(Double.toString(number)));
    }

    public static String formatFloatNumber(float number) {
        return new DecimalFormat("0.##").format(new BigDecimal(Float.toString(number)));
    }

    public static String formatFloatNumber(double number) {
        return formatDoubleNumber(number);
    }

    public static float add(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).add(new BigDecimal(Float.toString(v2))).floatValue();
    }

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static float sub(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).subtract(new BigDecimal(Float.toString(v2))).floatValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static float mul(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).multiply(new BigDecimal(Float.toString(v2))).floatValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * v1 / v2 rounded half-up to scale decimals.
     */
    public static double div(double v1, double v2, int scale) {
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 0 for empty or unparsable text.
     */
    public static double stringToDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float stringToFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long stringToLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
