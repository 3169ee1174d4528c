/*
 * Formats a byte count in binary units: plain bytes below 1024, otherwise KB, MB or GB with two
 * decimals.
 */
package com.velviro.idea.utils;

import java.util.Locale;

public class ConvertUtils {

    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final long GB = 1024 * MB;

    /**
     * 字节数转为合适的单位，如 1536 -> "1.50KB"
     */
    public static String byte2FitMemorySize(long byteNum) {
        if (byteNum < KB) {
            // Whole bytes are shown without decimals, and negative counts also land here, so -5
            // gives "-5B".
            return byteNum + "B";
        } else if (byteNum < MB) {
            // Locale.US keeps the decimal point a dot, and rounding happens after the unit is
            // chosen, so 1048575 gives "1024.00KB".
            return String.format(Locale.US, "%.2fKB", (double) byteNum / KB);
        } else if (byteNum < GB) {
            return String.format(Locale.US, "%.2fMB", (double) byteNum / MB);
        } else {
            return String.format(Locale.US, "%.2fGB", (double) byteNum / GB);
        }
    }
}
