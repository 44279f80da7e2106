/*
 * Starts StartupActivity with the launcher intent and gives it 1.5 s of looper time to launch the
 * next screen. It then builds that MainActivity and waits until its news pager shows rows. Every
 * visible text is printed, and the window is drawn into target/screen.png; native graphics mode
 * gives the drawing real pixels.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import activity.StartupActivity;
import activity.main.MainActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.seldefen.app.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command: plays the phone's launcher and shows what the home screen shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        start(StartupActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The intent StartupActivity started is taken as MainActivity's.
        MainActivity main = start(MainActivity.class, nextStarted());
        waitForList(main.findViewById(R.id.news_viewpager));
        View root = main.getWindow().getDecorView();
        for (String text : texts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screen.png");
    }
}
