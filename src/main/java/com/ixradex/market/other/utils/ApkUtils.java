/*
 * Helpers for apps on the device: checking whether a package is installed, launching it,
 * installing a downloaded APK file with the Intent and Uri form each Android version needs, and
 * checking whether the APK named by an Apk item already sits in a download directory. Each method
 * works only through the given Context and the file system, with no shared state.
 */
package com.ixradex.market.other.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixradex.market.code.market.bean.Apk;
import com.velviro.idea.utils.FileUtils;
import com.velviro.idea.utils.ToastUtils;

import java.io.File;

public class ApkUtils {

    /**
     * 判断当前手机是否安装有目标应用
     *
     * @param packageName 目标应用包名
     * @return 存在返回true，否则false
     */
    public static boolean checkApkExist(Context context, String packageName) {

        boolean flag = false;
        // An empty or null package name returns false without asking the PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return flag;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // the next line means it exists; this flag also matches packages that were uninstalled
            // with their data kept.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            flag = true;

        } catch (PackageManager.NameNotFoundException e) {

        }
        return flag;
    }

    /**
     * 跳转到指定第三方应用
     *
     * @param packageName
     */
    public static void goToAppointApp(Context context, String packageName) {
        // An empty name does nothing at all, not even a toast.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        // A null result means the package has no launch activity.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.showToast("尚未安装该应用");
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 安装apk
     *
     * @param context
     * @param filePath apk路径
     */
    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            // NEW_TASK, as below 7.0, lets this start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority string must match the provider declared in the manifest, or
            // getUriForFile fails.
            Uri apkUri = FileProvider.getUriForFile(context, "com.ixradex.market.fileProvider", new File(filePath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            /***
             * Android8.0以上请求安全检查
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 请求安装未知应用来源的权限
                boolean hasInstallPermission = context.getPackageManager().
                        canRequestPackageInstalls();
                // Without the permission no install is started: the user is sent to settings and
                // must trigger the install again after granting it.
                if (!hasInstallPermission) {
                    ToastUtils.showToast("缺少允许安装未知来源权限");
                    startInstallPermissionSettingActivity(context);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 启动允许安装未知来源设置界面
     *
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Context context) {
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 检查本地是否已经存在下载的apk文件
     *
     * @param downloadDir
     * @param item
     * @return
     */
    public static boolean isApkFileExits(String downloadDir, Apk item) {
        // A null Apk item itself fails earlier, with a NullPointerException, rather than with this
        // exception.
        if (item.getApkFile() == null) {
            throw new IllegalArgumentException("apk参数为空");
        }
        String fileName = item.getApkFile().getFileName();
        // Names that could point outside downloadDir count as not downloaded.
        if (!isPlainFileName(fileName)) {
            return false;
        }
        // Plain concatenation, so downloadDir must end with a separator: "dir/" + "a.apk" gives
        // "dir/a.apk".
        String apkPath = downloadDir + fileName;
        return FileUtils.isFileExists(apkPath);
    }

    /**
     * Accepts a bare file name only: "app.apk" passes, while "", ".", "..", "../app.apk" and
     * "sub\\app.apk" fail, and the File.getName comparison rejects anything the platform would
     * still split into a path.
     */
    private static boolean isPlainFileName(String fileName) {
        return !TextUtils.isEmpty(fileName)
                && !".".equals(fileName)
                && !"..".equals(fileName)
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && new File(fileName).getName().equals(fileName);
    }
}
