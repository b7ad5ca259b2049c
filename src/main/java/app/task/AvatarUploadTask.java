/*
 * Turns a picked image file into a small square avatar and uploads it. run decodes imagePath,
 * crops the centered square, scales it so its side is at most 200 pixels, and re-encodes it as
 * WEBP at falling quality until it is under 30 KB. It then posts the Base64 text as "image" under
 * the action "用户:修改头像". Results are handled on the UI thread: on status 200 the returned "face" is
 * saved to the "用户" preferences, loaded into activity.avatarImage and announced with the "用户信息刷新"
 * broadcast. Every outcome ends by dismissing activity.loadingDialog.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ToastUtil;

import com.bumptech.glide.Glide;
import com.gardelia.tools.ApiClient;
import com.mimetia.activity.UserInfoActivity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AvatarUploadTask implements Runnable {
    public final UserInfoActivity activity;
	public final String imagePath;

	public AvatarUploadTask(UserInfoActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    public final void run() {
        Bitmap bitmap;
        Bitmap newBitmap;
		Matrix matrix;

		int maxSize;
		// size starts at 40000, above the 30720-byte limit, so the loop runs at least once; the
		// first WEBP quality is 80.
		int quality = 80, size = 200 * 200;
		bitmap = BitmapFactory.decodeFile(imagePath);
		// A file that does not decode as an image ends like a failed upload.
		if (bitmap == null) {
			activity.runOnUiThread(new Runnable() {

					@Override
					public final void run() {
						ToastUtil.showToast("头像上传异常");
						activity.loadingDialog.dismiss();
					}});
			return;
		}

		// Portrait images keep their full width and lose equal strips top and bottom; landscape
		// and square images keep their full height. For example, 300x500 gives offset (500-300)/2
		// = 100, so a 300x300 region at y=100 is scaled by 200/300 to 200x200.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			//宽最大值为200
			if (bitmap.getWidth() > 200) {
				maxSize = 200;//设置允许最大大小为200*200

				float scale = (float) maxSize / (float) bitmap.getWidth();
				//图片大小设置
				matrix = new Matrix();
				matrix.preScale(scale, scale);

				//图片裁剪
				newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) == 0 ? 0 : ((bitmap.getHeight() - bitmap.getWidth()) / 2), bitmap.getWidth(), bitmap.getWidth(), matrix,
						true);
			} else {
				// When the width is already 200 or less, no matrix is used and the square is not
				// scaled, e.g. 150x400 gives a 150x150 square taken from y=125.
				maxSize = bitmap.getWidth();
				//图片裁剪
				newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - maxSize) == 0 ? 0 : ((bitmap.getHeight() - maxSize) / 2), maxSize, maxSize,
						null,
						true);

			}
		} else {
			//高最大值为200
			if (bitmap.getHeight() > 200) {
				maxSize = 200;

				// For example, 800x600 scales by 200/600, and its 600x600 region taken from x=100
				// becomes 200x200.
				float scale = (float) maxSize / (float) bitmap.getHeight();
				//图片大小设置
				matrix = new Matrix();
				matrix.preScale(scale, scale);
				//图片裁剪
				newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) == 0 ? 0 : (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight(), matrix,
						true);
			} else {
				maxSize = bitmap.getHeight();
				//图片裁剪
				newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - maxSize) == 0 ? 0 : (bitmap.getWidth() - maxSize) / 2, 0, maxSize, maxSize,
						null,
						true);
			}
		}

		// 逐步降低质量，直到小于30KB
		while (size >= 30 * 1024 && quality > 0) {
			// Tries qualities 80, 70 … 10, at most eight encodes; a fresh stream each time keeps
			// webpBytes to this attempt only.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			newBitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream);
			byte[] webpBytes = byteArrayOutputStream.toByteArray();
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			size = webpBytes.length;
			quality = quality - 10;
			if (size < 30 * 1024) {
				// Base64.DEFAULT inserts line breaks into the text, and the text is sent that way.
				String images = Base64.encodeToString(webpBytes, Base64.DEFAULT);

				JSONObject request = ApiClient.buildBaseRequest(activity, "用户:修改头像");
				JSONObject mainData = new JSONObject();
				try {
					mainData.put("image", images);
					request.put("数据", mainData);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Blocks this worker thread until a reply arrives; the "httpErr" result is checked
				// on the UI thread.
				String response = ApiClient.requestWithRetry(request.toString());

				activity.runOnUiThread(new Runnable() {

						@Override
						public final void run() {
							if (response.equals("httpErr")) {
								ToastUtil.showToast("网络错误");
							} else {
								try {
									JSONObject responseJson = new JSONObject(response);

									if (responseJson.getInt("状态码") == (200)) {
										JSONObject data = responseJson.getJSONObject("数据");
										// Stores the face name the server returned, so later
										// screens read the new avatar from preferences.
										activity.getSharedPreferences("用户", Context.MODE_PRIVATE).edit().putString("face", data.getString("face")).apply();

										Glide.with(activity).load("http://user-face.example/face/" + data.getString("face")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(activity.avatarImage);
										Intent intent = new Intent();
										intent.setAction("用户信息刷新");
										LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
									} else {
										ToastUtil.showToast(responseJson.getString("备注"));
									}
								} catch (JSONException e) {
									ToastUtil.showToast("服务器错误");
									e.printStackTrace();
								}
							}
							// Runs after the network error, status and parse branches, so the
							// dialog closes in each case.
							activity.loadingDialog.dismiss();
						}
					});
				// Returning here keeps the failure toast below from also showing after an upload.
				return;
			}
		}
		// Reached only when every encode from quality 80 down to 10 stayed at 30720 bytes or more,
		// so nothing was sent.
		activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					ToastUtil.showToast("头像上传异常");
					activity.loadingDialog.dismiss();
				}});

	}
}
