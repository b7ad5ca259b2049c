/*
 * Loads the remote configuration at start-up and copies its three sections into preference files
 * of the same names: "广告" ad settings, "杂项" misc flags and "版本" version info. It then asks
 * InitActivity to check for a forced upgrade. If the config is missing or malformed, the stored
 * "设备id" decides the path. Without a saved id the screen shows an error status, while a device
 * with a saved id continues on cached data.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardelia.tools.xmSecurity;
import com.mimetia.activity.InitActivity;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoadRunnable implements Runnable {
    public final InitActivity activity;

    public ConfigLoadRunnable(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null result means no config was fetched; the outer else branch handles that case.
        String response = xmSecurity.getInfo();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                //广告
                JSONObject advert = jsonObject.getJSONObject("广告");
                SharedPreferences.Editor editor = activity.getSharedPreferences("广告", Context.MODE_PRIVATE).edit();
                editor.putBoolean("开启广告", advert.getBoolean("开启广告"));
                editor.putString("appid", advert.getString("appid"));
                editor.putString("广告位id", advert.getString("广告位id"));
                editor.putFloat("广告间距", (float) advert.getDouble("广告间距"));
                editor.putLong("首次延时",advert.getLong("首次延时"));
                editor.putLong("延时",advert.getLong("延时"));
                // Each section is applied as soon as it is read. A JSONException in a later
                // section therefore leaves the earlier sections saved.
                editor.apply();

                //杂项
                JSONObject side = jsonObject.getJSONObject("杂项");
                editor = activity.getSharedPreferences("杂项", Context.MODE_PRIVATE).edit();
                editor.putBoolean("开启壁纸保存", side.getBoolean("开启壁纸保存"));
                editor.apply();

                //版本
                JSONObject version = jsonObject.getJSONObject("版本");
                editor = activity.getSharedPreferences("版本", Context.MODE_PRIVATE).edit();
                editor.putInt("最新版本", version.getInt("最新版本"));
                editor.putString("最新版本名", version.getString("最新版本名"));
                editor.putInt("旧版本", version.getInt("旧版本"));
                editor.putInt("强制升级版本", version.getInt("强制升级版本"));
                editor.putString("标题", version.getString("标题"));
                editor.putString("升级内容", version.getString("升级内容"));
                editor.putString("安装包地址", version.getString("安装包地址"));
                editor.apply();
                // Reached only when all three sections were read and stored without an exception.
                activity.checkForceUpgrade(version.getInt("强制升级版本"));
            } catch (JSONException e) {
                //json解析错误
                SharedPreferences preferences = activity.getSharedPreferences("设备", Context.MODE_PRIVATE);
                //判断是否需要注册
                String deviceId = preferences.getString("设备id", "");
                // The default returned when no "设备id" is saved leads to the error status; a saved
                // id means the device registered before.
                if (deviceId.equals("")) {
                    activity.showStatus("配置文件错误");
                } else {
                    Log.d("xmxm", e.toString());
                    ToastUtil.showToastOnUiThread(activity, "配置文件错误");
                    // A registered device gets a toast instead and continues through init(), even
                    // though the new config wasn't stored in full.
                    activity.init();
                }
            }
        } else {
            //判断是否需要注册
            SharedPreferences preferences = activity.getSharedPreferences("设备", Context.MODE_PRIVATE);
            String deviceId = preferences.getString("设备id", "");
            if (deviceId.equals("")) {
                activity.showStatus("配置文件加载错误");
            } else {
                //判断是否强制升级
                SharedPreferences version = activity.getSharedPreferences("版本", Context.MODE_PRIVATE);
                // Falls back to the cached force-upgrade version, or to 0 when none was ever
                // saved.
                activity.checkForceUpgrade(version.getInt("强制升级版本", 0));
            }
        }
    }
}
