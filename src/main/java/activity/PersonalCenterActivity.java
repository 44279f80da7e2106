/*
 * Personal center screen that shows the signed-in user's name, round avatar, honor and counts for
 * favorites, comments and score, or placeholder values when logged out. setProfile redraws all of
 * these from UserConfig. It runs on every resume, after a login succeeds, and after the server
 * refresh started in onCreate. The menu click handler opens profile, comments, favorites, web
 * pages, feedback, settings, the market rating page or an app share dialog, and it asks for login
 * first where an entry needs it. Night mode is switched here by changing the theme and restarting
 * the activity.
 */
package activity;

import activity.collection.FavoriteActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.UserInfo;
import bean.wraper.UserInfoWrapper;

import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.fb.FeedbackAgent;

import common.BaseActivity;
import common.HttpCallBack;
import common.MyApp;
import common.MyTheme;
import common.Requester;
import common.UserConfig;

import share.LoginHelper;
import share.LoginType;
import share.ShareActivity;
import share.ShareDialog;

import util.IntentUtil;
import util.LogicUtil;
import util.ToastUtil;
import util.bitmap.ImgUtil;

public class PersonalCenterActivity extends ShareActivity implements LoginHelper.LoginResultListener{


    @BaseActivity.id(R.id.user_avatar)
    private ImageView userAvatar;

    @BaseActivity.id(R.id.user_name)
    private TextView userNameText;

    @BaseActivity.id(R.id.icon_kzbz)
    private View iconKzbz;

    @BaseActivity.id(R.id.txt_honor)
    private TextView honorText;

    @BaseActivity.id(R.id.grp_honor)
    private View grpHonor;

    @BaseActivity.id(R.id.txt_favor)
	private TextView favorText;
	
	@BaseActivity.id(R.id.txt_comment)
	private TextView commentText;
	
	@BaseActivity.id(R.id.txt_score)
	private TextView scoreText;

    @BaseActivity.id(R.id.bt_night_switch)
    private View nightModeSwitcher;

	private LoginHelper loginHelper;
	private Dialog shareDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
        loadView();
		loginHelper = new LoginHelper(this);
		loginHelper.setLoginResultListener(this);

