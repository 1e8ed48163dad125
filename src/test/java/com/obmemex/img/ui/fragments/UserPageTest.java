/*
 * Drives a user's page in MainActivity under Robolectric against the local API server, checking
 * the profile fields, the three tab labels with their counts and each tab's list, and what happens
 * when replies arrive late or fail. Each test reaches home first and then asks the
 * NavigationFragment to open a UserFragment for a username, so home must be set before start runs.
 * Tests that need held network work take a TestScheduler from TestSupport.holdRequests and call
 * triggerActions at chosen points, between closing the page, stopping the API and idling the main
 * looper.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.bumptech.glide.request.Request;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.ui.activitys.MainActivity;
import io.reactivex.schedulers.TestScheduler;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's page against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

  /**
   * Set by each test, directly or through open, and read by start and by every Lists lookup that
   * follows.
   */
  private MainActivity home;

  private UserFragment open(String username) {
    home = Lists.home();
    UserFragment page = start(username);
    // Three tabs appear only after the profile is applied, so callers can read labels and lists at
    // once; an unknown user never reaches this state, which is why that test calls start instead.
    TestSupport.await(() -> page.mUserTabs.getTabCount() == 3);
    return page;
  }

  /** Opens this user's page from home. */
  private UserFragment start(String username) {
    Lists.await(home, NavigationFragment.class).startFragment(
        new com.obmemex.common.app.Request(UserFragment.class).putExtra(UserFragment.EXTRA_USER_NAME_KEY, username));
    return Lists.await(home, UserFragment.class);
  }

  @Test
  public void anUnknownUserStopsTheSpinner() {
    home = Lists.home();
    UserFragment page = start("nobody_here");
    // nobody_here is not in the dataset, so users/nobody_here gets a 404; the page must still hide
    // its progress view and add no tabs.
    TestSupport.await(() -> page.mUserProgress.getVisibility() == View.GONE);
    assertEquals(0, page.mUserTabs.getTabCount());
  }

  @Test
  public void aProfileThatArrivesAfterThePageClosedIsDropped() {
    home = Lists.home();
    TestScheduler requests = TestSupport.holdRequests();
    start("mira_holt");
    requests.triggerActions(); // the profile waits on the main looper
    // The page closes before runReplies, so the profile is delivered to a fragment that is gone;
    // the test has no assertion and passes if nothing throws.
    Lists.back(home);
    TestSupport.runReplies();
  }

  @Test
  public void aFailedReplyThatArrivesAfterThePageClosedIsDropped() {
    open("mira_holt");
    UserCollectionFragment collections = Lists.await(home, UserCollectionFragment.class);
    // Waiting for both rows makes the later onRefresh a reload rather than the first load, and
    // stopping the API then makes that reload fail.
    Lists.awaitRows(collections.mRecyclerView, 2);
    TestSupport.stopApi();
    TestScheduler requests = TestSupport.holdRequests();
    collections.onRefresh();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    requests.triggerActions(); // it fails; the reply waits on the main looper
    // As above, the failure is delivered only after the page is closed.
    Lists.back(home);
    TestSupport.runReplies();
  }

  @Test
  public void aFailedLoadMoreKeepsEachTabsList() {
    open("mira_holt");
    UserPhotoFragment photos = Lists.await(home, UserPhotoFragment.class);
    UserLikesFragment likes = Lists.await(home, UserLikesFragment.class);
    UserCollectionFragment collections = Lists.await(home, UserCollectionFragment.class);
    Lists.awaitRows(photos.mRecyclerView, 12);
    Lists.awaitRows(likes.mRecyclerView, 3);
    Lists.awaitRows(collections.mRecyclerView, 2);
    View[] shown = {photos.mSwipeRefreshLayout, likes.mSwipeRefreshLayout, collections.mSwipeRefreshLayout};
    RecyclerView[] lists = {photos.mRecyclerView, likes.mRecyclerView, collections.mRecyclerView};

    TestScheduler requests = TestSupport.holdRequests();
    photos.onRefresh();
    likes.onRefresh();
    collections.onRefresh();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    requests.triggerActions(); // page 1 again; at the end of it the footers ask page 2, which fails
    // Each footer sits right after the last row, so its position equals the row count: 12 for
    // photos, 3 for likes, 2 for collections.
    int[] rows = {12, 3, 2};
    for (int i = 0; i < lists.length; i++) {
      // Copied into locals because the lambda can capture only effectively final variables, not i.
      RecyclerView list = lists[i];
      int position = rows[i];
      TestSupport.await(() -> Lists.footerShows(list, position, R.id.load_more_loading_view));
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // Stopped between the two triggers: page 1 already succeeded, so only the page-2 requests
    // fail.
    TestSupport.stopApi();
    requests.triggerActions();
    for (int i = 0; i < lists.length; i++) {
      RecyclerView list = lists[i];
      int position = rows[i];
      TestSupport.await(() -> Lists.footerShows(list, position, R.id.load_more_load_fail_view));
      // A failed load-more must leave each tab's refresh layout, and so its list, visible.
      assertEquals(View.VISIBLE, shown[i].getVisibility());
    }
  }

  /**
   * getTabAt gives null past the last tab, so i must be below the tab count.
   */
  private static String tab(UserFragment page, int i) {
    return page.mUserTabs.getTabAt(i).getText().toString();
  }

  @Test
  public void showsTheProfileThenTabsWithCountsAndTheirLists() {
    UserFragment page = open("mira_holt");
    assertEquals("Mira", page.mUserName.getText().toString());
    assertEquals("Lisbon, Portugal", page.mUserLocation.getText().toString());
    // Built from the running server's base URL, so the expectation does not depend on the port it
    // picked.
    assertEquals("Website: " + TestSupport.startApi().baseUrl() + "view/@mira_holt", page.mUserUrl.getText().toString());
    assertEquals("Walks early, shoots light on water.", page.mUserBio.getText().toString());
    // Glide keeps its Request as the ImageView's tag; waiting for isComplete ensures the avatar
    // load finished, not just started.
    TestSupport.await(() -> page.mUserAvatar.getTag() instanceof Request && ((Request) page.mUserAvatar.getTag()).isComplete());
    assertEquals("12 Photos", tab(page, 0));
    assertEquals("3 Likes", tab(page, 1));
    assertEquals("2 Collections", tab(page, 2));

    RecyclerView photos = Lists.await(home, UserPhotoFragment.class).mRecyclerView;
    Lists.awaitRows(photos, 12);
    Lists.scrollToEnd(photos); // page 2 is empty: the list stays
    Lists.awaitRows(photos, 12);
    page.mUserTabs.getTabAt(1).select();
    Lists.awaitRows(Lists.await(home, UserLikesFragment.class).mRecyclerView, 3);
    page.mUserTabs.getTabAt(2).select();
    Lists.awaitRows(Lists.await(home, UserCollectionFragment.class).mRecyclerView, 2);
  }

  @Test
  public void aUserWithOneCollectionShowsAndListsIt() {
    UserFragment page = open("jun_arden");
    // Labels are not singularised, so one collection reads "1 Collections".
    assertEquals("1 Collections", tab(page, 2));
    page.mUserTabs.getTabAt(2).select();
    Lists.awaitRows(Lists.await(home, UserCollectionFragment.class).mRecyclerView, 1);
  }

  @Test
  public void aUserWithoutPhotosShowsLikesFirst() {
    UserFragment page = open("lea_novak");
    // With no photos, Likes takes tab 0 and the empty Photos tab moves to tab 1.
    assertEquals("4 Likes", tab(page, 0));
    assertEquals("0 Photos", tab(page, 1));
  }
}
