// Stand-in for the byakugallery library: decodes a picture file (sampled down when large) into an ImageView.
package com.diegocarloslima.byakugallery.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class TileBitmapDrawable {
    private static final int MAX_SIZE = 2048;

    public interface OnInitializeListener {
        void onStartInitialization();

        void onEndInitialization();
    }

    public static void attachTileBitmapDrawable(final ImageView imageView, final String path, Drawable placeholder, final OnInitializeListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        imageView.setImageDrawable(placeholder);
        listener.onStartInitialization();
        new Thread() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (options.outWidth / options.inSampleSize > MAX_SIZE || options.outHeight / options.inSampleSize > MAX_SIZE) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                // This stub decodes one sampled bitmap of the whole picture, where the library
                // decodes the picture in tiles. A failed decode keeps the placeholder.
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        listener.onEndInitialization();
                    }
                });
            }
        }.start();
    }
}
