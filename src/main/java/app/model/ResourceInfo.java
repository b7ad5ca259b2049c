/*
 * Describes one media resource and converts it to and from a JSONObject using the same snake_case
 * keys, so toJson output can be fed back to parse.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源信息
 */
public class ResourceInfo {
    public int resLevel;         // 分辨率等级
    public int size;         //大小
    public int width;
    public int height;
    public int fps;
    public int level;       // 清晰度等级
    public boolean hasAudio;     // 是否有音频
    public float duration;    // 持续时间
    public boolean available;
    public String source;


    public static ResourceInfo parse(JSONObject data) {
        ResourceInfo resourceInfo = null;
        try {
            // The object exists before any key is read, so a missing or mistyped key stops parsing
            // there and returns a partly filled object, with defaults for the remaining fields,
            // rather than null.
            resourceInfo = new ResourceInfo();
            resourceInfo.resLevel = data.getInt("res_level");
            resourceInfo.size = data.getInt("size");
            resourceInfo.width = data.getInt("w");
            resourceInfo.height = data.getInt("h");
            resourceInfo.fps = data.getInt("fps");
            resourceInfo.level = data.getInt("level");
            resourceInfo.hasAudio = data.getBoolean("has_audio");
            resourceInfo.duration = (float) data.getDouble("duration");
            resourceInfo.available = data.getBoolean("available");
            resourceInfo.source = data.getString("src");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resourceInfo;
    }


    public final JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {

            data.put("res_level", resLevel);
            data.put("size", size);
            data.put("w", width);
            data.put("h", height);
            data.put("fps", fps);
            data.put("level", level);
            data.put("has_audio", hasAudio);
            // The float widens to double; a NaN or infinite duration throws, leaving available and
            // src unwritten.
            data.put("duration", duration);
            data.put("available", available);
            // A null source removes the src key instead of writing a JSON null, so parse of that
            // output fails at src.
            data.put("src", source);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
