/*
 * Builds file names from the current time and checks whether a path holds a regular file.
 */
package com.velviro.idea.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * 按当前时间生成文件名（不含扩展名），如 20190301_080000_123
     */
    public static String generateFileName() {
        // The name has millisecond resolution, so two calls within the same millisecond give the
        // same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * 该路径上是否存在文件
     */
    public static boolean isFileExists(String filePath) {
        // isFile is false for a directory as well as for a missing path.
        return new File(filePath).isFile();
    }
}
