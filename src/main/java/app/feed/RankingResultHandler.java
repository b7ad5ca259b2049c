/*
 * Runs on the UI thread with the ranking response. It clears rankingItems and turns each entry of
 * type wallpaper into a TagGroup of WallpaperItems. A non-200 status, a parse failure or the
 * httpErr response shows the empty view instead. Either way it notifies the adapter and clears the
 * fragment's loading flag, so a new load can start.
 */
package app.feed;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.TagGroup;
import app.model.WallpaperItem;
import app.ui.ToastUtil;

public final class RankingResultHandler implements Runnable {
    public final RankingLoader loader;
    public final String json;

    public RankingResultHandler(RankingLoader loader, String json) {
        this.loader = loader;
        this.json = json;
    }

    public void run() {
        loader.ranking.rankingItems.clear();

        // httpErr marks a failed request; only other responses are parsed.
        if (!json.equals("httpErr")) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.getInt("状态码") == 200) {

                    JSONArray array = jsonObject.getJSONArray("数据");

                    // Entries of any other type are skipped.
                    for (int i = 0; i < array.length(); i++) {
                        String type = array.getJSONObject(i).getString("type");

                        if (type.equals("wallpaper")) {

                            TagGroup group = new TagGroup();

                            group.title = array.getJSONObject(i).getString("name");

                            JSONArray items = array.getJSONObject(i).getJSONArray("list");

                            ArrayList tagItems = new ArrayList();

                            // A missing field or wrong type throws JSONException, which stops
                            // parsing; groups already added stay in the list.
                            for (int j = 0; j < items.length(); j++) {
                                WallpaperItem item = new WallpaperItem();
                                item.id = items.getJSONObject(j).getString("id");
                                item.name = items.getJSONObject(j).getString("name");
                                item.cover = items.getJSONObject(j).getString("cover");
                                item.maxResLevel = items.getJSONObject(j).getInt("max_res_level");
                                item.creatorId = items.getJSONObject(j).getString("creator_id");
                                item.creatorName = items.getJSONObject(j).getString("creator_name");
                                item.creatorFace = items.getJSONObject(j).getString("creator_face");
                                item.aspectRatio = (float) items.getJSONObject(j).getDouble("aspect_ratio");
                                item.heat = items.getJSONObject(j).getInt("heat");
                                tagItems.add(item);
                            }

                            group.tags = tagItems;

                            loader.ranking.rankingItems.add(group);
                        }
                    }

                } else {
                    loader.ranking.emptyView.setVisibility(View.VISIBLE);

                    // Shows the server's own message from the response.
                    ToastUtil.showToast(jsonObject.getString("备注"));
                }
            } catch (JSONException e) {
                loader.ranking.emptyView.setVisibility(View.VISIBLE);

                e.printStackTrace();
                ToastUtil.showToast("服务器错误" + e.toString());
            }
        } else {
            loader.ranking.emptyView.setVisibility(View.VISIBLE);
        }

        loader.ranking.adapter.notifyDataSetChanged(); //更新适配器
        loader.ranking.loading = false;
    }
}
