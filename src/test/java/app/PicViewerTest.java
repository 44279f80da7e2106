/*
 * Tests the full-screen picture viewer under Robolectric with native graphics, so decoded pictures
 * can be compared pixel by pixel. Pictures come from URLs under the test server's /img/ path;
 * `open` starts the viewer directly, and the first test reaches it through the news page's script
 * bridge. The static helpers find a page's frame by where the pager laid it out, render a view to
 * a bitmap to read colours, and wait for a picture to arrive. Each test then checks the visible
 * state: the lit dot, the percentage text, the GIF animation, the saved copy and the share intent.
 */
package app;

import static app.DetailTest.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.NewsActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.app.R;

import gallery.BasePicViewerActivity;
import gallery.gif.GifView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import util.bitmap.FileUtil;

/** Native graphics, so pictures decode with their real type and size as on the phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicViewerTest extends AppTest {

    String img(String name) {
        return server.baseUrl() + "/img/" + name;
    }

    /**
     * Turns file names into server URLs and starts the viewer at page index; e.g. open(0,
     * "red.png", "anim.gif") shows red.png first, with the GIF as page 1.
     */
    BasePicViewerActivity open(int index, String... names) {
        ArrayList<String> urls = new ArrayList<String>();
        for (String n : names) urls.add(img(n));
        return start(BasePicViewerActivity.class, BasePicViewerActivity.getIntent(index, urls, app()));
    }

    /** The page's frame: the picture view, GIF view, progress bar and percentage of page i. */
    static ViewGroup page(BasePicViewerActivity v, int i) {
        // The pager places page i at a left edge of i times its width, so page 2 of a 1080 px
        // pager starts at 2160. Matching on that edge finds the page whatever order its children
        // are in. A page that is not laid out, such as one beyond the pager's default offscreen
        // limit of one, ends in the AssertionError.
        ViewPager pager = (ViewPager) v.findViewById(R.id.gallery_view_pager_sample_gallery);
        for (int c = 0; c < pager.getChildCount(); c++) {
            View child = pager.getChildAt(c);
            if (child.getLeft() == i * pager.getWidth()) return (ViewGroup) ((ViewGroup) child).getChildAt(0);
        }
        throw new AssertionError("page " + i);
    }

    static int pixel(View v, int x, int y) {
        // Draws the view into a fresh ARGB bitmap of its own size and reads one pixel, so the view
        // must already be laid out with a non-zero size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    static int centre(View v) {
        // For a 100×80 view this reads pixel (50, 40).
        return pixel(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The dot at i is drawn white when lit (radius 3 px at this density, centres 12 px apart). */
    static boolean dotLit(BasePicViewerActivity v, int i) {
        // For dot 2 the sampled point is (3 + 24, 3) = (27, 3), the centre of that dot.
        return pixel(v.findViewById(R.id.dotview), 3 + 12 * i, 3) == Color.WHITE;
    }

    static void waitShown(BasePicViewerActivity v, int i) {
        // Child 0 of the frame is the picture's ImageView; it has no drawable until the download
        // has been decoded.
        waitFor(() -> ((ImageView) page(v, i).getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void jsimgviewOpensThePictureDownloadsAndSwipes() throws Exception {
        NewsActivity news = start(NewsActivity.class, NewsActivity.getIntent(app(), "105"));
        // Calls the page's jsimgview bridge with three URLs and index 1, so the viewer must open
        // on the second picture, red.png.
        DetailTest.js(news, "jsimgview", "{\"index\":1,\"imgs\":[\"" + img("gray.png") + "\",\"" + img("red.png") + "\",\"" + img("green.png") + "\"]}");
        BasePicViewerActivity v = start(BasePicViewerActivity.class, nextStarted());
        ViewPager pager = (ViewPager) v.findViewById(R.id.gallery_view_pager_sample_gallery);
        assertEquals(1, pager.getCurrentItem());
        // Pages 0 and 2 are both next to page 1, so the pager keeps all three laid out and each
        // can be waited on.
        for (int i = 0; i < 3; i++) waitShown(v, i);
        String path = FileUtil.getImgPath(img("red.png"));
        ViewGroup shown = page(v, 1);
        TextView percent = (TextView) shown.getChildAt(4);
        assertEquals("100%", percent.getText().toString());
        assertEquals(View.GONE, percent.getVisibility());
        // The colour drawn at the centre must equal the first pixel of the file the viewer cached
        // for red.png.
        assertEquals(BitmapFactory.decodeFile(path).getPixel(0, 0), centre(shown.getChildAt(0)));
        assertTrue(dotLit(v, 1));

        pager.setCurrentItem(2);
        // Running the main looper delivers the page change, which is what moves the lit dot from 1
        // to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dotLit(v, 2));
        assertFalse(dotLit(v, 1));
    }

    @Test
    public void gifShowsItsCoverOffscreenAndAnimatesWhenSwipedTo() {
        BasePicViewerActivity v = open(0, "red.png", "anim.gif");
        // With page 0 showing, page 1 is the adjacent offscreen page, and its child 1 is the GIF
        // view.
        View gif = page(v, 1).getChildAt(1);
        assertTrue(gif instanceof GifView);
        waitFor(() -> centre(gif) == Color.RED);
        // Child 3 of the frame is hidden once the GIF has loaded.
        assertEquals(View.GONE, page(v, 1).getChildAt(3).getVisibility());
        // A total of 250 ms of clock time passes while the GIF stays offscreen, and it must keep
        // showing red the whole time, so it does not animate before it is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Color.RED, centre(gif));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.RED, centre(gif));

        ((ViewPager) v.findViewById(R.id.gallery_view_pager_sample_gallery)).setCurrentItem(1);
        // After the swipe, the clock advances in 50 ms steps until the centre turns blue and then
        // back to red, so the animation runs and loops.
        for (int colour : new int[] {Color.BLUE, Color.RED}) {
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return centre(gif) == colour;
            });
        }
    }

    @Test
    public void bmpPictureShows() throws Exception {
        BufferedImage bmp = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // A 4×4 picture filled with 0xff0000 in RGB, which decodes to opaque Color.RED,
        // 0xFFFF0000.
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) bmp.setRGB(x, y, 0xff0000);
        // Written straight to the path FileUtil maps the red.bmp URL to.
        ImageIO.write(bmp, "bmp", new File(FileUtil.getImgPath(img("red.bmp"))));
        BasePicViewerActivity v = open(0, "red.bmp");
        // Unlike PNGs, the BMP picture appears in child 2 of the frame, so the wait watches that
        // ImageView.
        waitFor(() -> ((ImageView) page(v, 0).getChildAt(2)).getDrawable() != null);
        assertEquals(View.GONE, page(v, 0).getChildAt(3).getVisibility());
        assertEquals(Color.RED, centre(page(v, 0).getChildAt(2)));
    }

    @Test
    public void saveCopiesThePictureAndShareSendsItWithText() throws Exception {
        Media media = new Media();
        // Puts the Media stub in place of the system media store, so the save's insert can be
        // inspected.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        BasePicViewerActivity v = open(0, "blue.png", "gray.png");
        waitShown(v, 0);
        v.findViewById(R.id.bt_save).performClick();
        // The viewer passes the path of its copy in the _data column; the toast, folder and byte
        // checks all use that path.
        String saved = media.values.getAsString(MediaStore.MediaColumns.DATA);
        assertEquals("保存成功:" + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.contains("/DCIM/Zaoyin/"));
        File original = new File(FileUtil.getImgPath(img("blue.png")));
        // The saved copy must match the cached download byte for byte.
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(saved).toPath()));

        v.findViewById(R.id.bt_share).performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share sends the cached original's file URI, not the saved copy's.
        assertEquals(Uri.fromFile(original), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("凿音", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingPictureShowsTheFailureAndSavesNothing() {
        BasePicViewerActivity v = open(0, "none.png");
        // A single picture gives no page dots.
        assertEquals(View.GONE, v.findViewById(R.id.dotview).getVisibility());
        TextView percent = (TextView) page(v, 0).getChildAt(4);
        assertEquals(View.VISIBLE, percent.getVisibility());
        waitFor(() -> "加载失败".equals(percent.getText().toString()));
        v.findViewById(R.id.bt_save).performClick();
        // Saving before any picture has loaded shows no toast.
        assertNull(ShadowToast.getLatestToast());
        // A failed download leaves no file at the cache path.
        assertFalse(new File(FileUtil.getImgPath(img("none.png"))).exists());
    }

    /** The phone's media store as it treats apps that target API 22: it takes the file path given in _data. */
    public static class Media extends ContentProvider {
        ContentValues values;

        public boolean onCreate() {
            return true;
        }

        /**
         * Keeps only the latest insert's values and answers with the given URI plus "/1", as a
         * successful insert would.
         */
        public Uri insert(Uri uri, ContentValues v) {
            values = v;
            return Uri.withAppendedPath(uri, "1");
        }

        /**
         * The save path only calls insert, so these return empty answers.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
