package com.dravelor.recorder.screen.recorder.utils;

import java.math.BigDecimal;

/**
 * Text forms of numbers the user types.
 */
public class EmailValidator {
    /** At most two decimals, without trailing zeros: 12.50 gives "12.5", 3.0 gives "3". */
    public static String formatDecimal(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
