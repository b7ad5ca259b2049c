/*
 * Test helpers for the feed tests. signIn logs in through ApiClient against the running server and
 * writes the reply's token, id, type and creator_id to the 用户 preferences. host attaches a
 * fragment to a fresh activity, and waitFor polls a condition while draining the main looper.
 */
package app.feed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.gardelia.tools.ApiClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Sign-in through the server's login path, fragment hosting and bounded waiting for the feed tests. */
public final class FeedHelper {
    private FeedHelper() {
    }

    public static void signIn(String phone, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject request = ApiClient.buildBaseRequest(context, "用户:登录");
        request.put("数据", new JSONObject().put("手机号", phone).put("密码", password));
        // If any of the four keys is missing, the getters throw JSONException, so the test fails
        // at sign-in.
        JSONObject reply = new JSONObject(ApiClient.requestWithRetry(request.toString()));
        context.getSharedPreferences("用户", Context.MODE_PRIVATE).edit()
                .putString("token", reply.getString("token")).putString("id", reply.getString("id"))
                .putInt("type", reply.getInt("type")).putString("creator_id", reply.getString("creator_id")).commit();
    }

    /** Adds the fragment to a plain activity and shows it the way a pager would. */
    public static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop makes at most 100 rounds of 50 ms, about five seconds. On timeout it returns
        // quietly and leaves the caller's asserts to report the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last drain runs any work posted just as the condition turned true before the caller
        // checks results.
        ShadowLooper.idleMainLooper();
    }
}
