/*
 * Builds the multipart form body sent by HttpService.uploadPublishFiles, adding one part per file
 * in list order.
 */
package com.ixradex.market.other.utils;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 构建上传文件用的 multipart/form-data 请求体
 */
public class MultipartBuilderUtils {

    /**
     * 每个文件一个 part，part 名都为 partName，带上文件名和按文件名推断的类型
     */
    public static MultipartBody filesToMultipartBody(String partName, List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            // The type is guessed from the file extension alone, e.g. photo.jpg gives image/jpeg;
            // unknown extensions fall back to application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(mime == null ? "application/octet-stream" : mime);
            builder.addFormDataPart(partName, file.getName(), RequestBody.create(mediaType, file));
        }
        // An empty list makes build() throw, because OkHttp requires at least one part.
        return builder.build();
    }
}
