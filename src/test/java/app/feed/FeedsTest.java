/*
 * Robolectric tests for the feed screens, each run against a StubServer that setUp starts.
 * tearDown stops the server only if the field is still set, so tests that go offline null it after
 * stopping. Screens are hosted through FeedHelper or built as activities, and asynchronous loads
 * are awaited with waitFor before asserting. Several tests call result handlers or tasks directly
 * with a crafted reply to see what a late or malformed answer does to the fragment.
 */
package app.feed;

import static app.feed.FeedHelper.host;
import static app.feed.FeedHelper.signIn;
import static app.feed.FeedHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mimetia.TestServer;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.RankingInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.adapter.TabPagerAdapter;
import app.model.FollowItem;
import app.model.TagGroup;
import app.model.WallpaperItem;
import stubserver.StubServer;

/** Issue 5: discover tabs and pages, the followed feed, rankings and a ranking's detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private MainTabFragment openDiscover() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        MainTabFragment discover = activity.homeFragment.discoverFragment;
        // The pager has no adapter until the tabs are applied, so the wait ends once one is
        // attached.
        waitFor(() -> discover.viewPager.getAdapter() != null);
        return discover;
    }

    @Test
    public void discoverTabsPagesAndCachedTabs() throws Exception {
        MainTabFragment discover = openDiscover();
        TabPagerAdapter tabs = (TabPagerAdapter) discover.viewPager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals("推荐", tabs.getPageTitle(0).toString());
        // The overlay group has four children, the same count as the pages.
        assertEquals(4, discover.overlayGroup.getChildCount());
        WallpaperListFragment first = (WallpaperListFragment) tabs.getItem(0);
        // The first page of the 推荐 tab holds six wallpapers from the stub server.
        waitFor(() -> first.wallpapers != null && first.wallpapers.size() == 6);
        assertEquals(6, first.wallpapers.size());
        assertFalse(first.returnTag.isEmpty());
        // Calling with false adds to the existing list, so the wait needs both more than six items
        // and loading cleared.
        first.loadWallpapers(false);
        waitFor(() -> first.wallpapers.size() > 6 && !first.loading);
        ArrayList<String> ids = new ArrayList<>();
        // Ids are de-duplicated first, so the count of 8 is distinct wallpapers across both pages
        // even if the second page repeats some.
        for (WallpaperItem w : first.wallpapers) if (!ids.contains(w.id)) ids.add(w.id);
        assertEquals(8, ids.size());

        // With the server gone, the tabs come from the cache the first load wrote.
        server.stop();
        // Nulled so that tearDown does not stop the server a second time.
        server = null;
        MainTabFragment offline = openDiscover();
        assertEquals(4, offline.viewPager.getAdapter().getCount());

        // A page that fails to load offers a retry; a tap on it loads the page.
        WallpaperListFragment failed = (WallpaperListFragment) ((TabPagerAdapter) offline.viewPager.getAdapter()).getItem(0);
        waitFor(() -> failed.emptyView.getVisibility() == View.VISIBLE);
        // The retry text sits in the empty view's first child.
        assertEquals("加载失败，点击重试", ((TextView) failed.emptyView.getChildAt(0)).getText().toString());
        // A fresh server is started before the tap so the retried load can succeed; the field is
        // set again for tearDown.
        server = TestServer.start();
        failed.emptyView.performClick();
        waitFor(() -> failed.wallpapers.size() == 6);
    }

    @Test
    public void followedFeedShowsFollowedCreatorsWallpapersAndGuestSeesEmpty() throws Exception {
        // No one is signed in yet, so this fragment loads as a guest and must end on its empty
        // view.
        FollowFragment guest = host(new FollowFragment());
        waitFor(() -> guest.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, guest.emptyView.getVisibility());

        // The stored token is read by fragments created after sign-in, so the second fragment
        // loads as this user.
        signIn("13800000003", "user1234");
        FollowFragment feed = host(new FollowFragment());
        waitFor(() -> feed.items != null && !feed.items.isEmpty() && !feed.loading);
        boolean creator = false, tag = false;
        for (Object o : feed.items) {
            FollowItem item = (FollowItem) o;
            // The |= flags collect over all rows: at least one 作者 row for creator 202 and one 标签
            // row for tag 304 must appear.
            creator |= item.followType.equals("作者") && item.creatorId.equals("202");
            tag |= item.followType.equals("标签") && item.followTagId.equals("304");
        }
        assertTrue(creator);
        assertTrue(tag);
    }

    @Test
    public void aFailedPageLetsScrollingAskAgain() throws Exception {
        signIn("13800000003", "user1234");
        FollowedTagsFragment tags = host(new FollowedTagsFragment());
        // The first page must be in and loading off before the server goes away.
        waitFor(() -> !tags.items.isEmpty() && !tags.loading);
        server.stop();
        server = null;
        // With no server, this page request must fail and show the error view.
        tags.loadData(false);
        waitFor(() -> tags.errorView.getVisibility() == View.VISIBLE);
        // The test's point is that loading is back to false after the failure.
        assertFalse(tags.loading);
    }

    @Test
    public void aPageAskedForBeforeARefreshIsNotAppendedAfterIt() throws Exception {
        SearchFragment search = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("搜索内容", "星");
        search.setArguments(arguments);
        host(search);
        waitFor(() -> !search.items.isEmpty() && !search.loading);
        // The task is built for a next page before the refresh starts, and its reply is delivered
        // by hand afterwards.
        SearchTask page = new SearchTask(search, false);
        search.loadData(true);
        waitFor(() -> !search.loading);
        // The stale page's result runs directly with a one-row reply after the refresh has
        // finished.
        new SearchResultRunnable(page, "{\"状态码\":200,\"数据\":[{\"id\":\"9\",\"name\":\"n\",\"cover\":\"c\",\"max_res_level\":1,"
                + "\"creator_id\":\"8\",\"creator_name\":\"m\",\"creator_face\":\"f\",\"aspect_ratio\":1,\"heat\":1}]}").run();
        assertEquals(1, search.items.size());
    }

    @Test
    public void aVideoScanAppendsOnTheUiThreadAndEndsQuietlyAfterALeave() throws Exception {
        VideoGridFragment grid = host(new VideoGridFragment());
        waitFor(() -> !grid.loading);
        // A one-row cursor with a _data column gives the scan a single video path.
        MatrixCursor rows = new MatrixCursor(new String[]{"_data"});
        rows.addRow(new Object[]{"/sdcard/Movies/clip.mp4"});
        grid.videoCursor = rows;
        int before = grid.paths.size();
        Thread scan = new Thread(new VideoScanTask(grid));
        scan.start();
        // join makes the worker finish first, so the unchanged size proves the append was posted
        // rather than done on the worker.
        scan.join();
        assertEquals("the worker leaves the list to the UI thread", before, grid.paths.size());
        ShadowLooper.idleMainLooper();
        // Draining the main looper runs the posted append, adding exactly one path.
        assertEquals(before + 1, grid.paths.size());

        // After the fragment is removed, running the task on the test thread must complete without
        // throwing.
        grid.getParentFragmentManager().beginTransaction().remove(grid).commitNow();
        new VideoScanTask(grid).run();
    }

    @Test
    public void rankingsAndOneRankingsDetail() throws Exception {
        RankingFragment rankings = host(new RankingFragment());
        waitFor(() -> rankings.rankingItems != null && !rankings.rankingItems.isEmpty());
        // The first ranking group is reused below to open its detail screen.
        TagGroup group = (TagGroup) rankings.rankingItems.get(0);
        assertFalse(group.tags.isEmpty());
        // A 200 reply without 数据 is shown as a failed load.
        new RankingResultHandler(new RankingLoader(rankings), "{\"状态码\":200}").run();
        assertEquals(View.VISIBLE, rankings.emptyView.getVisibility());
        assertFalse(rankings.loading);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingInfoActivity.class)
                .putExtra("标题名称", group.title);
        // The 标题名称 extra names the ranking; the detail's first fragment must start with the
        // group's first wallpaper.
        RankingInfoActivity detail = Robolectric.buildActivity(RankingInfoActivity.class, intent).setup().get();
        WorkListFragment list = (WorkListFragment) detail.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> list.items != null && !list.items.isEmpty());
        assertEquals(((WallpaperItem) group.tags.get(0)).id, ((WallpaperItem) list.items.get(0)).id);
    }

    @Test
    public void rankingsDetailKeepsOneListWhenRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingInfoActivity.class).putExtra("标题名称", "热门");
        // recreate() destroys and rebuilds the activity. Exactly one fragment afterwards means the
        // restored one was kept rather than a second added, and the fragment field must point to
        // an attached one.
        RankingInfoActivity detail = Robolectric.buildActivity(RankingInfoActivity.class, intent).setup().recreate().get();
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
        assertTrue(detail.fragment.isAdded());
    }
}
