/*
 * Tests the collection details page and the search page against the test API server. Lists helpers
 * await fragments, rows and footers, and TestSupport.holdRequests lets a test decide when requests
 * run. stopApi makes the next requests fail. Several tests find a search tab fragment by its
 * "query" argument, so that a fragment from another search is not picked up. The failure tests
 * check that a failed load-more shows its footer and keeps the rows, and that replies to a closed
 * search are dropped without error.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.ui.activitys.MainActivity;
import io.reactivex.schedulers.TestScheduler;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection page and the search page. */
@RunWith(RobolectricTestRunner.class)
public class CollectionPageAndSearchTest {

  @Test
  public void collectionPageShowsItsDetailsAndPhotosAndATagOpensSearch() {
    MainActivity activity = Lists.home();
    RecyclerView collections = Lists.await(activity, CollectionFragment.class).mRecyclerView;
    // The collections list holds 30 rows on its first page.
    Lists.awaitRows(collections, 30);
    // a zone offset with a plus sign must parse as well as the stand-in's -04:00
    Lists.<Collection>rows(collections).get(0).published_at = "2017-06-12T20:15:00+02:00";
    Lists.tap(collections, 0);

    CollectionDetailsFragment page = Lists.await(activity, CollectionDetailsFragment.class);
    assertEquals("Harbour Lights", page.mTitleTxt.getText().toString());
    assertEquals("Boats, piers and the hours after dark.", page.mCollectionDescription.getText().toString());
    // Only the prefix is fixed, because the date text after it depends on how the time is
    // formatted.
    assertTrue(page.mUserCollection.getText().toString().startsWith("Tomas Vell  Published at "));
    // Tags are shown in upper case, while tapping one fills the search field in lower case, as
    // "harbour".
    assertEquals("HARBOUR", tag(page, 0).getText().toString());
    assertEquals("NIGHT", tag(page, 1).getText().toString());

    // its 10 photos; the footer then asks page 2, which is empty, and paging ends
    RecyclerView photos = page.mRecyclerView;
    Lists.awaitRows(photos, 10);
    Lists.scrollToEnd(photos);
    // While the footer shows it takes position 10 in the adapter, so a count of exactly 10 means
    // it was removed after the empty page 2.
    TestSupport.await(() -> photos.getAdapter().getItemCount() == 10);

    tag(page, 0).performClick();
    SearchFragment search = Lists.await(activity, SearchFragment.class);
    assertEquals("harbour", search.mSearchEditText.getText().toString());
  }

  @Test
  public void searchFillsThePhotoCollectionAndUserTabsAndOpensAUser() {
    MainActivity activity = Lists.home();
    Lists.await(activity, NavigationFragment.class);
    shadowOf(activity).clickMenuItem(R.id.action_search);
    SearchFragment search = Lists.await(activity, SearchFragment.class);
    EditText field = search.mSearchEditText;
    // The clear item exists only once the toolbar menu is inflated, so the test waits for it
    // first.
    TestSupport.await(() -> search.mToolbar.getMenu().findItem(R.id.action_clear_text) != null);
    MenuItem clear = search.mToolbar.getMenu().findItem(R.id.action_clear_text);
    assertFalse(clear.isVisible());

    // an empty query leaves the three tabs as they are
    field.setText("  ");
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    TestSupport.await(() -> true);
    // A query of blank spaces is not searched, so the three tab fragments stay as they were, with
    // none added.
    assertEquals(3, search.getChildFragmentManager().getFragments().size());

    field.setText("mira");
    assertTrue(clear.isVisible());
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The predicate picks the tab fragments built for "mira", which return 12 photos, 2
    // collections and 1 user.
    Lists.awaitRows(Lists.await(activity, SearchPhotoFragment.class, f -> query(f)).mRecyclerView, 12);
    Lists.awaitRows(Lists.await(activity, SearchCollectionFragment.class, f -> query(f)).mRecyclerView, 2);
    RecyclerView users = Lists.await(activity, SearchUserFragment.class, f -> query(f)).mRecyclerView;
    Lists.awaitRows(users, 1);

    // Clearing empties the field and hides the clear item again.
    shadowOf(activity).clickMenuItem(R.id.action_clear_text);
    assertEquals("", field.getText().toString());
    assertFalse(search.mToolbar.getMenu().findItem(R.id.action_clear_text).isVisible());

    // Item 2 is the users tab, and false switches to it without scrolling.
    search.mViewPager.setCurrentItem(2, false);
    Lists.tap(users, 0);
    UserFragment user = Lists.await(activity, UserFragment.class);
    assertEquals("mira_holt", user.getRequest().getExtra(UserFragment.EXTRA_USER_NAME_KEY));
  }

  @Test
  public void searchedCollectionsWithoutPhotosStayOut() {
    MainActivity activity = Lists.home();
    Lists.await(activity, NavigationFragment.class);
    shadowOf(activity).clickMenuItem(R.id.action_search);
    SearchFragment search = Lists.await(activity, SearchFragment.class);
    search.mSearchEditText.setText("tomas"); // Harbour Lights and the empty Empty Drafts
    search.mSearchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    SearchCollectionFragment tab = Lists.await(activity, SearchCollectionFragment.class,
        f -> "tomas".equals(f.getArguments().getString("query")));
    // Only one row appears, although both collections match the query.
    Lists.awaitRows(tab.mRecyclerView, 1);
    assertEquals("Harbour Lights", Lists.<Collection>rows(tab.mRecyclerView).get(0).title);
  }

