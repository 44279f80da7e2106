/*
 * Settings screen whose switch buttons show and toggle stored preferences for push, image-free
 * mode and font. Changing the font or picking a theme applies it through MyApp and restarts the
 * screen. It also reports the total size of the top-level files in two storage directories and can
 * delete them. The theme spinner lists every theme except the first one returned by
 * getTotalThemes.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.MyApp;
import common.MyTheme;
import common.UserConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;
import util.bitmap.FileUtil;

public class SettingsActivity extends BaseActivity {

	@BaseActivity.id(R.id.tv_cache_size)
	private TextView tvCacheSize;

	
	@BaseActivity.id(R.id.theme_spinner)
	private Spinner themeSpinner;
	/**
	 * Skips the first selection callback, which comes from the spinner's initial positioning, so
	 * opening the screen does not restart it.
	 */
	private boolean firstSelectTheme;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		loadView();

		// Each switch's selected state mirrors its stored flag; font 0 is shown as selected.
		if(UserConfig.isPushOn()){
			f(R.id.bt_push_switch).setSelected(true);
		}else{
			f(R.id.bt_push_switch).setSelected(false);
		}
		if(UserConfig.isNoPic()){
			f(R.id.bt_pic_switch).setSelected(true);
		}else{
			f(R.id.bt_pic_switch).setSelected(false);
		}
		
		if(UserConfig.getFont() == 0){
			f(R.id.bt_font_switch).setSelected(true);
		}else{
			f(R.id.bt_font_switch).setSelected(false);
		}
		
		tvCacheSize.setText(getCacheSize());
		
		final List<MyTheme> totalThemes = new ArrayList<MyTheme>(MyTheme.getTotalThemes());
		firstSelectTheme = true;
		// The list is copied before the first entry is removed, so the collection from
		// getTotalThemes itself is left unchanged.
		totalThemes.remove(0);
		themeSpinner.setAdapter(new ArrayAdapter<MyTheme>(this, R.layout.theme_spinner_item, R.id.theme_text, totalThemes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				MyTheme theme = getItem(position);
				
				View mainColorBg = view.findViewById(R.id.theme_color);
				mainColorBg.setBackgroundColor(theme.getMainColor());
				return view;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// The drop-down rows reuse the same layout and colour swatch as the closed
				// spinner.
				return getView(position, convertView, parent);
			}
		});
		themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MyTheme theme = totalThemes.get(position);
				// Choosing a theme also turns night mode off before the new theme is stored,
				// applied and the screen restarted. Reselecting the active theme does nothing.
				if(!firstSelectTheme && theme != MyApp.getMyTheme()){
					UserConfig.setNightMode(false);
					UserConfig.setMainTheme(theme.getId());
					MyApp.switchTheme(theme.getId());
					restartSelf();
				}
				firstSelectTheme = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// In night mode the current theme is the removed one, so the stored main theme is shown.
		themeSpinner.setSelection(totalThemes.indexOf(MyTheme.getTheme(UserConfig.getMainTheme())));
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_clear_cache:
			// Only regular files directly inside each directory are deleted; subdirectories and
			// their contents stay.
			File[] files = FileUtil.getFileDir().listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
			files = FileUtil.getCacheDir().listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
			ToastUtil.showShortToast(this, "已清除所有缓存数据");
			tvCacheSize.setText(getCacheSize());
			break;
		case R.id.bt_push_switch:
			if(UserConfig.isPushOn()){
				PushManager.getInstance().turnOffPush(getApplicationContext());
				UserConfig.setIsPushOn(false);
				view.setSelected(false);
			}else{
				PushManager.getInstance().turnOnPush(getApplicationContext());
				UserConfig.setIsPushOn(true);
				view.setSelected(true);
			}
			break;
		case R.id.bt_pic_switch:
			if(UserConfig.isNoPic()){
				UserConfig.setIsNoPic(false);
				view.setSelected(false);
			}else{
				UserConfig.setIsNoPic(true);
				view.setSelected(true);
			}
			break;
		case R.id.bt_font_switch:
			// Flips between font 0 and 1, then applies the new value app-wide and restarts so the
			// layout picks it up.
			if(UserConfig.getFont() == 0){
				UserConfig.setFont(1);
				view.setSelected(false);
			}else{
				UserConfig.setFont(0);
				view.setSelected(true);
			}
			MyApp.switchFont(UserConfig.getFont());
			restartSelf();
			break;
		}

	}

	public String getCacheSize() {
		long cacheSize = 0;
		File[] files = FileUtil.getFileDir().listFiles();
		for (File file : files) {
			if (file.isFile()) {
				cacheSize += file.length();
			}
		}
		
		files = FileUtil.getCacheDir().listFiles();
		for (File file : files) {
			if (file.isFile()) {
				cacheSize += file.length();
			}
		}
		
		// Both units truncate. For example, 1500 bytes gives "1KB", and 1,600,000 bytes gives
		// 100*1600000/1024/1024 = 152, shown as "1.52MB".
		if (cacheSize < 1024 * 1024) {
			return cacheSize / 1024 + "KB";
		}
		// Two decimals, truncated.
		return (100 * cacheSize / 1024 / 1024) / 100.0f + "MB";
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置页");
	}

}
