/*
 * Shows and edits the signed-in user's profile: the display name, the avatar, and links to QQ,
 * Sina Weibo and WeChat accounts. onCreate first draws the page from the locally stored user and
 * the binding flags. It then fetches the profile from the server, rebuilds the three flags from
 * its oauth list and draws again through initView. Name edits, avatar uploads, binds, unbinds and
 * logout each go through a Requester call whose success callback writes the result back to
 * UserConfig and updates the matching views. The avatar path runs pick or capture, then crop, then
 * compress and upload, chained through onActivityResult and the shared tmpFilePath.
 */
package activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bean.OAuthInfo;
import bean.UserInfo;
import bean.wraper.DefaultIntWrapper;
import bean.wraper.DefaultStringWrapper;
import bean.wraper.UserInfoWrapper;

import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import common.BaseActivity;
import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import java.io.File;

import share.LoginType;
import share.ShareActivity;

import util.DialogUtil;
import util.IntentUtil;
import util.ToastUtil;
import util.bitmap.ImgUtil;

public class ProfileActivity extends ShareActivity {

	@BaseActivity.id(R.id.tv_name)
	private TextView tvName;

	@BaseActivity.id(R.id.tv_name_qq)
	private TextView tvNameQq;
	@BaseActivity.id(R.id.tv_name_weixin)
	private TextView tvNameWeixin;
	@BaseActivity.id(R.id.tv_name_sina)
	private TextView tvNameSina;

	/**
	 * The selected state of each bind button mirrors the matching flag in userInfo, and initView
	 * and every bind or unbind callback keep the two in step.
	 */
	@BaseActivity.id(R.id.bt_bind_qq)
	private View vBindQq;
	@BaseActivity.id(R.id.bt_bind_sina)
	private View vBindSina;
	@BaseActivity.id(R.id.bt_bind_wechat)
	private View vBindWechat;

	@BaseActivity.id(R.id.iv_icon)
	private ImageView ivIcon;
	/**
	 * Holds the picture fed to the crop step. It starts as icontmp.jpg on external storage, where
	 * the camera writes, and a gallery pick replaces it with the picked file's path.
	 */
	private String tmpFilePath;

	/**
	 * onActivityResult tells the pick, capture and crop results apart by these codes, so they must
	 * stay distinct.
	 */
	private final int REQUEST_CODE_SELECT_PIC_FROM_GALLERY = 2;
	private final int REQUEST_CODE_SELECT_PIC_FROM_CAMERA = 1;
	private final int REQUEST_CODE_CROP_PIC = 4;

	/**
	 * Set from UserConfig and then from the server reply, and read by the oauth loop in onCreate;
	 * the name and avatar are read and written through UserConfig directly.
	 */
	private UserInfo user;

