/*
 * Turns a local image file into a square avatar and uploads it for the author whose id came with
 * the activity's launch intent. On the calling thread it decodes the file and crops the centre
 * square, scaling it down. It then compresses the square to WEBP, Base64-encodes it and sends it
 * through ApiClient, which blocks until a reply comes. The reply is handled on the UI thread,
 * which shows the new avatar on success or a toast otherwise. In every case that thread then
 * dismisses the activity's loading dialog, so the dialog must already exist before this runs.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.activity.CreatorEditActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者修改头像任务
 */
public final class CreatorAvatarUploadTask implements Runnable {

    public final CreatorEditActivity activity;
    public final String imagePath;

    public CreatorAvatarUploadTask(CreatorEditActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        // decodeFile returns null when the file is missing or not an image, which the next check
        // relies on.
        Bitmap rBitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap resizeBitmap;
        // A file that does not decode as an image ends like a failed upload.
        if (rBitmap == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("头像上传异常");
                    activity.loadingDialog.dismiss();
                }
            });
            return;
        }

        // For portrait images, the square side is the width and the crop is centred vertically.
        // Example: 1000x1500 gives scale 0.256 and offsetY 250. The 1000x1000 crop starting at
        // y=250 is scaled to 256x256.
        if (rBitmap.getHeight() > rBitmap.getWidth()) {
            //缩放比例
            float scale = 1;
            if (rBitmap.getWidth() > 256) {
                scale = (float) 256 / rBitmap.getWidth();
            }

            //定义矩阵对象
            Matrix matrix = new Matrix();
            //缩放原图
            matrix.preScale(scale, scale);
            //图片偏移
            int offsetY = (rBitmap.getHeight() - rBitmap.getWidth());
            if (offsetY != 0) {
                offsetY = offsetY / 2;
            }
            //创建图片对象
            resizeBitmap = Bitmap.createBitmap(rBitmap, 0, offsetY, rBitmap.getWidth(), rBitmap.getWidth(), matrix, true);
        } else {
            //缩放比例
            float scale = 1;
            // For landscape or square images, the side is the height and the scale limit is 200.
            // Example: 800x600 gives scale 1/3 and offsetX 100. The 600x600 crop starting at x=100
            // ends up 200x200.
            if (rBitmap.getHeight() > 200) {
                scale = (float) 200 / rBitmap.getHeight();
            }

            //定义矩阵对象
            Matrix matrix = new Matrix();
            //缩放原图
            matrix.preScale(scale, scale);
            //图片偏移
            int offsetX = (rBitmap.getWidth() - rBitmap.getHeight());
            if (offsetX != 0) {
                offsetX = offsetX / 2;
            }
            //创建图片对象
            resizeBitmap = Bitmap.createBitmap(rBitmap, offsetX, 0, rBitmap.getHeight(), rBitmap.getHeight(), matrix, true);

        }

        //转Base64
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // WEBP at quality 90. Base64.DEFAULT wraps the encoded text with line breaks.
        resizeBitmap.compress(Bitmap.CompressFormat.WEBP, 90, bos);
        byte[] bitmapBytes = bos.toByteArray();
        String base64String = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

        //请求参数 Json=>String
        JSONObject req = ApiClient.buildBaseRequest(activity, "管理作者:修改头像");

        JSONObject data = new JSONObject();
        try {
            data.put("image", base64String);
            // The author id is read from the extra the activity was started with.
            data.put("作者id", activity.getIntent().getStringExtra("作者id"));
            req.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sReq = req.toString();

        //请求结果
        final String result = ApiClient.requestWithRetry(sReq);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply that is exactly "httpErr" is treated as a network failure. Anything else
                // is parsed as JSON.
                if (!result.equals("httpErr")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("状态码");

                        if (status == 200) {
                            JSONObject jo = jsonObject.getJSONObject("数据");
                            // On success, the server returns a file name under "face". It is
                            // joined to the image base URL and loaded as a circle into avatarView.
                            Glide.with(activity)
                                    .load("http://image.example/face/256/" + jo.getString("face")).centerCrop()
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(activity.avatarView);
                        } else {
                            ToastUtil.showToast(jsonObject.getString("备注"));
                        }

                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast( "网络错误");
                }
                // Runs after every branch, including parse errors, so the dialog never stays open.
                activity.loadingDialog.dismiss();
            }
        });

    }
}
