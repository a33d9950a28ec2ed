/*
 * Thin wrappers that forward file deletion and byte-count formatting to FileUtil, with the string
 * overload building a File before forwarding.
 */
package com.evdetra.project.util;

import com.zenronix.easeim.util.FileUtil;

import java.io.File;

/**
 * 文件删除与大小格式化，由 FileUtil 实现。
 */
public class FileUtils {

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        FileUtil.deleteFile(file);
    }

    /**
     * A null path is ignored; any other string is wrapped in a File and handed to the File
     * overload.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /** 字节数转为 B/KB/MB/GB 文本 */
    public static String formatFileSize(long size) {
        return FileUtil.formatFileSize(size);
    }
}
