/*
 * Builds video metadata from a JSON string; parse failures are logged under the tag json and yield
 * a partly filled object rather than null.
 */
package app.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMeta {
    public String id;
    public String name;

    /**
     * Read with getLong, so the JSON value must be numeric or parsing stops here.
     */
    public long importTime; //导入时间
    public float duration; // 时长
    public int size;
    public boolean hasAudio;

    /**
     * 解析json字符串生成视频元信息
     */

    public static VideoMeta parse(String json) {
        VideoMeta videoMeta = new VideoMeta();
        try {

            // Malformed JSON throws here, so every field keeps its default: null strings, zero
            // numbers and false hasAudio.
            JSONObject data = new JSONObject(json);

            videoMeta.id = data.getString("id");
            videoMeta.name = data.getString("name");
            videoMeta.importTime = data.getLong("import_time");
            videoMeta.duration = (float) data.getDouble("duration");
            videoMeta.size = data.getInt("size");
            videoMeta.hasAudio = data.getBoolean("has_audio");


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("json", e.toString());
        }

        return videoMeta;
    }
}
