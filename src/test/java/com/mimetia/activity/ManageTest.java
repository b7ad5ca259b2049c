/*
 * Runs the admin screens for tags, the discover index, offline wallpapers, misc config and cover
 * or avatar upload against a StubServer, signing in first through the server's login call. Each
 * test builds an activity with Robolectric and waits in waitFor for its background loads. It then
 * drives the menus and dialogs directly. It checks both the screen's lists and the server's stored
 * collections, which stored() reads. setUp installs a default uncaught-exception handler that
 * records any worker-thread throw in crash, so tests can assert that a refusal did not crash.
 * tearDown removes that handler and stops the server.
 */
package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gardelia.tools.ApiClient;
import com.mimetia.R;
import com.mimetia.TestServer;

import app.adapter.TagListAdapter;
import app.model.ResourceTag;
import app.model.WallpaperRecord;
import app.model.WallpaperTag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The admin screens against the stand-in server, signed in as its seed admin. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    private StubServer server;
    /** What a worker thread threw; on a device it would end the app. */
    private volatile Throwable crash;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Without this handler a background throw would not reach the test. tearDown clears it so
        // it does not carry into later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    /** Signs in through the server's login path and keeps the token as the login screens do. */
    private static void signIn(String phone, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject request = ApiClient.buildBaseRequest(context, "用户:登录");
        request.put("数据", new JSONObject().put("手机号", phone).put("密码", password));
        JSONObject reply = new JSONObject(ApiClient.requestWithRetry(request.toString()));
        // The reply is the assert message, so a failed login shows the server's answer instead of
        // failing later on a missing token.
        assertEquals(reply.toString(), 200, reply.getInt("状态码"));
        context.getSharedPreferences("用户", Context.MODE_PRIVATE).edit()
                .putString("token", reply.getString("token")).putInt("type", reply.getInt("type")).commit();
    }

    private static void signInAdmin() throws Exception {
        signIn("13800000001", "admin123");
    }

    /** Idles the main looper until the condition holds, for at most 8 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The final idle after the loop runs anything posted during the last sleep, just before
        // the closing check.
        for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Does a linear scan for the first entry whose field equals the value. It returns null when
     * none matches, and the delete checks rely on that.
     */
    private JSONObject stored(String collection, String field, String value) {
        JSONArray a = (JSONArray) server.state(collection);
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString(field).equals(value)) return a.optJSONObject(i);
        }
        return null;
    }

    private static WallpaperTag tag(ManageTagActivity a, String name) {
        // Returns the first loaded tag with that name, or null, so it can serve as a wait
        // condition while the list is refreshing.
        for (Object o : a.tags) if (((WallpaperTag) o).name.equals(name)) return (WallpaperTag) o;
        return null;
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Picks an entry of the item menu that is showing. */
    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void tagIsAddedEditedAndDeleted() throws Exception {
        signInAdmin();
        ManageTagActivity a = Robolectric.buildActivity(ManageTagActivity.class).setup().get();
        // The seed data holds four tags, so a count of 4 marks the first load as finished.
        waitFor(() -> !a.loading && a.tags.size() == 4);

        // Menu item 1 opens the add dialog, which the activity keeps in a.dialog.
        shadowOf(a).clickMenuItem(1);
        type(a.dialog, R.id.layout_tagedit_title, "海洋");
        type(a.dialog, R.id.layout_tagedit_level, "wave");
        type(a.dialog, R.id.layout_tagedit_describes, "蔚蓝");
        // A weight beyond the int range is refused like an empty box.
        type(a.dialog, R.id.layout_tagedit_weight, "99999999999");
        // This commit carries the oversized weight and must be refused. The same dialog then takes
        // "6" and commits again.
        a.dialog.findViewById(R.id.layout_tagedit_commit).performClick();
        type(a.dialog, R.id.layout_tagedit_weight, "6");
        a.dialog.findViewById(R.id.layout_tagedit_commit).performClick();
        waitFor(() -> !a.loading && tag(a, "海洋") != null);
        // Each box reaches the server under the key the edit path uses for it.
        JSONObject added = stored("tags", "name", "海洋");
        assertEquals("wave", added.getString("info"));
        assertEquals("蔚蓝", added.getString("describes"));
        assertEquals(6, added.getInt("weight"));
        // The list model keeps describes in its color field, so the text typed as the description
        // shows up there.
        assertEquals("蔚蓝", tag(a, "海洋").color);

        int position = a.tags.indexOf(tag(a, "海洋"));
        // The view holder exists only for a row that has been laid out, so the list is scrolled
        // and idled before the holder is looked up.
        a.recyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        TagListAdapter.TagViewHolder holder =
                (TagListAdapter.TagViewHolder) a.recyclerView.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.root).performClick();
        // Entry 1 of the row's item menu opens the edit dialog, and entry 2 further down deletes
        // the row.
        chooseItem(1);
        ((EditText) holder.dialog.findViewById(R.id.nameEdit)).setText("深海");
        // The edit dialog refuses a weight beyond the int range like an empty box.
        ((EditText) holder.dialog.findViewById(R.id.weight)).setText("99999999999");
        holder.dialog.findViewById(R.id.commit_setting).performClick();
        ((EditText) holder.dialog.findViewById(R.id.weight)).setText("6");
        holder.dialog.findViewById(R.id.commit_setting).performClick();
        waitFor(() -> tag(a, "深海") != null);
        // The id stays the same across the edit: the name changes on the server and the
        // description is kept.
        assertEquals("深海", stored("tags", "id", tag(a, "深海").id).getString("name"));
        assertEquals("蔚蓝", stored("tags", "id", tag(a, "深海").id).getString("describes"));

        String id = tag(a, "深海").id;
        holder.itemView.findViewById(R.id.root).performClick();
        chooseItem(2);
        // The count drops back to the seeded four, and stored() then finds no record with the old
        // id.
        waitFor(() -> a.tags.size() == 4);
        assertEquals(null, stored("tags", "id", id));
    }

    @Test
    public void discoverIndexIsAddedWithItsTypeAndTag() throws Exception {
        signInAdmin();
        ManageFindIndexActivity a = Robolectric.buildActivity(ManageFindIndexActivity.class).setup().get();
        // The seed data has four index entries.
        waitFor(() -> !a.loading && a.indexList.size() == 4);

        shadowOf(a).clickMenuItem(1);
        type(a.addDialog, 2131231744, "星空");
        type(a.addDialog, 2131231745, "标签");
        type(a.addDialog, 2131231748, "304");
        // The add dialog's boxes are found by raw resource ids. The oversized weight must be
        // refused before "7" is committed.
        type(a.addDialog, 2131231746, "99999999999");
        a.addDialog.findViewById(2131231747).performClick();
        type(a.addDialog, 2131231746, "7");
        a.addDialog.findViewById(2131231747).performClick();
        waitFor(() -> !a.loading && a.indexList.size() == 5);
        // Sorted by weight, highest first: 10, 8, 7, 6, 4.
        WallpaperRecord added = (WallpaperRecord) a.indexList.get(2);
        assertEquals("星空", added.name);
        // The record keeps the type in source and the tag in url, and it repeats the name in
        // thumb.
        assertEquals("标签", added.source);
        assertEquals("304", added.url);
        assertEquals("星空", added.thumb);
        assertEquals(7, added.level);

        // The row's edit dialog refuses a weight beyond the int range the same way.
        a.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.open_menu_layout).performClick();
        chooseItem(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        type(edit, R.id.weight_text, "99999999999");
        edit.findViewById(R.id.save_btn).performClick();
        // A refused save leaves the dialog showing.
        assertTrue(edit.isShowing());
    }

    @Test
    public void discoverIndexReplyWithoutDataShowsAnEmptyList() throws Exception {
        signInAdmin();
        ManageFindIndexActivity a = Robolectric.buildActivity(ManageFindIndexActivity.class).setup().get();
        waitFor(() -> !a.loading && a.indexList.size() == 4);
        // A reply with status 200 but no data goes straight to the result task, which runs on the
        // test thread. The list must be cleared rather than kept or crashing.
        new FindIndexListResultTask(new FindIndexListLoader(a), "{\"状态码\":200}").run();
        assertEquals(0, a.indexList.size());
    }

    @Test
    public void offlineWallpaperMovesToTheOfflineListAndLeavesTheFeed() throws Exception {
        signInAdmin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GardeLiaEditActivity.class).putExtra("壁纸id", "1000001001");
        GardeLiaEditActivity edit = Robolectric.buildActivity(GardeLiaEditActivity.class, intent).setup().get();
        // The button reading "下架" shows that the wallpaper's details have loaded and that it is
        // online.
        waitFor(() -> "下架".contentEquals(edit.shelfButton.getText()));
        assertEquals("online：1", edit.onlineText.getText().toString());
        assertTrue(edit.exposureCountText.getText().toString().startsWith("曝光数："));

        edit.shelfButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the confirm, shelfState becomes 0 and the button offers "上架".
        waitFor(() -> edit.shelfState == 0);
        assertEquals("上架", edit.shelfButton.getText().toString());

        ManageOfflineWallpaperActivity list = Robolectric.buildActivity(ManageOfflineWallpaperActivity.class).setup().get();
        waitFor(() -> !list.loading && list.items.size() == 2);
        boolean listed = false;
        // The offline list must include the wallpaper that was just taken down.
        for (Object o : list.items) listed |= ((ResourceTag) o).id.equals("1000001001");
        assertTrue(listed);

        Context context = RuntimeEnvironment.getApplication();
        // Pages through the home feed of index 402 in steps of 6 using the "返回标签" offset. The loop
        // ends only when the server answers with a status other than 200, and no page may contain
        // the taken-down id.
        for (int from = 0; ; from += 6) {
            JSONObject request = ApiClient.buildBaseRequest(context, "首页:获取首页壁纸列表");
            request.put("数据", new JSONObject().put("索引id", "402").put("返回标签", String.valueOf(from)));
            JSONObject reply = new JSONObject(ApiClient.requestWithRetry(request.toString()));
            if (reply.getInt("状态码") != 200) break;
            assertFalse(reply.toString().contains("\"id\":\"1000001001\""));
        }
    }

    @Test
    public void configSavesOnlyWhenEveryBoxIsFilled() throws Exception {
        signInAdmin();
        ManageConfigActivity a = Robolectric.buildActivity(ManageConfigActivity.class).setup().get();
        // A filled score box marks the moment the config has loaded from the server.
        waitFor(() -> a.favoriteScoreInput.length() > 0);
        JSONObject misc = (JSONObject) server.state("杂项配置");
        assertEquals(misc.getString("游客限制浏览次数"), a.guestLimitInput.getText().toString());
        assertEquals(misc.getBoolean("开启周榜"), a.rankWeekOption.isChecked());

        a.guestLimitInput.setText("9");
        // An empty box and a lone dot must both be refused: the screen stays open and the server's
        // guest limit does not become 9.
        for (String score : new String[] {"", "."}) {
            a.favoriteScoreInput.setText(score);
            shadowOf(a).clickMenuItem(1);
            // A refusal changes no state the test could wait for, so it sleeps a fixed time and
            // idles instead.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertFalse(a.isFinishing());
            assertFalse(misc.get("游客限制浏览次数").toString().equals("9"));
        }
        // No background thread threw while handling either refusal.
        assertEquals(null, crash);

        boolean weekly = a.rankWeekOption.isChecked();
        // The week option is flipped from its loaded value, so the save can be checked for that
        // boolean.
        a.rankWeekOption.performClick();
        a.favoriteScoreInput.setText("1.5");
        shadowOf(a).clickMenuItem(1);
        // A successful save finishes the screen.
        waitFor(a::isFinishing);
        assertEquals(9, misc.getInt("游客限制浏览次数"));
        assertEquals(!weekly, misc.getBoolean("开启周榜"));
        assertEquals(1.5, misc.getDouble("推荐收藏分数"), 0);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coverOrCreatorAvatarThatIsNotAnImageIsRefused() throws Exception {
        signInAdmin();
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(note.toPath(), "not an image".getBytes());
        // Robolectric's decoder otherwise makes a bitmap of any file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Intent picked = new Intent().putExtra("path", note.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GardeLiaEditActivity.class).putExtra("壁纸id", "1000001001");
        GardeLiaEditActivity edit = Robolectric.buildActivity(GardeLiaEditActivity.class, intent).setup().get();
        // Each screen gets the same request and result codes, with the picked file in the "path"
        // extra.
        edit.onActivityResult(6587, 8174, picked);
        waitFor(() -> "封面上传异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload the uploader dialog is dismissed.
        assertFalse(edit.uploader.isShowing());

        CreatorAddActivity add = Robolectric.buildActivity(CreatorAddActivity.class).setup().get();
        add.onActivityResult(6587, 8174, picked);
        // This screen gives the test no toast to wait on, so it uses a fixed sleep. The text file
        // must leave avatarBase64 unset without a worker crash.
        Thread.sleep(300);
        assertEquals(null, crash);
        assertEquals(null, add.avatarBase64);

        CreatorEditActivity creator = Robolectric.buildActivity(CreatorEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatorEditActivity.class).putExtra("作者id", "201")).setup().get();
        creator.onActivityResult(6587, 8174, picked);
        waitFor(() -> "头像上传异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload the loading dialog is dismissed.
        assertFalse(creator.loadingDialog.isShowing());
    }

    @Test
    public void nonAdminIsRefused() throws Exception {
        // An ordinary user signs in here, not the admin.
        signIn("13800000003", "user1234");
        ManageConfigActivity a = Robolectric.buildActivity(ManageConfigActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有管理权限", ShadowToast.getTextOfLatestToast());
        // The config boxes stay empty, and the server's config collection is still present.
        assertEquals(0, a.guestLimitInput.length());
        assertNotNull(server.state("杂项配置"));
    }
}
