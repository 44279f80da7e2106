/*
 * Shows images in a full-screen pager, one GalleryFragment per page, with a DotView marking the
 * current page and buttons to go back, share or save the current image. Input is either local
 * paths under key "a", or URLs under "b" that FileUtil maps to local paths, plus a start index
 * under "c". The adapter records each fragment it creates in fragments, so the page-change
 * listener can pause the GIF on the page left and resume it on the page shown. When the activity
 * closes, the path list is returned to the caller under the same key as the input paths.
 */
package gallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.diegocarloslima.byakugallery.lib.GalleryViewPager;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.seldefen.app.R;

import common.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import util.IntentUtil;
import util.bitmap.FileUtil;

@SuppressLint("DefaultLocale")
public class BasePicViewerActivity extends BaseActivity {

    public static final String INTENT_KEY_PATH_LIST = "a";
    /**
     * Same key as the input path list, so a caller reads the result back with the key it used to
     * send paths.
     */
    public static final String INTENT_KEY_RESULT_PATH_LIST = INTENT_KEY_PATH_LIST;

    public static final String INTENT_KEY_URL_LIST = "b";
    public static final String INTENT_KEY_INDEX = "c";

    private GalleryAdapter adapter;

    private GalleryViewPager galleryViewPager;

    private DotView dotView;

    private ArrayList<String> pathList;

    private ArrayList<String> urlList;

    protected ArrayList<String> getPathList() {
        return pathList;
    }

    /**
     * Launches by URL only, so onCreate derives one path per URL and keeps the URLs for
     * downloading.
     */
    public static Intent getIntent(int index, ArrayList<String> urlList, Context context) {
        Intent intent = new Intent(context, BasePicViewerActivity.class);
        intent.putExtra(INTENT_KEY_INDEX, index);
        intent.putExtra(INTENT_KEY_URL_LIST, urlList);
        return intent;
    }

    /**
     * Index of the selected page; the adapter reads it to decide which newly built fragment starts
     * with its GIF playing.
     */
    private int currentPicIndex;

    protected int getCurrentPicIndex() {
        return currentPicIndex;
    }

    protected ArrayList<String> getUrlList() {
        return urlList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_viewer);
        galleryViewPager = (GalleryViewPager) findViewById(R.id.gallery_view_pager_sample_gallery);
        dotView = (DotView) findViewById(R.id.dotview);
        pathList = getIntent().getStringArrayListExtra(INTENT_KEY_PATH_LIST);
        // When paths are supplied, urlList stays null and fragments receive no URL to download
        // from.
        if (pathList == null) {
            urlList = getIntent().getStringArrayListExtra(INTENT_KEY_URL_LIST);
            pathList = new ArrayList<>();
            // pathList is built in urlList's order, so one index selects both a local file and its
            // source URL.
            for (String url : urlList) {
                pathList.add(FileUtil.getImgPath(url));
            }
        }
        // With a single image the dot row is hidden, though set still runs with a count of 1.
        if (pathList.size() == 1) {
            dotView.setVisibility(View.GONE);
        }
        dotView.set(pathList.size(), Color.GRAY, Color.WHITE);
        adapter = new GalleryAdapter();
        galleryViewPager.setAdapter(adapter);
        // Keeps one page on each side alive; fragments keeps the others after they are destroyed.
        galleryViewPager.setOffscreenPageLimit(1);
        galleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pauses the page being left before currentPicIndex moves on.
                GalleryFragment previous = fragments.get(currentPicIndex);
                if (previous != null) {
                    previous.setGifPause(true);
                }
                currentPicIndex = position;
                dotView.setCurIndex(currentPicIndex);
                // fragments holds the last fragment created for each position, possibly one already
                // destroyed, so resuming can hit a stale instance.
                GalleryFragment fragment = fragments.get(position);
                if (fragment != null) {
                    fragment.setGifPause(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The dots are also updated directly, because moving to the page already shown, such as
        // index 0, does not fire onPageSelected.
        currentPicIndex = getIntent().getIntExtra(INTENT_KEY_INDEX, 0);
        galleryViewPager.setCurrentItem(currentPicIndex);
        dotView.setCurIndex(currentPicIndex);
    }

    @Override
    public void finish() {
        // RESULT_OK and the path list, including paths derived from URLs, are returned however the
        // activity closes, by the back button or otherwise.
        setResult(RESULT_OK, getIntent().putStringArrayListExtra(INTENT_KEY_RESULT_PATH_LIST, pathList));
        super.finish();
    }

    /**
     * FragmentStatePagerAdapter calls getItem for a fresh fragment whenever a page comes back into
     * range, keeping only saved state for pages outside it.
     */
    private class GalleryAdapter extends FragmentStatePagerAdapter {

        GalleryAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public Fragment getItem(int position) {
            GalleryFragment fragment = new GalleryFragment();
            fragment.setImagePath(pathList.get(position));
            if (urlList != null) {
                fragment.setImageUrl(urlList.get(position));
            }
            // Only the selected page starts animating; neighbours the pager builds ahead start
            // paused.
            if (position == currentPicIndex) {
                fragment.setGifPause(false);
            } else {
                fragment.setGifPause(true);
            }
            // Overwrites any earlier fragment for this position, so the array holds the most
            // recent one per page.
            fragments.put(position, fragment);
            return fragment;
        }
    }

    private SparseArray<GalleryFragment> fragments = new SparseArray<GalleryFragment>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                this.finish();
                break;
            case R.id.bt_share:
                // Errors while building or starting the share intent are logged, and the viewer
                // stays open.
                try {
                    String path = pathList.get(currentPicIndex);
                    startActivity(IntentUtil.getSharePicAndText("凿音", path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_save:
                save();
                break;
        }
    }

    private void save() {
        // The file name is the current time in milliseconds, so repeated saves of one image
        // produce separate copies.
        File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Zaoyin/" + System.currentTimeMillis() + ".jpg");
        targetFile.getParentFile().mkdirs();
        File file = new File(getPathList().get(getCurrentPicIndex()));
        // If the current image has not been downloaded yet, nothing is saved and no message is
        // shown.
        if (file.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(targetFile);
                // Copies in 1 MB chunks, writing only the n bytes returned by each read.
                byte[] buffer = new byte[1024 * 1024];
                int n;
                while (-1 != (n = fis.read(buffer))) {
                    fos.write(buffer, 0, n);
                }
                fis.close();
                fos.close();
                addMediaStore(targetFile);
                showToast("保存成功:" + targetFile.getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                targetFile.delete();
                showToast("保存失败");
            } finally {
                // On error paths these are the only closes; after a successful copy the streams
                // are already closed.
                IoUtils.closeSilently(fis);
                IoUtils.closeSilently(fos);
            }
        }
    }

    /**
     * Registers the copy so galleries list it; DATE_MODIFIED is in seconds.
     */
    private void addMediaStore (File targetFile) {
        ContentResolver resolver = getContentResolver();
        // The capacity of 5 matches the five columns put below.
        ContentValues newValues = new ContentValues(5);
        newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFile.getName());
        newValues.put(MediaStore.MediaColumns.DATA, targetFile.getPath());
        newValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        newValues.put(MediaStore.MediaColumns.SIZE, targetFile.length());
        newValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
    }

}
