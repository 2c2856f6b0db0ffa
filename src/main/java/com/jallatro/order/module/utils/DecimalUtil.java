package com.jallatro.order.module.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats the warehouse's money and counts: money with two decimals, counts (bulk materials may be
 * fractional) with up to two decimals and no trailing zeros.
 */
public class DecimalUtil {

    public static String formatMoney(double money) {
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatCount(double count) {
        BigDecimal value = BigDecimal.valueOf(count).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }
}
