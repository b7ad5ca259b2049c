/*
 * Applies a WallpaperLoader reply on the UI thread, ignoring it unless its loader is still the
 * fragment's lastTask. A status 200 reply appends one WallpaperItem per array entry, with aspect
 * ratio and heat, and moves the cursor on. Status 201 shows the empty view only on a refresh,
 * while other statuses, parse errors and the "httpErr" reply show the error view. After each
 * applied reply the adapter is notified, and exposure tracking is attached unless the arguments
 * contain "禁止曝光上传".
 */
package app.feed;

import android.view.View;

import app.model.WallpaperItem;
import app.ui.ToastUtil;

import com.gardelia.tools.ExposureTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperResultHandler implements Runnable {

    public final WallpaperLoader loader;

    public final String response;

    public WallpaperResultHandler(WallpaperLoader loader, String response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public final void run() {
        boolean refresh = loader.refresh;
        WallpaperFragment frg = loader.fragment;
        // Only the last load's reply is applied: a page asked for before a refresh is dropped.
        if (loader != frg.lastTask) return;
        // Clearing happens before parsing, so a refresh that fails leaves an empty list under the
        // error view.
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
                    // A missing key gives empty, the same cursor a refresh sends.
                    frg.cursor = resultJson.optString("返回标签", "");
                    JSONArray 数据 = resultJson.getJSONArray("数据");
                    for (int i = 0; i < 数据.length(); i++) {
                        WallpaperItem item = new WallpaperItem();

                        item.id = 数据.getJSONObject(i).getString("id");
                        item.name = 数据.getJSONObject(i).getString("name");
                        item.cover = 数据.getJSONObject(i).getString("cover");
                        item.maxResLevel = 数据.getJSONObject(i).getInt("max_res_level");
                        item.creatorId = 数据.getJSONObject(i).getString("creator_id");
                        item.creatorName = 数据.getJSONObject(i).getString("creator_name");
                        item.creatorFace = 数据.getJSONObject(i).getString("creator_face");
                        // Narrowed from double to float for the item.
                        item.aspectRatio = (float) 数据.getJSONObject(i).getDouble("aspect_ratio");
                        item.heat = 数据.getJSONObject(i).getInt("heat");
                        frg.items.add(item);
                    }
                    // Cleared only after the whole array parsed; a JSONException part-way keeps
                    // the entries already added and clears loading in the catch instead.
                    frg.loading = false;
                } else {
                    if (状态码 == 201) {
                        if (refresh) {
                            frg.emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        frg.errorView.setVisibility(View.VISIBLE);
                        frg.loading = false;
                        ToastUtil.showToast(resultJson.getString("备注"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                frg.errorView.setVisibility(View.VISIBLE);
                frg.loading = false;
                ToastUtil.showToast("服务器错误");
            }
        } else {
            frg.errorView.setVisibility(View.VISIBLE);
            frg.loading = false;
        }
        frg.adapter.notifyDataSetChanged();

        if (!frg.getArguments().containsKey("禁止曝光上传")) {
            // A new tracker is attached on each applied reply, reporting visible positions through
            // WallpaperSelectionHandler.
            ExposureTracker exposureTracker = new ExposureTracker();
            exposureTracker.attach(frg.recyclerView, new WallpaperSelectionHandler(frg));
        }
    }
}
