/*
 * Splash screen that shows a promotion banner only on a few fixed local calendar days. A single
 * delayed task either opens the main screen or does nothing if the banner was tapped first.
 */
package activity;

import activity.main.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.seldefen.app.R;

import common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Splash screen that moves on to MainActivity after 1.5 seconds unless the promotion banner was
 * tapped or the screen was closed first.
 */
public class StartupActivity extends BaseActivity {
    /**
     * Set when the banner is tapped, so the delayed task does not also open MainActivity.
     */
    private boolean activityClicked = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date());
        // The comparison is done on the formatted local date string, so the banner shows for the
        // whole of each listed day.
        if (date.equals("2015-06-29")||date.equals("2015-06-30")||date.equals("2015-07-01")){
            f(R.id.activity).setVisibility(View.VISIBLE);
        }
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activityClicked) {
                    Intent it = new Intent(StartupActivity.this, MainActivity.class);
                    startActivity(it);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending task, so a splash that was closed early does not start MainActivity
        // afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity:
                activityClicked = true;
                // Opens the promotion page in a web view with this title, and the splash is
                // closed.
                Intent it = WebviewActivity.getIntent("我们练习独孤九剑，找你们当陪练", "http://www.campaign.example/activity?app",this);
                startActivity(it);
                finish();
                break;
        }
    }
}
