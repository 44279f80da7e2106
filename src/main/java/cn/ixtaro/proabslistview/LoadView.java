/*
 * Supplies the load-more footer for the AbsLoadView contract, inflating the loader layout once and
 * toggling its hint text and progress bar as drag percentage, loading and completion are reported.
 */
package cn.ixtaro.proabslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetor.proabslist.AbsLoadView;
import com.seldefen.app.R;

public class LoadView implements AbsLoadView {
	private LinearLayout loadView;
	private TextView tvHint;
	private ProgressBar pb;

	public LoadView(Context context) {
		FrameLayout rootView = new FrameLayout(context);
		// The FrameLayout only lends layout params; the footer is inflated without being attached
		// to it.
		loadView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.proabslistview_loader, rootView, false);
		tvHint = (TextView) loadView.findViewById(R.id.load_hint_txt);
		pb = (ProgressBar) loadView.findViewById(R.id.load_progressbar);
	}

	private int dp2px(int dp, Context context) {
		return (int) (context.getResources().getDisplayMetrics().density * dp);
	}

	@Override
	public void onScrollWhileLoadViewVisible(int percentage) {
		// Percentages up to 100 keep the pull-up hint; anything beyond asks the user to release.
		if (percentage <= 100) {
			tvHint.setText("上拉可以加载更多");
		} else {
			tvHint.setText("松手开始加载");
		}
		pb.setVisibility(View.GONE);
	}

	@Override
	public void onLoading() {
		tvHint.setText("努力加载中");
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadCompleted() {
		tvHint.setText("加载完毕");

		pb.setVisibility(View.GONE);
	}

	@Override
	public View getLoadView() {
		return loadView;
	}
}
