/*
 * File helpers: a shared BCMarket folder at the root of external storage, created on first
 * request, and a formatter that turns a byte count into a short size string.
 */
package com.ixradex.market.other.utils;

import android.os.Environment;

import java.io.File;

public class MyFileUtils {

    public static File getCommonFile() {
        File commonDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "BCMarket");
        if (!commonDir.exists()) {
            commonDir.mkdirs();
        }
        return commonDir;
    }

    public static String getCommonPath() {
        return getCommonFile().getAbsolutePath();
    }


    /**
     * 文件大小单位换算
     *
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {
        String fileSizeString = "";
        // Zero and negative sizes both give "0K".
        if (fileS > 0) {
            // Each step divides by 1024 and stops at the first unit whose next step would fall
            // below 1: 500 gives "500Byte", 1536 gives 1.5 KB so "1.50K", and 3,145,728 gives
            // "3.00M".
            double kbSize = (double) fileS / 1024;
            if (kbSize < 1 && kbSize > 0) {
                fileSizeString = fileS + "Byte";
            } else {
                double mbSize = kbSize / 1024;
                if (mbSize < 1) {
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    fileSizeString = String.format("%.2f", kbSize) + "K";
                } else {
                    double gbSize = mbSize / 1024;
                    if (gbSize < 1) {
                        fileSizeString = String.format("%.2f", mbSize) + "M";
                    } else {
                        double tbSize = gbSize / 1024;
                        if (tbSize < 1) {
                            fileSizeString = String.format("%.2f", gbSize) + "G";
                        } else {
                            fileSizeString = String.format("%.2f", tbSize) + "T";
                        }
                    }
                }
            }
        } else {
            fileSizeString = "0K";
        }

        return fileSizeString;
    }
}
