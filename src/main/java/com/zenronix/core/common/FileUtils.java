package com.zenronix.core.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件与目录操作。
 */
public class FileUtils {

    /**
     * 列出目录下扩展名为 extension 的文件路径（按名称排序）。
     *
     * @param dirPath   目录
     * @param extension 扩展名，不含点，忽略大小写；为空时列出全部文件
     * @param recursive 是否进入子目录
     */
    public static List<String> getFiles(String dirPath, String extension, boolean recursive) {
        List<String> result = new ArrayList<String>();
        collect(new File(dirPath), extension, recursive, result);
        return result;
    }

    private static void collect(File dir, String extension, boolean recursive, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                if (recursive) {
                    collect(f, extension, true, out);
                }
            } else if (extension == null || extension.length() == 0
                    || f.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
                out.add(f.getPath());
            }
        }
    }

    /**
     * 建立目录（含上级目录）。
     *
     * @throws IllegalStateException 同名文件已存在或目录无法建立
     */
    public static void forceMkdir(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            return;
        }
        if (dir.exists()) {
            throw new IllegalStateException("not a directory: " + path);
        }
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("cannot create directory: " + path);
        }
    }
}
