/*
 * Loads a wallpaper's detail from the server and applies it to GardeLiaInfoActivity. run sends the
 * request for the "壁纸id" extra and passes the response string to DetailResponseHandler on the UI
 * thread. The handler checks the status code, runs DetailUiUpdater for the main data, then appends
 * the like_list entries to gridItems. The activity's downloadState picks the path: "网络未下载" fills
 * and plays the online detail and shows errors, while "网络已下载" refreshes the stored info.json and
 * shows no error toasts.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import app.model.ResourceInfo;
import app.model.Wallpaper;
import app.model.WallpaperItem;
import app.ui.ToastUtil;
import app.timeout.FileUtils;

import com.mimetia.activity.LoginOrSignActivity;
import com.mimetia.activity.GardeLiaInfoActivity;
import com.mimetia.myapp;
import com.gardelia.tools.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperDetailLoader implements Runnable {
    public final GardeLiaInfoActivity activity;

    public WallpaperDetailLoader(GardeLiaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the wallpaper id is sent, under "数据"; if the extra is missing, JSONObject.put with
        // a null value removes the key instead of failing.
        JSONObject jsonObject = ApiClient.buildBaseRequest(activity, "壁纸:获取壁纸详情");
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            jsonObject.put("数据", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(jsonObject.toString());
        // The reply is handled on the UI thread because every branch touches views or activity
        // fields.
        activity.runOnUiThread(new DetailResponseHandler(this, response));
    }

    /**
     * Holds the raw response and tells apart "httpErr", status 200, status 503 and other statuses;
     * JSON errors become a "服务器错误" toast.
     */
    public static final class DetailResponseHandler implements Runnable {
        public final WallpaperDetailLoader loader;
        public final String response;

        public DetailResponseHandler(WallpaperDetailLoader loader, String response) {
            this.loader = loader;
            this.response = response;
        }

        @Override
        public final void run() {
            JSONObject data;
            if (!this.response.equals("httpErr")) {
                try {
                    JSONObject jsonObject = new JSONObject(this.response);
                    if (jsonObject.getInt("状态码") == 200) {
                        data = jsonObject.optJSONObject("数据");
                        // This already runs on the UI thread, so runOnUiThread runs
                        // DetailUiUpdater at once, before the like_list loop: the main panel is
                        // filled before related items are added.
                        this.loader.activity.runOnUiThread(new DetailUiUpdater(this, data));
                        // Missing fields take defaults: an entry with only id and name gets cover
                        // "null", maxResLevel 1, aspectRatio 1.7777 and heat 100.
                        if (!data.isNull("like_list")) {
                            JSONArray likes = data.optJSONArray("like_list");
                            for (int i = 0; i < likes.length(); i++) {
                                WallpaperItem wallpaperItem = new WallpaperItem();
                                wallpaperItem.id = likes.getJSONObject(i).optString("id", "null");
                                wallpaperItem.name = likes.getJSONObject(i).optString("name", "null");
                                wallpaperItem.cover = likes.getJSONObject(i).optString("cover", "null");
                                wallpaperItem.maxResLevel = likes.getJSONObject(i).optInt("max_res_level", 1);
                                wallpaperItem.creatorId = likes.getJSONObject(i).optString("creator_id", "null");
                                wallpaperItem.creatorName = likes.getJSONObject(i).optString("creator_name", "null");
                                wallpaperItem.creatorFace = likes.getJSONObject(i).optString("creator_face", "null");
                                wallpaperItem.aspectRatio = (float) likes.getJSONObject(i).optDouble("aspect_ratio", 1.7777d);
                                wallpaperItem.heat = likes.getJSONObject(i).optInt("heat", 100);
                                // If a later entry fails in getJSONObject, the earlier items stay
                                // added and control jumps to the "服务器错误" toast.
                                this.loader.activity.gridItems.add(wallpaperItem);
                            }
                            return;
                        }
                        return;
                    } else if (jsonObject.getInt("状态码") != 503) {
                        if (this.loader.activity.downloadState.equals("网络未下载")) {
                            ToastUtil.showToastOnUiThread(this.loader.activity, jsonObject.getString("备注"));
                            return;
                        }
                        return;
                    } else if (this.loader.activity.downloadState.equals("网络未下载")) {
                        // Guest view quota used up: send the user to log in
                        ToastUtil.showToastOnUiThread(this.loader.activity, "您的游客浏览次数已耗尽，请登录后重试哦");
                        Intent intent = new Intent();
                        intent.setClass(this.loader.activity, LoginOrSignActivity.class);
                        this.loader.activity.startActivity(intent);
                        // Finishing removes this detail screen, so leaving the login screen does
                        // not return to it.
                        this.loader.activity.finish();
                        return;
                    } else {
                        // Status 503 with a downloaded wallpaper does nothing.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Covers a body that isn't JSON, a missing "状态码" or "备注", and a malformed
                    // like_list entry.
                    ToastUtil.showToastOnUiThread(this.loader.activity, "服务器错误");
                    return;
                }
            }
            // Reached only for "httpErr"; the toast is again limited to the "网络未下载" state.
            if (this.loader.activity.downloadState.equals("网络未下载")) {
                ToastUtil.showToastOnUiThread(this.loader.activity, "网络异常，请稍后再试");
            }
        }

        /**
         * Applies the detail object to the activity. In "网络未下载" it shows the panel, parses the
         * wallpaper, builds resolutionList and picks a playable resource; in "网络已下载" it refreshes
         * the saved info; any other state does nothing.
         */
        public static final class DetailUiUpdater implements Runnable {
            public final DetailResponseHandler handler;
            public final JSONObject detail;

            public DetailUiUpdater(DetailResponseHandler handler, JSONObject detail) {
                this.handler = handler;
                this.detail = detail;
            }

            @Override
            public final void run() {
                try {
                    if (this.handler.loader.activity.downloadState.equals("网络未下载")) {
                        // Fades the main panel in from fully transparent over 200 ms.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setInterpolator(new AccelerateInterpolator());
                        alphaAnimation.setDuration(200);
                        this.handler.loader.activity.basicLayout.setVisibility(View.VISIBLE);
                        this.handler.loader.activity.basicLayout.startAnimation(alphaAnimation);
                        // Wallpaper.parse reads the whole detail from its JSON text, and
                        // bindWallpaperInfo shows it before the resource list is read.
                        this.handler.loader.activity.mWallpaper = Wallpaper.parse(this.detail.toString());
                        this.handler.loader.activity.bindWallpaperInfo();
                        // A fresh list on each load, so a repeated load does not append to earlier
                        // resources.
                        this.handler.loader.activity.resolutionList = new ArrayList<>();
                        // Each resource field is read with a strict getter, so one missing key
                        // throws JSONException, the catch below only logs it, and the rest of this
                        // branch is skipped.
                        JSONArray resources = this.detail.getJSONArray("resource_list");
                        for (int j = 0; j < resources.length(); j++) {
                            JSONObject res = resources.getJSONObject(j);
                            ResourceInfo resourceInfo = new ResourceInfo();
                            resourceInfo.resLevel = res.getInt("res_level");
                            resourceInfo.size = res.getInt("size");
                            resourceInfo.width = res.getInt("w");
                            resourceInfo.height = res.getInt("h");
                            resourceInfo.fps = res.getInt("fps");
                            resourceInfo.level = res.getInt("level");
                            resourceInfo.hasAudio = res.getBoolean("has_audio");
                            resourceInfo.duration = (float) res.getDouble("duration");
                            resourceInfo.available = res.getBoolean("available");
                            resourceInfo.source = res.getString("src");
                            this.handler.loader.activity.resolutionList.add(resourceInfo);
                        }
                        // The preferred resolution level defaults to 1 when the user has stored
                        // none.
                        int bestResLevel = this.handler.loader.activity.getSharedPreferences("用户偏好分辨率", Context.MODE_PRIVATE).getInt("用户偏好分辨率", 1);
                        boolean wallpaperNotSelected = true;
                        // Pick the first available resource the device's H.264 level and the preferred resolution allow
                        Iterator<ResourceInfo> it = this.handler.loader.activity.resolutionList.iterator();
                        while (it.hasNext()) {
                            ResourceInfo resourceInfo2 = it.next();
                            // List order decides: with preference 2 and entries of resLevel 3, 2,
                            // 1, all available and within the device level, the loop stops at the
                            // resLevel 2 entry.
                            if (resourceInfo2.level <= myapp.h264_level && resourceInfo2.resLevel <= bestResLevel && resourceInfo2.available) {
                                wallpaperNotSelected = false;
                                this.handler.loader.activity.mWallpaper.resource = resourceInfo2;
                                break;
                            }
                        }
                        // With no match, the size text shows "不可用" and the method returns before
                        // showFileInfo and playback.
                        if (wallpaperNotSelected) {
                            this.handler.loader.activity.sizeText.setText("不可用");
                            ToastUtil.showToast("未找到本设备支持的分辨率");
                            return;
                        }
                        // showFileInfo runs after the resource is chosen so it describes that
                        // file; playback then starts from its src.
                        this.handler.loader.activity.showFileInfo();
                        GardeLiaInfoActivity gardeLiaInfoActivity = this.handler.loader.activity;
                        gardeLiaInfoActivity.startPlayback(gardeLiaInfoActivity.mWallpaper.resource.source);
                    } else if (this.handler.loader.activity.downloadState.equals("网络已下载")) {
                        // Refresh the stored info but keep the downloaded resource and its download time
                        ResourceInfo resource = this.handler.loader.activity.mWallpaper.resource;
                        long downloadTime = this.handler.loader.activity.mWallpaper.downloadTime;
                        this.handler.loader.activity.mWallpaper = Wallpaper.parse(this.detail.toString());
                        this.handler.loader.activity.mWallpaper.resource = resource;
                        this.handler.loader.activity.mWallpaper.downloadTime = downloadTime;
                        this.handler.loader.activity.bindWallpaperInfo();
                        // Overwrites filesDir/wallpaper_downloaded/<壁纸id>/info.json, using the
                        // same id sent in the request.
                        FileUtils.writeStringToFile(this.handler.loader.activity.mWallpaper.toJson(), this.handler.loader.activity.getFilesDir() + "/wallpaper_downloaded/" + this.handler.loader.activity.getIntent().getStringExtra("壁纸id") + "/info.json");
                    }
                } catch (JSONException e) {
                    // Errors are only logged; by then the panel may already be visible with
                    // partial data.
                    e.printStackTrace();
                }
            }
        }
    }
}
