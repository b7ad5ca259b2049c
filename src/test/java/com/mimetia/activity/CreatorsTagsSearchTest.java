/*
 * Covers creator and tag pages, follows, search and its history, favorites, viewing history and
 * the creator centre, each test against a fresh server. Screens are built with Robolectric;
 * fragments are attached through FeedHelper.host, accounts are signed in with FeedHelper.signIn,
 * and checks on loaded lists wait through FeedHelper.waitFor. hasId matches ids across
 * WallpaperItem, FavoriteRecord and UserRecord, so one helper can check any of the lists. Some
 * tests also read the server's state to confirm what the app sent.
 */
package com.mimetia.activity;

import static app.feed.FeedHelper.host;
import static app.feed.FeedHelper.signIn;
import static app.feed.FeedHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.mimetia.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.adapter.FollowAdapter;
import app.adapter.FollowListAdapter;
import app.feed.FavoritesFragment;
import app.feed.FollowFragment;
import app.feed.FollowListFragment;
import app.feed.FollowedTagsFragment;
import app.feed.TagSearchFragment;
import app.feed.UserSearchFragment;
import app.feed.WallpaperFragment;
import app.model.FavoriteRecord;
import app.model.FollowItem;
import app.model.UserRecord;
import app.model.WallpaperItem;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Issue 10: creator and tag pages, follows, search, favorites, history, creator centre. */
@RunWith(RobolectricTestRunner.class)
public class CreatorsTagsSearchTest {
    private StubServer server;
    /**
     * The application instance, used to build intents and to check activities started from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Items of other types are ignored, so a list holding none of the three record types never
     * matches.
     */
    private static boolean hasId(List<?> items, String id) {
        for (Object o : items) {
            if (o instanceof WallpaperItem && ((WallpaperItem) o).id.equals(id)) return true;
            if (o instanceof FavoriteRecord && ((FavoriteRecord) o).id.equals(id)) return true;
            if (o instanceof UserRecord && ((UserRecord) o).id.equals(id)) return true;
        }
        return false;
    }

    /**
     * Returns only once the follower text is non-empty, that is after the creator's details have
     * loaded.
     */
    private CreatorInfoActivity creatorPage(String id) throws Exception {
        Intent intent = new Intent(context, CreatorInfoActivity.class).putExtra("作者id", id);
        CreatorInfoActivity page = Robolectric.buildActivity(CreatorInfoActivity.class, intent).setup().get();
        waitFor(() -> page.followers_text.getText().length() > 0);
        return page;
    }

    @Test
    public void creatorPageShowsCountsAndHotWallpapers() throws Exception {
        CreatorInfoActivity page = creatorPage("201");
        assertEquals("星河映像", page.name_text.getText().toString());
        // The actual text is the assertion message, so a mismatch prints what was shown.
        assertTrue(page.followers_text.getText().toString(), page.followers_text.getText().toString().startsWith("0粉丝 4作品 "));
        WallpaperFragment hot = page.hottest_fragment;
        waitFor(() -> hot.items.size() == 4);
        assertEquals(4, hot.items.size());
        // Every hot wallpaper must belong to the creator whose page this is.
        for (Object o : hot.items) assertEquals("201", ((WallpaperItem) o).creatorId);
    }

    @Test
    public void followCreatorThenFollowListAndFollowedFeed() throws Exception {
        // Followed as a guest, the tap opens LoginOrSignActivity, which is recorded on the
        // application rather than on the page.
        creatorPage("201").follow_button.performClick();
        assertEquals(LoginOrSignActivity.class.getName(),
                shadowOf((android.app.Application) context).getNextStartedActivity().getComponent().getClassName());

        signIn("13800000003", "user1234");
        CreatorInfoActivity page = creatorPage("201");
        page.follow_button.performClick();
        // The page's follow_or_not flag turns true once the follow reply is applied.
        waitFor(() -> page.follow_or_not);
        assertEquals("已关注", page.follow_button.getText().toString());
        // The follower count on the page rises from 0 to 1.
        assertTrue(page.followers_text.getText().toString().startsWith("1粉丝 "));

        FollowListActivity lists = Robolectric.buildActivity(FollowListActivity.class).setup().get();
        // The first fragment in the manager is taken to be the followed-creators list.
        FollowListFragment creators = (FollowListFragment) ((Fragment) lists.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> hasId(creators.followItems, "201"));
        assertTrue(hasId(creators.followItems, "201"));

        FollowFragment feed = host(new FollowFragment());
        waitFor(() -> !feed.items.isEmpty() && !feed.loading);
        boolean found = false;
        // |= keeps found true once any item is creator 201 followed as 作者.
        for (Object o : feed.items) found |= "201".equals(((FollowItem) o).creatorId) && "作者".equals(((FollowItem) o).followType);
        assertTrue(found);
    }

