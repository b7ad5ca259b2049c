/*
 * Models one wallpaper with its creator, tags and optional resource, built from a JSON string by
 * parse and written back by toJson using the same keys. parse reads the fields in a fixed order
 * inside one try block, so the first missing or mistyped key ends parsing and leaves every later
 * field at its default. The nested resource goes through ResourceInfo's own parse and toJson, and
 * tags are kept sorted by weight once parsing succeeds.
 */
package app.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper {
    //壁纸名字
    public String name;
    //壁纸id
    public String id;

    public String creatorId; // 制作人id

    public String creatorName; // 制作人名字

    public String creatorFace; // 制作人头像

    public String createTime;// 创建时间

    /**
     * Null until parse reaches the tag array; parse then fills it in descending weight order.
     */
    public ArrayList<WallpaperTag> tags; //壁纸标签列表

    public int maxResLevel; // 最大分辨率等级

    public boolean hasFollowCreator; // 是否已经关注制作人

    public boolean hasFavorite; // 是否已经收藏该壁纸

    /**
     * Zero means no download time was recorded; parse also leaves it zero when the key is absent.
     */
    public long downloadTime = 0; // 下载时间

    public ResourceInfo resource; // 资源信息


    public static Wallpaper parse(String json) {
        Wallpaper wallpaper = new Wallpaper();

        try {

            JSONObject data = new JSONObject(json);

            wallpaper.id = data.getString("id");
            wallpaper.name = data.getString("name");
            wallpaper.maxResLevel = data.getInt("max_res_level");
            wallpaper.creatorId = data.getString("creator_id");
            wallpaper.creatorName = data.getString("creator_name");
            wallpaper.creatorFace = data.getString("creator_face");
            wallpaper.hasFollowCreator = data.getBoolean("has_follow_creator");
            wallpaper.hasFavorite = data.getBoolean("has_favorite");
            wallpaper.createTime = data.getString("create_time");
            // resource is optional: without the key it stays null, and toJson then omits it.
            if(data.has("resource")) {
                wallpaper.resource = ResourceInfo.parse(data.getJSONObject("resource"));
            }

            wallpaper.tags = new ArrayList<>();
            // The tag array is required; if it is missing, parsing stops here with an empty tag
            // list, no sort and downloadTime left at 0.
            JSONArray tags = data.getJSONArray("wallpaper_tags_list");
            if (tags.length() > 0) {
                for (int i = 0; i < tags.length(); i++) {
                    WallpaperTag wallpaperTag = new WallpaperTag();
                    wallpaperTag.id = tags.getJSONObject(i).getString("id");
                    wallpaperTag.name = tags.getJSONObject(i).getString("name");
                    wallpaperTag.weight = tags.getJSONObject(i).getInt("weight");
                    wallpaper.tags.add(wallpaperTag);
                }
            }
            //根据标签权重排序从大到小
            Collections.sort(wallpaper.tags, new Comparator<WallpaperTag>() {
                @Override
                public int compare(WallpaperTag o1, WallpaperTag o2) {
                    // Sorts by descending weight: weights 3, 10, 5 become 10, 5, 3; the sort is
                    // stable, so equal weights keep their array order.
                    return o2.weight - o1.weight;
                }
            });

            wallpaper.downloadTime = data.optLong("download_time",0);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("json", e.toString());
        }

        return wallpaper;
    }

    /**
     * 转为json
     */

   public String toJson(){
        JSONObject data = new JSONObject();

        try {

            data.put("id", id);
            data.put("name", name);
            data.put("max_res_level", maxResLevel);
            data.put("creator_id", creatorId);
            data.put("creator_name", creatorName);
            data.put("creator_face", creatorFace);
            data.put("has_follow_creator", hasFollowCreator);
            data.put("has_favorite", hasFavorite);
            data.put("create_time", createTime);
            if (resource != null) {
                data.put("resource", resource.toJson());
            }


            // Null tags omit the key, and parse of that output then stops at the tag array,
            // dropping download_time.
            if (tags != null) {

                JSONArray jsonArray = new JSONArray();
                for (WallpaperTag wallpaperTag : tags) {

                        JSONObject tagObject = new JSONObject();
                        tagObject.put("id", wallpaperTag.id);
                        tagObject.put("name", wallpaperTag.name);
                        tagObject.put("weight", wallpaperTag.weight);
                        jsonArray.put(tagObject);

                }

                data.put("wallpaper_tags_list", jsonArray);
            }

            data.put("download_time",downloadTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns a string, whereas ResourceInfo.toJson returns a JSONObject that is nested under
        // resource.
        return data.toString();
    }
}
