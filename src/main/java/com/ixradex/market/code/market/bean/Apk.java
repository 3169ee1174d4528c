/*
 * App entity from the server: names and descriptive text, a float grade, the icon and installer
 * files, and screenshot images.
 */
package com.ixradex.market.code.market.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 应用实体；作为 "data" 放进 Intent 传给详情页，所以可序列化
 */
public class Apk implements Serializable {

    private String id;
    private String name;
    private String packageName;
    private String title;
    private String description;
    private String version;
    private String language;
    private float grade;
    /**
     * Every nested type, ApkFile and ScreenImages, has to be Serializable too, or putting the Apk
     * into an Intent fails.
     */
    private ApkFile iconFile;
    private ApkFile apkFile;
    /**
     * Null when the reply has no screenshots.
     */
    private List<ScreenImages> screenImages;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getLanguage() {
        return language;
    }

    public float getGrade() {
        return grade;
    }

    public ApkFile getIconFile() {
        return iconFile;
    }

    public ApkFile getApkFile() {
        return apkFile;
    }

    public List<ScreenImages> getScreenImages() {
        return screenImages;
    }
}