  @Test
  public void aFailedLoadMoreOnACollectionWaitsForATapOnTheFooter() {
    MainActivity activity = Lists.home();
    RecyclerView collections = Lists.await(activity, CollectionFragment.class).mRecyclerView;
    Lists.awaitRows(collections, 30);
    Lists.tap(collections, 0);
    CollectionDetailsFragment page = Lists.await(activity, CollectionDetailsFragment.class);
    RecyclerView photos = page.mRecyclerView;
    Lists.awaitRows(photos, 10);
    photos.setItemAnimator(null); // the footer is rebound in place

    TestScheduler requests = TestSupport.holdRequests();
    // The refresh request is held, and 300 ms of virtual time lets any delayed work posted by the
    // refresh run before the scheduler fires.
    page.onRefresh();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    requests.triggerActions(); // page 1 again; at the end of it the footer asks page 2, which fails
    TestSupport.await(() -> Lists.footerShows(photos, 10, R.id.load_more_loading_view));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // The server is stopped between the two triggers, so page 1 succeeds but the page 2 request
    // fails.
    TestSupport.stopApi();
    requests.triggerActions();
    TestSupport.await(() -> Lists.footerShows(photos, 10, R.id.load_more_load_fail_view));
    // A full second passes with no tap on the footer, and it still shows the failure, so the page
    // does not retry by itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(Lists.footerShows(photos, 10, R.id.load_more_load_fail_view)); // it does not ask again by itself
  }

  @Test
  public void aFailedLoadMoreOfASearchKeepsTheResults() {
    MainActivity activity = Lists.home();
    SearchFragment search = search(activity, "mira");
    SearchPhotoFragment photos = Lists.await(activity, SearchPhotoFragment.class, f -> query(f));
    SearchCollectionFragment collections = Lists.await(activity, SearchCollectionFragment.class, f -> query(f));
    Lists.awaitRows(photos.mRecyclerView, 12);
    Lists.awaitRows(collections.mRecyclerView, 2);

    TestScheduler requests = TestSupport.holdRequests();
    photos.onRefresh();
    collections.onRefresh();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    requests.triggerActions(); // page 1 again; at the end of it the footers ask page 2, which fails
    TestSupport.await(() -> Lists.footerShows(photos.mRecyclerView, 12, R.id.load_more_loading_view)
        && Lists.footerShows(collections.mRecyclerView, 2, R.id.load_more_loading_view));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    TestSupport.stopApi();
    requests.triggerActions();
    TestSupport.await(() -> Lists.footerShows(photos.mRecyclerView, 12, R.id.load_more_load_fail_view)
        && Lists.footerShows(collections.mRecyclerView, 2, R.id.load_more_load_fail_view));
    // After the failed page 2 both lists stay on screen, and the photo rows remain at 12.
    assertTrue(photos.mSwipeRefreshLayout.isShown());
    assertEquals(View.VISIBLE, collections.mSwipeRefreshLayout.getVisibility());
    assertEquals(12, Lists.rows(photos.mRecyclerView).size());
  }

  @Test
  public void aRefreshAfterALoadMoreOfSearchedCollectionsShowsPageOneAgain() {
    MainActivity activity = Lists.home();
    search(activity, "contact"); // the 30 contact sheets, 20 a page
    SearchCollectionFragment tab = Lists.await(activity, SearchCollectionFragment.class,
        f -> "contact".equals(f.getArguments().getString("query")));
    // The first page gives 20 rows; scrolling to the end loads the other 10 for 30. The refresh
    // must then reset the list to 20, not keep 30 or append page 1 to make 50.
    Lists.awaitRows(tab.mRecyclerView, 20);
    Lists.scrollToEnd(tab.mRecyclerView);
    Lists.awaitRows(tab.mRecyclerView, 30);
    tab.mRecyclerView.scrollToPosition(0); // a pull starts at the top of the list
    Lists.pull(tab.mSwipeRefreshLayout, tab);
    assertEquals(20, Lists.rows(tab.mRecyclerView).size());
  }

  @Test
  public void failedSearchRepliesThatArriveAfterTheSearchClosedAreDropped() {
    MainActivity activity = Lists.home();
    search(activity, "mira");
    SearchPhotoFragment photos = Lists.await(activity, SearchPhotoFragment.class, f -> query(f));
    SearchCollectionFragment collections = Lists.await(activity, SearchCollectionFragment.class, f -> query(f));
    Lists.awaitRows(collections.mRecyclerView, 2);
    // The server is stopped before the refreshes, so both requests fail.
    TestSupport.stopApi();
    TestScheduler requests = TestSupport.holdRequests();
    photos.onRefresh();
    collections.onRefresh();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    requests.triggerActions(); // both fail; their replies wait on the main looper
    Lists.back(activity);
    // The failed replies reach fragments of a search that is already closed; the test passes only
    // if delivering them throws nothing.
    TestSupport.runReplies();
  }

  /**
   * Opens search from the home menu and submits the query through the keyboard search action, as a
   * user would.
   */
  private static SearchFragment search(MainActivity activity, String query) {
    Lists.await(activity, NavigationFragment.class);
    shadowOf(activity).clickMenuItem(R.id.action_search);
    SearchFragment search = Lists.await(activity, SearchFragment.class);
    search.mSearchEditText.setText(query);
    search.mSearchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    return search;
  }

  private static boolean query(Fragment f) {
    // True only for fragments whose "query" argument is "mira".
    return "mira".equals(f.getArguments().getString("query"));
  }

  private static TextView tag(CollectionDetailsFragment page, int index) {
    // Each tag is a ViewGroup whose first child is the TextView holding its label.
    return (TextView) ((ViewGroup) page.mTagLayout.getChildAt(index)).getChildAt(0);
  }
}