		// Only a logged-in user's info is fetched. On success it is stored in UserConfig and then
		// redrawn, so the screen first shows the cached info from onResume.
		if (UserConfig.isLogined()) {
			Requester.getUserInfo(new HttpCallBack<UserInfoWrapper>() {

				@Override
				public void onSucceed(UserInfoWrapper data) {
					UserConfig.updateUserInfo(data.getData());
					setProfile();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, so the parent handles the click as well before this switch
		// acts on it.
		super.onClick(v);
		int id= v.getId();
		switch (id) {
				case R.id.bt_back:
					finish();
					break;
				case R.id.user_avatar:
				case R.id.user_name:
					// Avatar, name, comments and favorites need a login. When logged out they open
					// the login dialog instead.
					if(UserConfig.isLogined()) {
						startActivity(new Intent(this, ProfileActivity.class));
					} else {
						showLoginDialog();
					}
					break;
				case R.id.icon_kzbz:
					ToastUtil.showLongToast("您是凿音的元老用户\n非常感谢您对凿音的支持！");
					break;
				case R.id.grp_comment:
					if (!UserConfig.isLogined()) {
						showLoginDialog();
					} else {
						startActivity(new Intent(this,
								MyCommentsActivity.class));
					}
					break;

				case R.id.txt_honor:
				case R.id.grp_score:
					startActivity(WebviewActivity.getIntent("积分体系介绍",
							LogicUtil.getHonorUrl(), this));
					break;

				case R.id.grp_favor:
					if (!UserConfig.isLogined()) {
						showLoginDialog();
					} else {
						startActivity(new Intent(this,
								FavoriteActivity.class));
					}
					break;
				case R.id.menu_night:
                    // Night mode is toggled, then the night theme or the saved main theme is
                    // used, and the activity restarts so the theme applies.
                    UserConfig.setNightMode(!UserConfig.isNightMode());
                    MyApp.switchTheme(UserConfig.isNightMode() ? MyTheme.THEME_NIGHT :UserConfig.getMainTheme());
                    nightModeSwitcher.setSelected(UserConfig.isNightMode());
                    // The selected state set above shows only until restartSelf recreates the
                    // activity.
                    restartSelf();
					break;
				case R.id.menu_suggest_to_us:
					FeedbackAgent agent = new FeedbackAgent(this);
					agent.startFeedbackActivity();
					break;
				case R.id.menu_remommend_to_friend:
					shareApp();
					break;
				case R.id.menu_score_on_market:
					// Any exception from building or starting the market intent is printed and
					// dropped, so the click has no effect instead of crashing.
					try {
						startActivity(IntentUtil.getIntentForMarketScore(this));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.menu_explore:
					startActivity(new Intent(this, ExploreActivity.class));
					break;
				case R.id.menu_apps:
					startActivity(WebviewActivity.getIntent("应用推荐",
							"http://www.newsapp.example/appwall",this));
					break;
				case R.id.menu_setting:
					startActivity(new Intent(this, SettingsActivity.class));
					break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on each resume picks up changes made on screens opened from here, such as
		// profile edits.
		setProfile();
	}

	private void setProfile() {
		// When logged in, the fields come from the cached UserInfo. When logged out, the name
		// shows a login prompt, the default icon is used, the honor group is hidden and every
		// count shows "0".
		if (UserConfig.isLogined()) {
			UserInfo userInfo = UserConfig.getUserInfo();
			userNameText.setText(userInfo.getName());
			// The avatar loads asynchronously at 200x200 and is set only once loading completes,
			// after it is cropped to a circle.
			ImageLoader.getInstance().loadImage(userInfo.getAvatar(),
					new ImageSize(200, 200), new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					userAvatar.setImageBitmap(ImgUtil
							.getCircleBitmap(loadedImage));
				}
			});
            grpHonor.setVisibility(View.VISIBLE);
            // The special badge icon shows only when the user's isKzbz flag is true.
            iconKzbz.setVisibility(userInfo.isKzbz() ? View.VISIBLE : View.GONE);
            honorText.setText(userInfo.getHonor());
			favorText.setText(String.valueOf(userInfo.getFavor_num()));
			commentText.setText(String.valueOf(userInfo.getCmt_num()));
			scoreText.setText(String.valueOf(userInfo.getLeft_score()));
		} else {
			userNameText.setText("立即登录");
			userAvatar.setImageResource(R.drawable.icon_default);
            grpHonor.setVisibility(View.GONE);
			favorText.setText("0");

			commentText.setText("0");
			scoreText.setText("0");
		}
        // Runs in both branches, so the night switch always matches the stored night mode.
        nightModeSwitcher.setSelected(UserConfig.isNightMode());
	}

	private void showLoginDialog() {
		loginHelper.showDialog();
	}

	@Override
	protected void onWechatInfoObtain() {
		loginHelper.login(LoginType.WECHAT);
	}

	@Override
	protected void onWeiboInfoObtained() {
		loginHelper.login(LoginType.SINA);
	}
	

	@Override
	protected void onQqInfoObtained() {
		loginHelper.login(LoginType.QQ);
	}

	@Override
	public void onLoginFail() {
		loginHelper.dismissDialog();
	}

	@Override
	public void onLoginSucceed() {
		// The profile is redrawn before the login dialog closes, so the new user shows at once.
		setProfile();
		loginHelper.dismissDialog();
	}

	private void shareApp() {
		// Every target shares the same fixed title, summary, download link and icon, and the
		// dialog is dismissed before dispatch.
		shareDialog = ShareDialog.getShareDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				final String title = "新闻还可以这样看？";
				final String summary = "每一篇新闻都不是孤立的，强烈推荐个新闻APP，一定要看哦！";
				final String srcUrl = "http://www.newsapp.example/download";
				String imgUrl = "http://www.newsapp.example/assets/img/icon_share.png";
				switch (v.getId()) {
					case R.id.share_weibo:
						shareToWeibo(title, summary, imgUrl, srcUrl);
						break;
					case R.id.share_weixin:
						shareUrlToWeixin(title, summary, imgUrl, srcUrl, false);
						break;
					case R.id.share_weixin_friends:
						shareUrlToWeixin(title, summary, imgUrl, srcUrl, true);
						break;
					case R.id.share_qq:
						shareToQq(title, summary, imgUrl, srcUrl);
						break;
					case R.id.share_qq_zone:
						shareToQqZone(title, summary, imgUrl, srcUrl);
						break;
					case R.id.share_url:
						shareCopyUrl(srcUrl);
						break;
					default:
						break;
				}
			}
		});
		shareDialog.show();
	}

	@Override
	protected void onShareSucess() {
		// Logs the app share under type "app" with id "0", then shows a long toast.
		Requester.shareLog("app", "0");
		ToastUtil.showLongToast("感谢您的推荐\n积分+20");

	}

}
