/*
 * Holds one search-index entry with a name, id and weight, and saves a list of such entries to the
 * activity's private SharedPreferences as one JSON array string. Each call replaces the whole
 * stored value.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索索引
 */
    public class FindIndexCache {
        public String name;   //标签名字
        public String id;
        public int weight; // 权重
        public static void saveIndex(FragmentActivity activity, ArrayList<FindIndexCache> list){
            //将索引存到本地
            JSONArray jsonArray=new JSONArray();
            // An entry that fails to build is skipped, so the stored array can be shorter than the
            // list; an empty list stores an empty array.
            for (FindIndexCache findIndexCache:list) {
                try {
                    JSONObject jsonObject1=new JSONObject();
                    jsonObject1.put("id",findIndexCache.id);
                    jsonObject1.put("name",findIndexCache.name);
                    jsonObject1.put("weight",findIndexCache.weight);
                    jsonArray.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            SharedPreferences sharedPreferences=activity.getSharedPreferences("find_index_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPreferences.edit();
            //存入本地缓存
            editor.putString("find_index_cache",jsonArray.toString());
            // apply writes asynchronously, so the value may not be on disk yet when this method
            // returns.
            editor.apply();//写入
        }

    }
