/*
 * Applies one followed-list reply on the UI thread: it drops the reply if a newer load has
 * started, clears the list for a refresh, and then either appends the parsed entries, shows the
 * no-data view, or shows the error view with a toast. It writes items, nextTag and loading back
 * into the fragment the task belongs to.
 */
package app.feed;

import android.view.View;

import app.model.UserRecord;
import app.ui.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//在主线程里，处理子线程得到的结果
public final class FollowedTagsResultRunnable implements Runnable {
    public final FollowedTagsTask task;
    public final String res;

    public FollowedTagsResultRunnable(FollowedTagsTask task, String res) {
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
            task.fragment.items.clear();
            task.fragment.adapter.notifyDataSetChanged();
        }
        // The string httpErr marks a failed request instead of a JSON body.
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
                    //遍历关注列表对应的json数据，加入到items里
                    for (int i = 0; i < array.length(); i++) {
                        UserRecord item = new UserRecord();
                        item.id = array.getJSONObject(i).getString("id");
                        item.name = array.getJSONObject(i).getString("name");
                        item.avatar = array.getJSONObject(i).getString("describes");
                        item.isVip = array.getJSONObject(i).getBoolean("following");
                        task.fragment.items.add(item);
                    }
                    //滚动到顶部
                    if (task.refresh) {
                        task.fragment.recyclerView.scrollToPosition(0);
                    }
                    task.fragment.adapter.notifyDataSetChanged();
                    task.fragment.loading = false;
                } else if (object.getInt("状态码") == 201) {
                    //暂无数据
                    if (task.refresh) {
                        // On a refresh the list was just cleared, so the no-data view is shown; on
                        // a next page the list is kept as is. Either way loading stays true, so
                        // the scroll listener requests no further page until a refresh starts a
                        // new load.
                        task.fragment.noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    task.fragment.errorView.setVisibility(View.VISIBLE);
                    task.fragment.loading = false;
                    ToastUtil.showToast(object.getString("备注"));
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop; entries added before it stay in items.
                e.printStackTrace();
                task.fragment.errorView.setVisibility(View.VISIBLE);
                task.fragment.loading = false;
                ToastUtil.showToast("服务器错误");
            }
        }
    }
}
