/*
 * Applies one search reply on the UI thread, ignoring it if a newer load has started. A refresh
 * clears items first; a 200 reply appends the parsed wallpapers and moves the cursor, 201 shows
 * the no-data view on a refresh, and any other code or a parse error shows the error view. After
 * every applied reply the adapter is notified and an ExposureTracker is attached with a
 * SearchExposureListener that records the ids of results that come into view.
 */
package app.feed;

import android.view.View;

import app.model.WallpaperItem;
import app.ui.ToastUtil;

import com.gardelia.tools.ExposureTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//在主线程里，处理子线程得到的结果
public final class SearchResultRunnable implements Runnable {
    public final SearchTask task;
    public final String res;

    public SearchResultRunnable(SearchTask task, String res) {
        this.task = task;
        this.res = res;
    }

    @Override
    public void run() {
        // Only the last load's reply is applied: a page asked for before a refresh is dropped.
        if (task != task.fragment.lastTask) return;
        task.fragment.noDataView.setVisibility(View.GONE);
        task.fragment.errorView.setVisibility(View.GONE);
        if (task.refresh) {
            // No notify happens yet; the single notifyDataSetChanged after all branches redraws
            // the list, including when the reply turns out to be an error.
            task.fragment.items.clear();
        }
        if (res.equals("httpErr")) {
            task.fragment.errorView.setVisibility(View.VISIBLE);
            task.fragment.loading = false;
        } else {
            try {
                JSONObject object = new JSONObject(res);
                if (object.getInt("状态码") == 200) {
                    //加载成功
                    task.fragment.nextTag = object.optString("返回标签", "");
                    JSONArray array = object.getJSONArray("数据");
                    //遍历加载的壁纸对应的json数据，加入到items里
                    for (int i = 0; i < array.length(); i++) {
                        WallpaperItem item = new WallpaperItem();
                        item.id = array.getJSONObject(i).getString("id");
                        item.name = array.getJSONObject(i).getString("name");
                        item.cover = array.getJSONObject(i).getString("cover");
                        item.maxResLevel = array.getJSONObject(i).getInt("max_res_level");
                        item.creatorId = array.getJSONObject(i).getString("creator_id");
                        item.creatorName = array.getJSONObject(i).getString("creator_name");
                        item.creatorFace = array.getJSONObject(i).getString("creator_face");
                        // aspect_ratio is read as a double and narrowed to float; a missing field
                        // throws and ends the loop, leaving the items added before it in place.
                        item.aspectRatio = (float) array.getJSONObject(i).getDouble("aspect_ratio");
                        item.heat = array.getJSONObject(i).getInt("heat");
                        task.fragment.items.add(item);
                    }
                    //滚动到顶部
                    if (task.refresh) {
                        task.fragment.recyclerView.scrollToPosition(0);
                    }
                    task.fragment.loading = false;
                } else if (object.getInt("状态码") == 201) {
                    //暂无数据
                    if (task.refresh) {
                        // On a next page the list is kept as is; in both cases loading stays true,
                        // so no further page is requested until a refresh starts a new load.
                        task.fragment.noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    task.fragment.errorView.setVisibility(View.VISIBLE);
                    task.fragment.loading = false;
                    ToastUtil.showToast(object.getString("备注"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                task.fragment.errorView.setVisibility(View.VISIBLE);
                task.fragment.loading = false;
                ToastUtil.showToast("服务器错误");
            }
        }
        // Reached on every path after the stale check, so a list cleared for a refresh is redrawn
        // even when the refresh failed; a new tracker is then attached after each applied reply.
        task.fragment.adapter.notifyDataSetChanged();
        //记录曝光的壁纸
        new ExposureTracker().attach(task.fragment.recyclerView, new SearchExposureListener(task.fragment));
    }
}
