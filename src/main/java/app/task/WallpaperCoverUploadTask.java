/*
 * Uploads a new cover picture for a wallpaper and shows the stored result. run decodes the image
 * file, re-encodes it as WebP at quality 90 and turns the bytes into Base64 text. It sends that
 * text with the intent's 壁纸id in a 管理壁纸:修改封面 request. On the UI thread the returned cover name is
 * loaded into coverImage. The activity's uploader is dismissed both on the decode failure and
 * after each reply.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.mimetia.activity.GardeLiaEditActivity;
import com.gardelia.tools.ApiClient;

import java.io.ByteArrayOutputStream;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 上传壁纸封面任务
public final class WallpaperCoverUploadTask implements Runnable {

    public final GardeLiaEditActivity activity;
    /**
     * Filesystem path handed to BitmapFactory.decodeFile.
     */
    public final String imagePath;

    public WallpaperCoverUploadTask(GardeLiaEditActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        // decodeFile returns null for an unreadable or non-image path; nothing is sent then.
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        if (bm == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("封面上传异常");
                    activity.uploader.dismiss();
                }
            });
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // WebP at quality 90 is lossy, so the uploaded bytes differ from the original file.
        bm.compress(Bitmap.CompressFormat.WEBP, 90, bos);
        byte[] webpBytes = bos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the text, and they become part of the image
        // value in the JSON.
        String imageFile = Base64.encodeToString(webpBytes, Base64.DEFAULT);

        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "管理壁纸:修改封面");
        JSONObject data = new JSONObject();
        try {
            data.put("image", imageFile);
            data.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            fullObject.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(fullObject.toString());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("httpErr")) {
                    ToastUtil.showToast("网络错误");
                } else {
                    try {
                        JSONObject textObject = new JSONObject(response);
                        if (textObject.getInt("状态码") == 200) {
                            JSONObject dataObject = textObject.getJSONObject("数据");
                            Glide.with(activity)
                                    .load("http://cdn.example/cover/540/" + dataObject.getString("cover"))
                                    .centerCrop()
                                    .into(activity.coverImage);
                        } else {
                            ToastUtil.showToast(textObject.getString("备注"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                }
                // This sits outside the if/else, so the uploader closes after a network error, a
                // rejected request or a parse failure as well as after success.
                activity.uploader.dismiss();
            }
        });
    }
}
