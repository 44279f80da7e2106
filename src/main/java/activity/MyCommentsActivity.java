/*
 * Lists comments for the signed-in user in one of two modes, either the user's own comments or
 * replies to the user. It reuses CommentActivity and hides its comment input. The mode comes from
 * the intent and decides the URL that getUrl returns. Tab taps and left or right swipes call
 * switchMode, which reselects the tab and reloads.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.seldefen.app.R;

import common.BaseActivity;

import util.LogicUtil;

public class MyCommentsActivity extends CommentActivity {
	public static final String INTENT_KEY_MODE = "100";
	/**
	 * Each mode value is also the child index of its tab inside tabContainer.
	 */
	public static final int MODE_MY_COMMENTS = 0;
	public static final int MODE_REPLY_ME_COMMENTS = 1;
    @BaseActivity.id(R.id.tab_container)
    private ViewGroup tabContainer;

	private int mode;

	public static Intent getIntent(Context ctx, int mode) {
		Intent it = new Intent(ctx, MyCommentsActivity.class);
		it.putExtra(INTENT_KEY_MODE, mode);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, since the parent calls getUrl during its own onCreate and
		// needs mode set by then.
		mode = getIntent().getIntExtra(INTENT_KEY_MODE, MODE_MY_COMMENTS);
		super.onCreate(savedInstanceState);
		tabContainer.setVisibility(View.VISIBLE);
		// Hides the inherited comment input group. afterComment hides it again after a comment is
		// made.
		commentGroup.setVisibility(View.GONE);

		tabContainer.getChildAt(mode).setSelected(true);

	}

	@Override
	protected String getUrl() {
		return LogicUtil.getMyCommentsUrl(mode);
	}
	
	@Override
	protected void afterComment() {
		super.afterComment();
		commentGroup.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_mine:
			switchMode(MODE_MY_COMMENTS);
			break;

		case R.id.tab_replyme:
			switchMode(MODE_REPLY_ME_COMMENTS);
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing if the mode is unchanged. Otherwise it clears every tab, selects the tab at the
	 * new index and reloads with the URL for that mode.
	 */
	private void switchMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				tabContainer.getChildAt(i).setSelected(false);
			}
			tabContainer.getChildAt(mode).setSelected(true);
			loadUrl();
		}
	}

	@Override
	protected void onLeftSlide() {
		switchMode(MODE_REPLY_ME_COMMENTS);

	}

	@Override
	protected void onRightSlide() {
		switchMode(MODE_MY_COMMENTS);

	}

}