    @Test
    public void followReplyMarksTheTappedCreatorAfterItsRowIsReused() throws Exception {
        signIn("13800000003", "user1234");
        UserSearchFragment search = new UserSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("搜索内容", "星");
        search.setArguments(arguments);
        host(search);
        waitFor(() -> hasId(search.items, "201"));
        // In user search the rows hold FavoriteRecord, whose starred field carries the follow
        // state.
        FavoriteRecord tapped = (FavoriteRecord) search.items.get(0);
        FavoriteRecord other = new FavoriteRecord();
        other.id = "202";
        other.starred = false;
        // Adds a second, unfollowed record at position 1 so the row can be rebound to it.
        search.items.add(other);
        FollowListAdapter.FollowViewHolder row =
                (FollowListAdapter.FollowViewHolder) search.recyclerView.findViewHolderForAdapterPosition(0);
        row.followButton.performClick();
        // The row is rebound to another creator before the reply comes back.
        search.adapter.bindViewHolder(row, 1);
        // The reply must update the record that was tapped, not the one the row shows now.
        waitFor(() -> tapped.starred);
        assertTrue(tapped.starred);
        assertFalse(other.starred);
        // The reused row shows 关注 because it is now bound to the unfollowed record at position 1.
        assertEquals("关注", row.followButton.getText().toString());

        // The same for a tag row.
        arguments.putString("搜索内容", "城");
        TagSearchFragment tagSearch = new TagSearchFragment();
        tagSearch.setArguments(arguments);
        host(tagSearch);
        waitFor(() -> hasId(tagSearch.items, "303"));
        // Tag rows hold UserRecord, with isVip as the follow state.
        UserRecord tappedTag = (UserRecord) tagSearch.items.get(0);
        UserRecord otherTag = new UserRecord();
        otherTag.id = "302";
        otherTag.isVip = false;
        tagSearch.items.add(otherTag);
        FollowAdapter.FollowViewHolder tagRow =
                (FollowAdapter.FollowViewHolder) tagSearch.recyclerView.findViewHolderForAdapterPosition(0);
        tagRow.followButton.performClick();
        tagSearch.adapter.bindViewHolder(tagRow, 1);
        waitFor(() -> tappedTag.isVip);
        assertTrue(tappedTag.isVip);
        assertFalse(otherTag.isVip);
        assertEquals("关注", tagRow.followButton.getText().toString());
    }

    @Test
    public void tagPageAndFollowShowsInFollowedTags() throws Exception {
        signIn("13800000003", "user1234");
        Intent intent = new Intent(context, TagInfoActivity.class).putExtra("标签id", "301");
        TagInfoActivity page = Robolectric.buildActivity(TagInfoActivity.class, intent).setup().get();
        waitFor(() -> page.titleText.getText().length() > 0);
        assertEquals("风景", page.titleText.getText().toString());
        page.followButton.performClick();
        waitFor(() -> page.followed);
        assertTrue(page.followed);

        FollowedTagsFragment tags = host(new FollowedTagsFragment());
        waitFor(() -> hasId(tags.items, "301"));
        // Every followed tag must carry isVip true; 304 is expected alongside the newly followed
        // 301.
        for (UserRecord r : tags.items) assertTrue(r.isVip);
        assertTrue(hasId(tags.items, "301") && hasId(tags.items, "304"));
    }

