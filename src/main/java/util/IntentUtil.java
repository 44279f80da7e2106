/*
 * Builds the system Intents the app uses to rate it in the store, pick or shoot a photo, crop it
 * square and share it, and copies a picked image into the picture cache. Nothing here starts an
 * activity; callers start the returned Intents themselves. The only shared state is FileUtil's
 * cache directory, which getPicPath reads, so FileUtil.init must run before it.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.bitmap.FileUtil;

/**
 * 常用的系统Intent
 */
public class IntentUtil {

	/**
	 * 去应用市场评分
	 */
	public static Intent getIntentForMarketScore(Context context) {
		// The market: scheme opens the store page for this app's own package name.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	/**
	 * 从相册选图
	 */
	public static Intent getPicIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 拍照，照片写到path
	 */
	public static Intent getPicFromCameraIntent(String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full photo to path instead of returning a
		// small bitmap in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		return intent;
	}

	/**
	 * 把选中的图片复制到图片缓存目录，返回复制后的路径
	 */
	public static String getPicPath(Context context, Intent data) {
		// The name is fixed, so each pick overwrites the previous copy.
		File file = new File(FileUtil.getCacheDir(), "pick.jpg");
		try {
			InputStream is = context.getContentResolver().openInputStream(data.getData());
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 only at end of stream; each round, only the first n bytes of the
			// buffer are valid.
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			// An I/O failure is only logged and the path is still returned, so the file may be
			// absent or hold part of the image.
			e.printStackTrace();
		}
		return file.getPath();
	}

	/**
	 * 裁剪src为200x200的正方形，PNG写到out
	 */
	public static Intent getCaptureIntent(File src, File out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(src), "image/*");
		// aspect 1:1 with outputX and outputY of 200 plus scale gives a 200x200 square. With
		// return-data false, the result is written to EXTRA_OUTPUT as PNG instead of coming back
		// in the result.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		return intent;
	}

	/**
	 * 分享图片和文字
	 */
	public static Intent getSharePicAndText(String text, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
