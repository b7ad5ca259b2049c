/*
 * Applies one FollowLoader reply to the fragment on the UI thread, ignoring replies from loads
 * that were replaced. A refresh clears the list first. A status 200 reply appends one FollowItem
 * per array entry and advances the cursor. Status 201 counts as no data, while any other status, a
 * parse error or the "httpErr" reply shows the error view. After an applied reply the adapter is
 * notified and loading is cleared.
 */
package app.feed;

import android.view.View;

import app.model.FollowItem;
import app.ui.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FollowResultHandler implements Runnable {

    public final FollowLoader loader;

    public final String response;

    public FollowResultHandler(FollowLoader loader, String response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public final void run() {
        boolean refresh = loader.refresh;
        FollowFragment frg = loader.fragment;
        // Only the last load's reply is applied: a page asked for before a refresh is dropped.
        if (loader != frg.lastTask) return;
        // Cleared before parsing, so a refresh that fails leaves an empty list under the error
        // view rather than old entries.
        if (refresh) {
            frg.items.clear();
        }

        String result = response;
        if (!result.equals("httpErr")) {
            JSONObject resultJson = null;


            try {
                resultJson = new JSONObject(result);

                int 状态码 = resultJson.getInt("状态码");
                if (状态码 == 200) {
                    // A missing key gives empty, the same cursor a refresh sends, so the next
                    // bottom-scroll request asks for the first page again.
                    frg.cursor = resultJson.optString("返回标签", "");
                    JSONArray 数据 = resultJson.getJSONArray("数据");
                    // A JSONException part-way through keeps the entries already added and still
                    // shows the error view.
                    for (int i = 0; i < 数据.length(); i++) {
                        FollowItem item = new FollowItem();

                        item.id = 数据.getJSONObject(i).getString("id");
                        item.name = 数据.getJSONObject(i).getString("name");
                        item.cover = 数据.getJSONObject(i).getString("cover");
                        item.maxResLevel = 数据.getJSONObject(i).getInt("max_res_level");
                        item.creatorId = 数据.getJSONObject(i).getString("creator_id");
                        item.creatorName = 数据.getJSONObject(i).getString("creator_name");
                        item.creatorFace = 数据.getJSONObject(i).getString("creator_face");
                        数据.getJSONObject(i).getDouble("aspect_ratio");
                        数据.getJSONObject(i).getInt("heat");
                        item.followType = 数据.getJSONObject(i).getString("follow_type");
                        // Only entries whose follow_type is "标签" carry follow_tag_id and
                        // follow_tag_name; for all others these fields stay unset.
                        if (item.followType.equals("标签")) {
                            item.followTagId = 数据.getJSONObject(i).getString("follow_tag_id");
                            item.followTagName = 数据.getJSONObject(i).getString("follow_tag_name");
                        }
                        frg.items.add(item);
                    }
                } else {
                    // On 201 the empty view shows only for a refresh, so an empty later page
                    // leaves the list as it is.
                    if (状态码 == 201) {
                        if (refresh) {
                            frg.emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        frg.errorView.setVisibility(View.VISIBLE);
                        ToastUtil.showToast(resultJson.getString("备注"));
                    }
                }
            } catch (JSONException e) {
                frg.errorView.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        } else {
            frg.errorView.setVisibility(View.VISIBLE);
        }
        frg.adapter.notifyDataSetChanged();
        frg.loading = false;
    }
}