	@Override
	protected void onRightSlide() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_logout:
			logout();
			break;
		case R.id.bt_camera:
			showDialog();
			break;
		case R.id.bt_edit:
			showDialogForEdit();
			break;
		// Each bind button toggles on the current flag: for a bound provider a tap asks to unbind,
		// otherwise it starts the bind flow.
		case R.id.bt_bind_wechat:
			if (userInfo.isWexinBinded)
				unBindWechat();
			else
				bindWechat();
			break;
		case R.id.bt_bind_qq:
			if (userInfo.isQqBinded)
				unBindQq();
			else
				bindQq();
			break;
		case R.id.bt_bind_sina:
			if (userInfo.isSinaBinded)
				unBindSina();
			else
				bindSina();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name, so both calls must use the
		// same string.
		MobclickAgent.onPageEnd("个人信息页");
	}

	/**
	 * Opens a borderless name editor prefilled with the current name, and sends the new name to
	 * the server when it is confirmed.
	 */
	private void showDialogForEdit() {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_password);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// ok
		dialog.getWindow().findViewById(R.id.tv_ok)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputKeyboard();
						// The dialog closes before the input is checked, so an empty name gets
						// only a toast and no request.
						dialog.dismiss();
						final EditText et = dialog.getWindow()
								.findViewById(R.id.edit_text);

						// Trimming makes input of only spaces count as empty, e.g. "  " becomes ""
						// and is rejected.
						final String name = et.getText().toString().trim();

						if (name.equals("")) {
							ToastUtil.showShortToast("名字不能为空哦");
							return;
						}

						Requester.modifyName(name,
								new HttpCallBack<DefaultIntWrapper>() {

									@Override
									public void onSucceed(DefaultIntWrapper data) {
										// The stored user and the label change only after the
										// server confirms, so a failed request leaves both as they
										// were.
										UserConfig.getUserInfo().setName(name);

										UserConfig.updateUserInfo(UserConfig
												.getUserInfo());
										tvName.setText(name);
									}
								});
					}
				});

		// cancel
		dialog.getWindow().findViewById(R.id.tv_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		final EditText et = dialog.getWindow().findViewById(
				R.id.edit_text);
		// Puts the cursor after the last character, e.g. a 5-character name gives selection 5.
		et.setText(tvName.getText());
		et.setSelection(tvName.getText().length());
		dialog.show();
	}

	/**
	 * Offers gallery or camera as the avatar source; each choice comes back to onActivityResult
	 * under its own request code.
	 */
	public void showDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_choose_pic);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// gallery
		dialog.getWindow().findViewById(R.id.from_gallery)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startActivityForResult(IntentUtil.getPicIntent(),
								REQUEST_CODE_SELECT_PIC_FROM_GALLERY);
					}
				});
		// camera
		dialog.getWindow().findViewById(R.id.from_camera)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The camera writes to tmpFilePath, which is why the capture result needs
						// no path from its intent.
						startActivityForResult(
								IntentUtil.getPicFromCameraIntent(tmpFilePath),
								REQUEST_CODE_SELECT_PIC_FROM_CAMERA);
					}
				});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Asks for confirmation and then logs out on the server; the local session is cleared only
	 * when that request succeeds.
	 */
	private void logout() {
		DialogUtil.getConfirmDialog(this, "退出帐号", "确定要退出么，亲？",
				new DialogUtil.CallBack() {
					@Override
					public void onCallBack() {
						Requester.logout(new HttpCallBack<DefaultIntWrapper>() {

							@Override
							public void onSucceed(DefaultIntWrapper data) {
								// Clearing the login flag, login type, request token and shared
								// provider info together leaves none of the old session behind
								// before the page closes.
								UserConfig.setIsLogin(false);
								UserConfig.setLoginType(LoginType.NULL);
								UserConfig.setRequestToken("");
								UserConfig.clearSharedUserInfo();
								finish();
							}
						});
					}
				}).show();

	}

	@Override
	protected void onQqInfoObtained() {
		// Runs once the QQ account details are in userInfo, and asks the server to link them to
		// this user.
		Requester.bind(LoginType.QQ, userInfo.qqOpenId, userInfo.qqName,
				userInfo.qqIconUrl, userInfo.qqToken,
				new HttpCallBack<DefaultIntWrapper>() {

					@Override
					public void onSucceed(DefaultIntWrapper data) {
						// A data value of 1 means the server accepted the link; any other value
						// leaves the flag unchanged and shows a failure toast.
						if (data.getData() == 1) {
							userInfo.isQqBinded = true;
							// The flag is saved to UserConfig so that later reads of the shared
							// info see the new binding.
							UserConfig.updateShareUserInfo(userInfo);
							vBindQq.setSelected(userInfo.isQqBinded);
							tvNameQq.setText(userInfo.qqName);
						} else {
							showToast("绑定失败");
						}

					}
				});
	}

	@Override
	protected void onWeiboInfoObtained() {
		// Same flow as the QQ bind with the Sina fields, except that this one also toasts on
		// success.
		Requester.bind(LoginType.SINA, userInfo.sinaOpenId, userInfo.sinaName,
				userInfo.sinaIconUrl, userInfo.sinaToken,
				new HttpCallBack<DefaultIntWrapper>() {

					@Override
					public void onSucceed(DefaultIntWrapper data) {
						if (data.getData() == 1) {
							userInfo.isSinaBinded = true;
							UserConfig.updateShareUserInfo(userInfo);
							vBindSina.setSelected(userInfo.isSinaBinded);
							tvNameSina.setText(userInfo.sinaName);
							showToast("绑定成功");
						} else {
							showToast("绑定失败");
						}

					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("个人信息页");
	}

	@Override
	protected void onWechatInfoObtain() {
		// Same flow as the QQ bind, using the WeChat fields.
		Requester.bind(LoginType.WECHAT, userInfo.weixinOpenId,
				userInfo.weixinName, userInfo.wexinIconUrl,
				userInfo.weixinToken, new HttpCallBack<DefaultIntWrapper>() {

					@Override
					public void onSucceed(DefaultIntWrapper data) {
						if (data.getData() == 1) {
							userInfo.isWexinBinded = true;
							UserConfig.updateShareUserInfo(userInfo);
							vBindWechat.setSelected(userInfo.isWexinBinded);
							tvNameWeixin.setText(userInfo.weixinName);
						} else {
							showToast("绑定失败");
						}

					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		loadView();
		// Draws at once from the cached user and flags, so the page is filled before the network
		// reply below arrives.
		initView();

		user = UserConfig.getUserInfo();

		Requester.getUserInfo(new HttpCallBack<UserInfoWrapper>() {

			@Override
			public void onSucceed(UserInfoWrapper data) {
				user = data.getData();
				UserConfig.updateUserInfo(data.getData());

				// The server list decides the binding flags: a provider missing from it is unbound.
				userInfo.isWexinBinded = userInfo.isQqBinded = userInfo.isSinaBinded = false;
				// The flags were all reset just above, so a provider missing from the oauth list
				// ends up unbound. For example, a list holding only "qq" leaves WeChat and Sina
				// false even if they were true before.
				for (OAuthInfo o : user.getOauth()) {
					if ("weixin".equals(o.getType()))
						userInfo.isWexinBinded = true;
					else if ("qq".equals(o.getType()))
						userInfo.isQqBinded = true;
					else if ("sinawb".equals(o.getType()))
						userInfo.isSinaBinded = true;
				}
				// Redraws so that the name, the avatar and the bind buttons show the server copy.
				initView();
			}
		});

		// tmp file
		tmpFilePath = Environment.getExternalStorageDirectory() + "/" + "icontmp"
				+ ".jpg";
		// Removes any icontmp.jpg left from an earlier visit, so a capture starts with no file at
		// this path.
		new File(tmpFilePath).delete();
	}

	/**
	 * Sets every view outright from the flags and the stored user, so it can run any number of
	 * times: on create, after the profile reply and after an avatar upload.
	 */
	private void initView() {
		// bind
		vBindQq.setSelected(userInfo.isQqBinded);
		vBindSina.setSelected(userInfo.isSinaBinded);
		vBindWechat.setSelected(userInfo.isWexinBinded);

		if (userInfo.isQqBinded)
			tvNameQq.setText(userInfo.qqName);
		else
			tvNameQq.setText("未绑定");

		if (userInfo.isSinaBinded)
			tvNameSina.setText(userInfo.sinaName);
		else
			tvNameSina.setText("未绑定");

		if (userInfo.isWexinBinded)
			tvNameWeixin.setText(userInfo.weixinName);
		else
			tvNameWeixin.setText("未绑定");

		tvName.setText(UserConfig.getUserInfo().getName());

		// icon
		ImageLoader.getInstance().loadImage(
				UserConfig.getUserInfo().getAvatar(), new ImageSize(200, 200),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						ivIcon.setImageBitmap(ImgUtil.getCircleBitmap(loadedImage));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, camera or crop returns without starting any further step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PIC_FROM_GALLERY:
				// This case has no break, so after taking the picked file's path it starts the
				// crop just as a camera capture does.
				tmpFilePath = IntentUtil.getPicPath(this, data);
				// falls through to cropping the picked picture
			case REQUEST_CODE_SELECT_PIC_FROM_CAMERA:
				// The crop reads tmpFilePath and writes next to it with .png in place of .jpg,
				// e.g. …/icontmp.jpg gives …/icontmp.png.
				startActivityForResult(
						IntentUtil.getCaptureIntent(new File(tmpFilePath),
								new File(tmpFilePath.replaceAll(".jpg", ".png"))),
						REQUEST_CODE_CROP_PIC);
				break;
			case REQUEST_CODE_CROP_PIC:
				final ProgressDialog pd = new ProgressDialog(this);
				// The crop output is compressed with the arguments 50 and 40000, and the file this
				// returns is the one modifyIcon uploads.
				File file = ImgUtil.compress(
						new File(tmpFilePath.replaceAll(".jpg", ".png")), 50, 40000);
				Requester.modifyIcon(file, new HttpCallBack<DefaultStringWrapper>() {

					@Override
					public void onSucceed(DefaultStringWrapper data) {
						// The stored user gets the new avatar URL returned by the server;
						// initView then reloads the icon from it.
						UserConfig.getUserInfo().setAvatar(data.getData());
						UserConfig.updateUserInfo(UserConfig.getUserInfo());
						initView();
						pd.cancel();
					}

					@Override
					protected void onServerError(DefaultStringWrapper data) {
						super.onServerError(data);
						pd.cancel();
					}

					@Override
					protected void onNetError() {
						super.onNetError();
						pd.cancel();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void unBindQq() {
		// Adds a confirmation and a server request in front of the inherited unbind; the
		// superclass unBindQq runs only after the server reports success.
		DialogUtil.getConfirmDialog(this, "解除绑定", "确定要解除QQ绑定么，亲？",
				new DialogUtil.CallBack() {
					@Override
					public void onCallBack() {
						Requester.unbind(LoginType.QQ,
								new HttpCallBack<DefaultIntWrapper>() {

									@Override
									public void onSucceed(DefaultIntWrapper data) {
										// As with binding, 1 means success. The flag is cleared
										// and saved before the superclass step, and the button and
										// label are reset after it.
										if (data.getData() == 1) {
											userInfo.isQqBinded = false;
											UserConfig.updateShareUserInfo(userInfo);
											ProfileActivity.super.unBindQq();
											vBindQq.setSelected(false);
											tvNameQq.setText("未绑定");
										} else {
											showToast("解绑QQ失败");
										}
									}
								});
					}
				}).show();

	}

	@Override
	protected void unBindSina() {
		// Same confirm, request and reset flow as unBindQq, for Sina.
		DialogUtil.getConfirmDialog(this, "解除绑定", "确定要解除新浪绑定么，亲？",
				new DialogUtil.CallBack() {
					@Override
					public void onCallBack() {
						Requester.unbind(LoginType.SINA,
								new HttpCallBack<DefaultIntWrapper>() {

									@Override
									public void onSucceed(DefaultIntWrapper data) {
										if (data.getData() == 1) {
											userInfo.isSinaBinded = false;
											UserConfig.updateShareUserInfo(userInfo);
											ProfileActivity.super.unBindSina();
											vBindSina.setSelected(false);
											tvNameSina.setText("未绑定");
										} else {
											showToast("解绑新浪失败");
										}
									}
								});
					}
				}).show();
	}

	@Override
	protected void unBindWechat() {
		// Same confirm, request and reset flow as unBindQq, for WeChat.
		DialogUtil.getConfirmDialog(this, "解除绑定", "确定要解除微信绑定么，亲？",
				new DialogUtil.CallBack() {
					@Override
					public void onCallBack() {
						Requester.unbind(LoginType.WECHAT,
								new HttpCallBack<DefaultIntWrapper>() {

									@Override
									public void onSucceed(DefaultIntWrapper data) {
										if (data.getData() == 1) {
											userInfo.isWexinBinded = false;
											UserConfig.updateShareUserInfo(userInfo);
											ProfileActivity.super.unBindWechat();
											vBindWechat.setSelected(false);
											tvNameWeixin.setText("未绑定");
										} else {
											showToast("解绑微信失败");
										}
									}
								});
					}
				}).show();
	}
}