    @Test
    public void searchFindsWallpapersCreatorsTagsAndKeepsTwelveTerms() throws Exception {
        // windowFocusChanged(true) delivers window focus after setup, as a real launch would.
        SearchInputActivity input = Robolectric.buildActivity(SearchInputActivity.class).setup().windowFocusChanged(true).get();
        input.searchInput.setText("星");
        input.searchButton.performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals("星", next.getStringExtra("搜索内容"));
        SearchInputActivity again = Robolectric.buildActivity(SearchInputActivity.class).setup().windowFocusChanged(true).get();
        // A new screen reads back the saved term, newest first.
        assertEquals("星", again.history.get(0));
        // Thirteen terms are saved, one more than the limit, so the oldest drops out and both the
        // list and its views hold 12.
        for (int i = 0; i < 13; i++) {
            again.saveHistory("词" + i);
            again.loadHistory();
        }
        assertEquals(12, again.history.size());
        assertEquals(12, again.historyContainer.getChildCount());

        // Reuses the started intent so the search screen receives the same 搜索内容 extra.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        waitFor(() -> hasId(search.wallpaperFragment.items, "1000001001"));
        assertEquals(1, search.wallpaperFragment.items.size());
        // Paging to each tab makes its fragment load; the author tab is at 1 and the channel tab
        // at 2.
        search.viewPager.setCurrentItem(1);
        waitFor(() -> hasId(search.authorFragment.items, "201"));
        assertTrue(hasId(search.authorFragment.items, "201"));
        search.viewPager.setCurrentItem(2);
        waitFor(() -> hasId(search.channelFragment.items, "304"));
        assertTrue(hasId(search.channelFragment.items, "304"));
    }

    @Test
    public void searchAndHistoryKeepTheirShownFragmentsWhenRecreated() {
        Intent intent = new Intent(context, SearchActivity.class).putExtra("搜索内容", "星");
        // recreate destroys the activity and builds a new one; all three search fragments must be
        // added again afterwards.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().recreate().get();
        assertTrue(search.wallpaperFragment.isAdded() && search.authorFragment.isAdded() && search.channelFragment.isAdded());
        SeeLogActivity log = Robolectric.buildActivity(SeeLogActivity.class).setup().recreate().get();
        // After recreation the history screen must hold exactly one fragment, the logFragment.
        assertEquals(1, log.getSupportFragmentManager().getFragments().size());
        assertTrue(log.logFragment.isAdded());
    }

    @Test
    public void favoritesTabAsksGuestToSignInAndListsFavorites() throws Exception {
        FavoritesFragment guest = host(new FavoritesFragment());
        // A guest gets the error view instead of a list.
        waitFor(() -> guest.errorView.getVisibility() == View.VISIBLE);
        assertEquals("请登录后重试", guest.errorText.getText().toString());

        signIn("13800000003", "user1234");
        FavoritesFragment favorites = host(new FavoritesFragment());
        waitFor(() -> !favorites.items.isEmpty());
        assertTrue(hasId(favorites.items, "1000001002"));
    }

    @Test
    public void openingAWallpaperAddsItToTheHistory() throws Exception {
        signIn("13800000003", "user1234");
        Intent intent = new Intent(context, GardeLiaInfoActivity.class).putExtra("壁纸id", "1000001003");
        // The activity is discarded; only the history record it sends to the server matters.
        Robolectric.buildActivity(GardeLiaInfoActivity.class, intent).setup();
        // The viewed id shows up in the server's users state once the history entry is recorded.
        waitFor(() -> server.state("users").toString().contains("1000001003"));

        SeeLogActivity log = Robolectric.buildActivity(SeeLogActivity.class).setup().get();
        WallpaperFragment list = (WallpaperFragment) log.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> hasId(list.items, "1000001003"));
        assertTrue(hasId(list.items, "1000001003"));
    }

    @Test
    public void creatorCentreListsOwnWallpapersAndTipStaysClosed() throws Exception {
        signIn("13800000002", "creator123");
        CreatorCenterActivity centre = Robolectric.buildActivity(CreatorCenterActivity.class).setup().get();
        waitFor(() -> !centre.items.isEmpty());
        // The signed-in creator's centre lists exactly 5 wallpapers.
        assertEquals(5, centre.items.size());
        centre.close_tip_button.performClick();
        CreatorCenterActivity reopened = Robolectric.buildActivity(CreatorCenterActivity.class).setup().get();
        // A new centre screen keeps the tip hidden, so closing it was stored beyond the first
        // screen.
        assertEquals(View.GONE, reopened.tip_layout.getVisibility());
    }
}
