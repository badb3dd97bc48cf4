/*
 * Turns any object into display text, printing a float or double without trailing zeros.
 */
package com.draletia.buildingexam.utils;

import java.math.BigDecimal;

public class StringUtils {

    /**
     * null gives "", a whole price like 30.0 gives "30", 29.5 stays "29.5".
     */
    public static String toString(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            // 30.0 prints as "30.0", BigDecimal strips it to 3E+1, and toPlainString gives "30".
            // NaN or Infinity makes the BigDecimal constructor throw NumberFormatException.
            return new BigDecimal(o.toString()).stripTrailingZeros().toPlainString();
        }
        return o.toString();
    }
}
