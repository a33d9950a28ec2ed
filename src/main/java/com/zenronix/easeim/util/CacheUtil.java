/*
 * Builds per-user storage paths: the cache root is the app's external files directory when
 * external storage is mounted, otherwise its internal files directory, followed by the current
 * user id. The audio, database and image getters add a subfolder to that root and create it if it
 * does not exist. Every call reads ImClient.getImUser(), so a user must be set before any of them
 * runs.
 */
package com.zenronix.easeim.util;

import android.content.Context;
import android.os.Environment;

import com.zenronix.easeim.ImClient;

import java.io.File;

/**
 * 保存IM相关缓存路径
 */

public class CacheUtil {

    public static String getCachePath(Context ctx) {

        String path ;

        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // The returned root ends with a separator; only this branch creates the root itself,
            // while the internal branch relies on the subfolder mkdirs calls to create missing
            // parents.
            path = ctx.getExternalFilesDir(null).getAbsolutePath()+File.separator+ ImClient.getImUser().getUserId() + File.separator;
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }else{
            path = ctx.getFilesDir().getAbsolutePath() + File.separator + ImClient.getImUser().getUserId() + File.separator;
        }
        return path;
    }


    public static String getAudioPath(Context ctx) {
        // The subfolder is created on demand, along with any missing parents.
        String path = getCachePath(ctx)+File.separator+"audios"+File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getDbPath(Context ctx){
        String dbPath = getCachePath(ctx) + "database" + File.separator;
        File fileDir = new File(dbPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Only the database directory is created, and the returned value is a file path inside it,
        // ending in imdb.db.
        return dbPath + "imdb.db";
    }

    public static String getImagePath(Context ctx){
        String dirPath = getCachePath(ctx)+"image";
        File dFile = new File(dirPath);
        if(!dFile.exists()){
            dFile.mkdirs();
        }
        // Unlike the other getters, this path has no trailing separator, so callers must add one
        // before a file name.
        return dirPath;
    }

}
