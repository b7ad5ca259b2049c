/*
 * Prepares the creator avatar the user picked. run decodes imagePath and crops a centered square.
 * Portrait images wider than 256 pixels are scaled to 256, and other images taller than 200 pixels
 * to 200. It encodes the square once as WEBP at quality 90, stores the Base64 text in
 * activity.avatarBase64, and shows the same square in avatarView on the UI thread.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import com.mimetia.activity.CreatorAddActivity;

import java.io.ByteArrayOutputStream;

public final class CreatorImageTask implements Runnable {
	public final CreatorAddActivity activity;
	public final String imagePath;

	public CreatorImageTask(CreatorAddActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

	public final void run() {

        Bitmap bitmap;
        Bitmap newBitmap;
        Matrix matrix;

        int maxSize;
        bitmap = BitmapFactory.decodeFile(imagePath);
        // A file that does not decode as an image leaves the avatar unpicked.
        if (bitmap == null) {
            return;
        }

        // For example, 400x600 is portrait with width over 256: scale 256/400 = 0.64, and its
        // 400x400 region taken from y=100 becomes 256x256.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            //宽最大值为256
            if (bitmap.getWidth() > 256) {
                maxSize = 256;//设置允许最大大小为256*256

                float scale = (float) maxSize / (float) bitmap.getWidth();
                //图片大小设置
                matrix = new Matrix();
                matrix.preScale(scale, scale);

                //图片裁剪
                newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) == 0 ? 0 : ((bitmap.getHeight() - bitmap.getWidth()) / 2), bitmap.getWidth(), bitmap.getWidth(), matrix,
                        true);
            } else {
                // A narrow portrait image such as 200x500 is cropped unscaled to 200x200 from
                // y=150.
                maxSize = bitmap.getWidth();
                //图片裁剪
                newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - maxSize) == 0 ? 0 : ((bitmap.getHeight() - maxSize) / 2), maxSize, maxSize,
                        null,
                        true);

            }
        } else {
            //高最大值为200
            if (bitmap.getHeight() > 200) {
                // For example, 1000x800 scales by 200/800, and its 800x800 region taken from x=100
                // becomes 200x200.
                maxSize = 200;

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

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Encoded only once with no size target, unlike the quality loop in the avatar upload.
        newBitmap.compress(Bitmap.CompressFormat.WEBP, 90, byteArrayOutputStream);
        // CreatorAddTask sends avatarBase64 as "image".
        activity.avatarBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					// Shows the cropped and scaled square, the same bitmap that was encoded.
					activity.avatarView.setImageBitmap(newBitmap);
				}
			});

	}
}
