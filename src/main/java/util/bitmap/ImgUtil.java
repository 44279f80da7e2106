/*
 * Bitmap helpers: a circular crop, a JPEG compressor that shrinks a file toward a byte limit, and
 * a heap check that empties Universal Image Loader's memory cache. compress writes to one fixed
 * file in FileUtil's cache directory, so FileUtil.init must run first, and each call overwrites
 * the previous result.
 */
package util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: round avatars, upload compression and a heap check before large allocations.
 */
public class ImgUtil {

    /**
     * 圆形裁剪，返回新图，原图不变；图片地址为空时UIL回调的是null，照样返回null
     */
    public static Bitmap getCircleBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // The diameter is the shorter side, and the image is drawn centred so the longer side
        // overflows. For 300x200, size is 200 and the image is drawn at (-50, 0).
        int size = Math.min(w, h);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only inside the painted circle, so the ARGB_8888 corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, (size - w) / 2f, (size - h) / 2f, paint);
        return output;
    }

    /**
     * 压缩图片：JPEG，从quality起逐步降低质量和尺寸，直到不超过maxBytes
     */
    public static File compress(File src, int quality, int maxBytes) {
        // Files already within the limit, or that fail to decode, come back unchanged as src.
        if (src.length() <= maxBytes) {
            return src;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath());
        if (bitmap == null) {
            return src;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while (true) {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            // The loop stops at the limit or once a side is under 20 px, so the result may still
            // exceed maxBytes. Quality falls by 10 while above 10 (85, 75 … 15, 5); after that,
            // each round scales both sides to 3/4 at that quality.
            if (bos.size() <= maxBytes || bitmap.getWidth() < 20 || bitmap.getHeight() < 20) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // bos already holds the last encoding, so the bitmap can be freed before writing.
        bitmap.recycle();
        File out = new File(FileUtil.getCacheDir(), "avatar.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            bos.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return src;
        }
        return out;
    }

    /**
     * 剩余堆内存不足四分之一时，清空图片内存缓存
     */
    public static void checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Usable heap is the growth still allowed (max − total) plus the free space inside the
        // heap. For a 256 MB max, 200 MB total and 40 MB free, that is 96 MB, not under 64 MB, so
        // nothing is cleared.
        long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        if (free < runtime.maxMemory() / 4) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        }
    }
}
