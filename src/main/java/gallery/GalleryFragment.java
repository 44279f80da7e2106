/*
 * Shows one image from a local file, first downloading it from imageUrl when the file is missing.
 * The owner calls setImagePath and setImageUrl before the view exists, and setImagePath checks the
 * file and reads its MIME type from the image header. onCreateView then either shows the file at
 * once or starts downloadPic. Its background thread writes a .tmp file, renames it on success, and
 * reports progress, completion or failure to a main-thread Handler. loadPic picks one of three
 * stacked views by MIME type: GifView for GIFs, an ImageView filled by ImageLoader for BMPs, and a
 * tiled TouchImageView for other images.
 */
package gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.diegocarloslima.byakugallery.lib.TileBitmapDrawable;
import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import gallery.gif.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalleryFragment extends Fragment {

    private SectorProgressView sectorProgressView;

    private ProgressBar progress;

    private TouchImageView touchImageView;

    private GifView gifView;

    private FrameLayout rootView;

    private ImageView imageView;

    private String imagePath = "";

    private String imageUrl;

    /**
     * Upper-cased MIME type from readMimeType, "UNKNOWN" if the header could not be read, and
     * empty before it is read.
     */
    private String mimeType = "";

    /**
     * Can be set before the view exists; loadPic reads it when a GIF is shown.
     */
    private boolean pause;

    /**
     * Fixed by setImagePath; onCreateView uses it to choose between showing and downloading.
     */
    private boolean imageExists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view tree is built each time, so a re-created view starts its load or download
        // again.
        initView();
        if (imageExists) {
            sectorProgressView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            loadPic();
        } else {
            // Download mode shows the sector progress from 0% and hides the spinner.
            sectorProgressView.setVisibility(View.VISIBLE);
            sectorProgressView.setText("0%");
            progress.setVisibility(View.GONE);
            downloadPic();
        }
        return rootView;
    }

    void initView () {
        rootView = new FrameLayout(getActivity());
        progress = new ProgressBar(getActivity());
        sectorProgressView = new SectorProgressView(getActivity());
        sectorProgressView.setGravity(Gravity.CENTER);
        sectorProgressView.setTextColor(Color.WHITE);
        touchImageView = new TouchImageView(getActivity());
        gifView = new GifView(getActivity());
        imageView = new ImageView(getActivity());
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        centerParams.gravity = Gravity.CENTER;
        // All three image views are stacked at full size; loadPic hides whichever ones the current
        // type does not use.
        rootView.addView(touchImageView, centerParams);
        rootView.addView(gifView, centerParams);
        rootView.addView(imageView, centerParams);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        progressParams.gravity = Gravity.CENTER;
        rootView.addView(progress, progressParams);
        rootView.addView(sectorProgressView, progressParams);
    }

    private void loadPic() {
        progress.setVisibility(View.VISIBLE);
        sectorProgressView.setVisibility(View.GONE);
        // mimeType is upper-cased in readMimeType, so "image/gif" matches here; an unknown type shows
        // nothing.
        if (mimeType.contains("GIF")) {
            // INVISIBLE hides the other two views but keeps them in the layout.
            touchImageView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            try {
                if (pause) {
                    gifView.showCover();
                } else {
                    gifView.showAnimation();
                }
                gifView.setGifImage(new FileInputStream(imagePath));
                progress.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
            }
        } else if (mimeType.contains("BMP")) {
            gifView.setVisibility(View.GONE);
            touchImageView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage("file://" + imagePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageView.setImageBitmap(loadedImage);
                    progress.setVisibility(View.GONE);
                }
            });
        } else if (mimeType.startsWith("IMAGE")) {
            gifView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            TileBitmapDrawable.attachTileBitmapDrawable(touchImageView, imagePath, null, new TileBitmapDrawable.OnInitializeListener() {
                @Override
                public void onStartInitialization() {
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEndInitialization() {
                    progress.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

    private void downloadPic() {
        // what 0: download finished, what 1: progress update carrying the percentage, what 2:
        // download failed
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The MIME type is read here because setImagePath reads it only when the
                        // file already existed.
                        readMimeType();
                        loadPic();
                        break;
                    case 1:
                        Integer percent = (Integer) msg.obj;
                        // Converts percent to degrees: 25 gives a sweep of 90.
                        sectorProgressView.setSweep(percent * 360 / 100);
                        sectorProgressView.setText(percent + "%");
                        break;
                    case 2:
                        sectorProgressView.setText("加载失败");
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(imagePath);
                // A file that appeared after setImagePath ran is shown without downloading.
                if (file.exists()) {
                    handler.sendEmptyMessage(0);
                } else {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    HttpURLConnection connection = null;
                    FileOutputStream fos = null;
                    // The download goes to a sibling .tmp file, so the final path exists only once
                    // a download has completed.
                    File tempFile = new File(file.getParent(), file.getName() + ".tmp");
                    try {
                        URL url = new URL(imageUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        fos = new FileOutputStream(tempFile, false);
                        InputStream is = connection.getInputStream();
                        byte[] buffer = new byte[1024 * 32];
                        long total = connection.getContentLength(), currentRead = 0;
                        int n;
                        while (-1 != (n = is.read(buffer))) {
                            currentRead += n;
                            // Progress is bytes read over Content-Length: 16384 of 65536 gives 25.
                            float percentage = (currentRead * 1.0f / total);
                            Integer percent = (int) (percentage * 100);
                            // Drops any progress message not yet handled, so only the latest
                            // percentage waits in the queue.
                            handler.removeMessages(1);
                            handler.obtainMessage(1, percent).sendToTarget();
                            fos.write(buffer, 0, n);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        tempFile.renameTo(file);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The partial .tmp file is removed, and message 2 shows the failure text.
                        IoUtils.closeSilently(fos);
                        tempFile.delete();
                        handler.sendEmptyMessage(2);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }
        }).start();
    }

    public void setGifPause(boolean pause) {
        // Takes effect at once when the view exists; otherwise it is stored for loadPic.
        this.pause = pause;
        if (gifView != null) {
            if (pause) {
                gifView.showCover();
            } else {
                gifView.showAnimation();
            }
        }
    }

    public void setImagePath(String path) {
        imagePath = path;
        // Existence and MIME type are fixed here, before any view exists, so onCreateView can
        // decide between loading and downloading.
        imageExists = new File(path).exists();
        if (imageExists) {
            readMimeType();
        }
    }

    void readMimeType () {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills outMimeType without allocating the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        mimeType = (options.outMimeType == null) ? "UNKNOWN" : options.outMimeType.toUpperCase();
    }


    public void setImageUrl(String url) {
        // Used only on the download path; with a null URL the download fails and shows the failure
        // text.
        imageUrl = url;
    }
}
