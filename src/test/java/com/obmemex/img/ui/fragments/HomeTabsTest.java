/*
 * Exercises the four home tabs against the local API server that TestSupport starts: first pages
 * of 30 rows, load-more through the list footer, pull-to-refresh, the sort menu and the "refresh"
 * local broadcast, and item taps that open detail pages. Failures are produced in two ways:
 * pointing the app at a free port with nothing listening, or stopping the server. Recovery comes
 * from starting ApiServer on that same port through serveOn. Two tests hold requests on
 * TestSupport's TestScheduler and deliver the replies only after the screens are gone.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.adapter.BaseViewHolder;
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.ui.activitys.MainActivity;
import com.obmemex.stub.api.ApiServer;
import io.reactivex.schedulers.TestScheduler;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The four home tabs: collections, new, featured and random. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

  @Test
  public void collectionsTabShowsFeaturedCardsSortsAndOpensACollection() {
    MainActivity activity = Lists.home();
    CollectionFragment tab = Lists.await(activity, CollectionFragment.class);
    RecyclerView list = tab.mRecyclerView;
    Lists.awaitRows(list, 30);
    // Only the start of the order is checked; the featured collections lead the default list.
    assertTrue(titles(list).startsWith("[Harbour Lights, Quiet Mornings, Paper & Stone, Contact Sheet"));
    View card = Lists.holder(list, 0).itemView;
    assertEquals("Harbour Lights", text(card, R.id.title_txt));
    // The card shows the collection's photo count followed by "Photos".
    assertEquals("10 Photos", text(card, R.id.count_txt));

    // the footer asks for page 2, which is appended without repeating rows
    Lists.scrollToEnd(list);
    Lists.awaitRows(list, 33);
    // 33 is the 30 rows of page 1 plus 3 on page 2; the distinct-id count equalling the row count
    // proves page 2 repeated nothing.
    assertEquals(33, Lists.<Collection>rows(list).stream().map(c -> c.id).distinct().count());

    // after that load-more the sort menu starts from page 1 again; collections without photos stay out
    shadowOf(activity).clickMenuItem(R.id.sort_curated);
    // The sort reloads asynchronously, hence the await; only two curated collections have photos.
    TestSupport.await(() -> titles(list).equals("[Harbour Lights, Green Rooms]"));
    shadowOf(activity).clickMenuItem(R.id.sort_all);
    TestSupport.await(() -> titles(list).startsWith("[Harbour Lights, Quiet Mornings, Paper & Stone, Green Rooms, Salt Roads, Contact"));

    Collection first = Lists.<Collection>rows(list).get(0);
    Lists.tap(list, 0);
    CollectionDetailsFragment page = Lists.await(activity, CollectionDetailsFragment.class);
    // assertSame: the detail page must receive the tapped row object itself as its extra.
    assertSame(first, page.getRequest().getExtra(CollectionDetailsFragment.EXTRA_KEY));
  }

  @Test
  public void allCollectionsPageOnPastAFullPageWithAnEmptyCollection() {
    MainActivity activity = Lists.home();
    RecyclerView list = Lists.await(activity, CollectionFragment.class).mRecyclerView;
    Lists.awaitRows(list, 30);
    shadowOf(activity).clickMenuItem(R.id.sort_all);
    // 29 rather than 30 because the list drops the one empty collection on page 1.
    Lists.awaitRows(list, 29); // page 1 holds the empty Empty Drafts
    Lists.scrollToEnd(list);
    // Load-more must still ask for page 2 even though page 1 showed fewer than 30 rows: 29 + 6 =
    // 35.
    Lists.awaitRows(list, 35);
    assertEquals(35, Lists.<Collection>rows(list).stream().map(c -> c.id).distinct().count());
  }

  @Test
  public void newTabPagesRefreshesSortsAndOpensAPhoto() {
    MainActivity activity = Lists.home();
    // Index 1 is the New tab, following the order of Lists.TABS.
    Lists.await(activity, NavigationFragment.class).onMenuItemSelect(0, 1, true);
    NewFragment tab = Lists.await(activity, NewFragment.class);
    RecyclerView list = tab.mRecyclerView;
    Lists.awaitRows(list, 30);
    // The default order is latest, so p40 comes first.
    assertEquals("p40", id(list, 0));
    assertTrue(Lists.holder(list, 0).getView(R.id.item_image).isShown());

    Lists.scrollToEnd(list);
    // 30 + 10: the second page brings the last 10 photos.
    Lists.awaitRows(list, 40);
    assertEquals(40, Lists.<Photos>rows(list).stream().map(p -> p.id).distinct().count());

    list.scrollToPosition(0); // a pull starts at the top of the list
    Lists.pull(tab.mSwipeRefreshLayout, tab);
    // After the refresh only page 1 remains, so the 10 load-more rows are gone.
    assertEquals(30, Lists.rows(list).size());

    shadowOf(activity).clickMenuItem(R.id.sort_oldest);
    // Oldest puts p01 first, and popular then puts p28 first; each reload is awaited because it is
    // asynchronous.
    TestSupport.await(() -> "p01".equals(id(list, 0)));
    shadowOf(activity).clickMenuItem(R.id.sort_popular);
    TestSupport.await(() -> "p28".equals(id(list, 0)));

    Photos first = Lists.<Photos>rows(list).get(0);
    Lists.tap(list, 0);
    PhotoFragment page = Lists.await(activity, PhotoFragment.class);
    assertSame(first, page.getRequest().getExtra(PhotoFragment.EXTRA_KEY));
  }

  @Test
  public void featuredTabRefreshAfterALoadMoreReloadsPageOne() {
    MainActivity activity = Lists.home();
    Lists.await(activity, NavigationFragment.class).onMenuItemSelect(0, 2, true);
    FeaturedFragment tab = Lists.await(activity, FeaturedFragment.class);
    RecyclerView list = tab.mRecyclerView;
    Lists.awaitRows(list, 30); // page 1 of the 32 curated photos

    Lists.scrollToEnd(list);
    // Page 2 brings the last 2 of the 32 curated photos.
    Lists.awaitRows(list, 32);
    list.scrollToPosition(0); // a pull starts at the top of the list
    Lists.pull(tab.mSwipeRefreshLayout, tab);
    assertEquals(30, Lists.rows(list).size());
    // The refresh after a load-more must leave the state view hidden, with no error or empty state
    // shown.
    assertEquals(View.GONE, tab.mStateView.getVisibility());
  }

  @Test
  public void randomTabShowsARandomBatchAndLoadMoreAddsAnother() {
    MainActivity activity = Lists.home();
    Lists.await(activity, NavigationFragment.class).onMenuItemSelect(0, 3, true);
    RandomFragment tab = Lists.await(activity, RandomFragment.class);
    Lists.awaitRows(tab.mRecyclerView, 30);
    Lists.scrollToEnd(tab.mRecyclerView);
    // The random tab appends another batch of 30 on each load-more: 30 + 30 = 60.
    Lists.awaitRows(tab.mRecyclerView, 60);
  }

  @Test
  public void aFailedLoadShowsTheErrorAndRetryReloads() throws Exception {
    int port;
    // Binding port 0 picks a free loopback port; closing the socket at once leaves that port with
    // nothing listening, so every request to it fails.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    // Set before the activity is built so the app uses this port; Lists.home is not called because
    // it would start the server.
    System.setProperty("pixels.api", "http://127.0.0.1:" + port + "/");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    CollectionFragment tab = Lists.await(activity, CollectionFragment.class);
    TestSupport.await(() -> tab.mStateView.getVisibility() == View.VISIBLE);
    // The error title has to name the port, tying the shown failure to the refused connection.
    assertTrue(tab.mStateTitle.getText().toString().contains(String.valueOf(port)));

    serveOn(port); // the API comes up: retry loads the list
    // The retry button reloads page 1 from the server now listening on the same port.
    tab.mRetryBtn.performClick();
    Lists.awaitRows(tab.mRecyclerView, 30);
    assertEquals(View.GONE, tab.mStateView.getVisibility());
  }

  @Test
  public void aFailedLoadMoreShowsTheFailedFooterAndATapOnItAsksThatPageAgain() {
    MainActivity activity = Lists.home();
    // Keeps the running server's port, so serveOn can bring the API back there after stopApi.
    int port = URI.create(System.getProperty("pixels.api")).getPort();
    NavigationFragment navigation = Lists.await(activity, NavigationFragment.class);
    View[] tabs = tabs(activity, navigation);
    // Stopping only after every first page has loaded makes just the next-page requests fail.
    TestSupport.stopApi(); // the next page of each tab fails
    for (int i = 0; i < tabs.length; i++) {
      navigation.onMenuItemSelect(0, i, true);
      RecyclerView list = tabs[i].findViewById(R.id.recycler_view);
      // Without an item animator the footer holder is rebound in place rather than swapped out, so
      // footer(list) finds the holder that shows the fail view.
      list.setItemAnimator(null); // the footer is rebound in place
      Lists.scrollToEnd(list);
      TestSupport.await(() -> footer(list) != null && footer(list).getView(R.id.load_more_load_fail_view).isShown());
    }

    serveOn(port); // the API is back: a tap on the footer asks the failed page, not the one after it
    // The expected row count per tab after only the failed page is loaded: 30 + 3 collections, 30
    // + 10 new, 30 + 2 featured and 30 + 30 random.
    int[] all = {33, 40, 32, 60};
    for (int i = 0; i < tabs.length; i++) {
      navigation.onMenuItemSelect(0, i, true);
      RecyclerView list = tabs[i].findViewById(R.id.recycler_view);
      // Tapping the failed footer itself is what starts the retry.
      footer(list).itemView.performClick();
      Lists.awaitRows(list, all[i]);
    }
  }

  @Test
  public void failedRepliesThatArriveAfterTheAppClosedAreDropped() {
    TestSupport.startApi();
    // The controller is kept, unlike with Lists.home, so the test can drive the activity through
    // destroy.
    ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
    // Opening every tab first makes each of them a live fragment that can be refreshed below.
    tabs(home.get(), Lists.await(home.get(), NavigationFragment.class));
    TestSupport.stopApi();
    TestScheduler requests = TestSupport.holdRequests();
    for (Class<Fragment> type : Lists.TABS) {
      ((SwipeRefreshLayout.OnRefreshListener) Lists.await(home.get(), type)).onRefresh();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the refreshes send their requests
    requests.triggerActions(); // the four refreshes fail; their replies wait on the main looper
    // The activity is destroyed before runReplies delivers the four error replies; the test passes
    // when that late delivery throws nothing.
    home.pause().stop().destroy();
    TestSupport.runReplies();
  }

  @Test
  public void aSortBroadcastWithoutAFlagLoadsTheDefaultOrderAndLaterSortsStillWork() {
    MainActivity activity = Lists.home();
    View[] tabs = tabs(activity, Lists.await(activity, NavigationFragment.class));
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
    // Broadcasts with an index but no flag: tab 0 loads all collections, tab 1 the latest order,
    // and tab 2 reloads.
    for (int i = 0; i < 3; i++) {
      broadcasts.sendBroadcast(new Intent("refresh").putExtra("index", i));
    }
    RecyclerView collections = tabs[0].findViewById(R.id.recycler_view);
    // The all-collections page 1 again gives 29 rows, because the empty collection is dropped.
    Lists.awaitRows(collections, 29); // all collections, without the empty Empty Drafts
    TestSupport.await(() -> "p40".equals(id(tabs[1].findViewById(R.id.recycler_view), 0))); // latest
    assertEquals(View.GONE, tabs[2].findViewById(R.id.state_view).getVisibility());

    String[] flags = {"curated", "oldest", "popular"};
    for (int i = 0; i < 3; i++) {
      // Each flag matches its tab: curated for collections, oldest for New and popular for
      // Featured; only the first two results are asserted.
      broadcasts.sendBroadcast(new Intent("refresh").putExtra("index", i).putExtra("flag", flags[i]));
    }
    TestSupport.await(() -> titles(collections).equals("[Harbour Lights, Green Rooms]"));
    TestSupport.await(() -> "p01".equals(id(tabs[1].findViewById(R.id.recycler_view), 0)));
  }

  /** Opens the four tabs in turn and waits for the first page of each; returns their views. */
  private static View[] tabs(MainActivity activity, NavigationFragment navigation) {
    // Each tab is found through its class in Lists.TABS and awaited until its first 30 rows
    // arrive; the returned views let callers find each list by id after switching tabs.
    View[] tabs = new View[Lists.TABS.length];
    for (int i = 0; i < Lists.TABS.length; i++) {
      navigation.onMenuItemSelect(0, i, true);
      tabs[i] = Lists.await(activity, Lists.TABS[i]).getView();
      Lists.awaitRows((RecyclerView) tabs[i].findViewById(R.id.recycler_view), 30);
    }
    return tabs;
  }

  /** Starts the API stand-in on this port, in the background, and waits until it answers. */
  private static void serveOn(int port) {
    // ApiServer.main blocks, so it runs on its own thread; the daemon flag keeps that thread from
    // holding the JVM open.
    Thread api = new Thread(() -> {
      try {
        ApiServer.main(new String[] {String.valueOf(port)});
      } catch (InterruptedException ignored) {
      }
    });
    api.setDaemon(true);
    api.start();
    // Polls with a plain socket connect until the port accepts, so the retry that follows does not
    // race the server start.
    TestSupport.await(() -> {
      try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  private static BaseViewHolder footer(RecyclerView list) {
    // Position 30 follows a 30-row page; in the failed-load-more test every tab stopped after
    // exactly one page, so its footer sits there.
    return (BaseViewHolder) list.findViewHolderForAdapterPosition(30);
  }

  private static String titles(RecyclerView list) {
    // Gives the titles in list form, for example "[Harbour Lights, Green Rooms]", so whole orders
    // can be compared as one string.
    return Lists.<Collection>rows(list).stream().map(c -> c.title).collect(Collectors.toList()).toString();
  }

  private static String id(RecyclerView list, int position) {
    List<Photos> rows = Lists.rows(list);
    // Returns null instead of throwing while the list is shorter than position, so it can be
    // polled inside await.
    return rows.size() > position ? rows.get(position).id : null;
  }

  private static String text(View card, int id) {
    return ((TextView) card.findViewById(id)).getText().toString();
  }
}
