/*
 * Creates the picture directories img and img_cache under the external cache directory, or the
 * internal one when external storage is unavailable. It also maps image URLs to file names in img.
 * init must run before the getters and getImgPath, which otherwise see null directories.
 */
package util.bitmap;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

/**
 * The app's picture directories, both app-private and flat.
 */
public class FileUtil {
    private static File fileDir;   //本地图片目录
    private static File cacheDir;  //图片缓存目录

    public static void init(Context context) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        fileDir = new File(root, "img");
        cacheDir = new File(root, "img_cache");
        fileDir.mkdirs();
        cacheDir.mkdirs();
    }

    public static File getFileDir() {
        return fileDir;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    /**
     * 图片url对应的本地路径：url的md5，保留原扩展名
     */
    public static String getImgPath(String url) {
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        int dot = name.lastIndexOf('.');
        String ext = dot > name.lastIndexOf('/') ? name.substring(dot) : "";
        return new File(fileDir, new Md5FileNameGenerator().generate(url) + ext).getPath();
    }
}
