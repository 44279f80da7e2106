/*
 * Supplies the pull-to-refresh header for the AbsFreshView contract: it inflates the header layout
 * once, then switches hint text and progress bar as drag percentage, refreshing and completion are
 * reported. The last refresh time is kept in SharedPreferences, shown at construction and
 * rewritten when a refresh completes.
 */
package cn.ixtaro.proabslistview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetor.proabslist.AbsFreshView;
import com.seldefen.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreshView implements AbsFreshView {
	private LinearLayout freshView;
	private ProgressBar pb;
	private TextView mHintTextView;
	private TextView mHeaderTimeView;
	private Activity activity;
	private SharedPreferences sp;
	private String lastUpdatetime;
	private Matrix m = new Matrix();

	public FreshView(Activity context) {
		this.activity = context;
		// The preferences file is named after the activity's class, so each activity keeps its own
		// last-refresh time.
		sp = activity.getSharedPreferences(context.getClass().getName(),
				Context.MODE_PRIVATE);

		FrameLayout rootView = new FrameLayout(activity);
		// The throwaway FrameLayout only supplies layout params for inflation; with attachToRoot
		// false the header stays unattached.
		freshView = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.proabslistview_header, rootView, false);

		pb = (ProgressBar) freshView
				.findViewById(R.id.pull_to_refresh_header_arrow);
		mHintTextView = (TextView) freshView
				.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTimeView = (TextView) freshView
				.findViewById(R.id.pull_to_refresh_header_time);
		lastUpdatetime = sp.getString("last_time_update", "无数据刷新记录");
		mHeaderTimeView.setText(lastUpdatetime);
	}

	@Override
	public View getFreshView() {
		return freshView;
	}

	@Override
	public void onScrollWhileFreshViewVisible(int percentage) {
		// Up to 100 percent shows the pull hint and above it the release hint, so exactly 100
		// still says pull.
		if (percentage <= 100) {
			mHintTextView.setText("下拉可以刷新");
		} else {
			mHintTextView.setText("松手开始刷新");
		}
		pb.setVisibility(View.GONE);
	}

	@Override
	public void onFreshing() {
		mHintTextView.setText("数据刷新中");
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFreshCompleted() {
		SimpleDateFormat formater = new SimpleDateFormat("最后一次刷新：yyyy年MM月dd日 HH:mm");
		lastUpdatetime = formater.format(new Date(System.currentTimeMillis()));
		// Saves under the same key the constructor reads, so the next header built for this
		// activity shows this time.
		sp.edit().putString("last_time_update", lastUpdatetime).commit();
		mHeaderTimeView.setText(lastUpdatetime);
		mHintTextView.setText("数据已刷新");
		pb.setVisibility(View.GONE);


	}

}
