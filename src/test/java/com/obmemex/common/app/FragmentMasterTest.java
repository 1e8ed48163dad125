/*
 * Runs MainActivity under Robolectric and checks its page stack. The home NavigationFragment is
 * the only page at first. A started Page shows above it in a GuardedViewPager and gets its request
 * extras. Back goes to the top page, and finishing it returns to the page below. Finishing the
 * last page closes the activity. Page changes are written to the log, and a recreated activity
 * holds one home page. start builds a fresh activity before each test, and the main looper is
 * idled after each action so posted work has run before the checks.
 */
package com.obmemex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import com.obmemex.common.presenter.PresenterFragment;
import com.obmemex.common.view.AppDelegate;
import com.obmemex.img.TestSupport;
import com.obmemex.img.ui.activitys.MainActivity;
import com.obmemex.img.ui.fragments.NavigationFragment;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The page framework as MainActivity runs it: the home page, pages on top, Back, restarts. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMasterTest {
  /** A test page: keeps the extra it reads in onCreate and counts its Back presses. */
  public static class Page extends PresenterFragment<Box> {
    /**
     * Filled from the request in onCreate, so it is set before the page resumes.
     */
    String extra;
    int backs;

    @Override
    public void onCreate(Bundle state) {
      super.onCreate(state);
      extra = getRequest().getExtra("key");
    }

    @Override
    public void onBackPressed() {
      backs++;
      // Keeps the base Back handling; the Back test expects it to remove the page.
      super.onBackPressed();
    }

    @Override
    protected Class<Box> getDelegateClass() {
      return Box.class;
    }
  }

  public static class Box extends AppDelegate {
    @Override
    public int getRootLayoutId() {
      // A platform layout gives the page a view without a layout of its own.
      return android.R.layout.simple_list_item_1;
    }
  }

  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start() {
    TestSupport.startApi();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle();
  }

  /**
   * Runs once after all tests, while start calls startApi before each one; startApi reuses a
   * server that is already running.
   */
  @AfterClass
  public static void stopApi() {
    TestSupport.stopApi();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Listener primary() {
    // The top page is whatever the master's event dispatcher currently forwards to.
    return (Listener) activity.getFragmentMaster().eventDispatcher.extraDispatcher;
  }

  private GuardedViewPager pager() {
    // The pager is the first child of the activity's content view.
    return (GuardedViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /**
   * Opens a Page whose extra "key" is "forest", lets it settle, and returns it as the new top
   * page.
   */
  private Page startPage(PresenterFragment<?> from) {
    from.startFragment(new Request(Page.class).putExtra("key", "forest"));
    idle();
    return (Page) primary();
  }

  @Test
  public void mainActivityOpensTheHomePage() {
    Listener home = primary();
    assertTrue(home instanceof NavigationFragment);
    assertTrue(home.isResumed());
    assertSame(pager(), home.getView().getParent());
    assertEquals(1, pager().getAdapter().getCount());
  }

  @Test
  public void startedPageShowsOnTopWithItsExtras() {
    NavigationFragment home = (NavigationFragment) primary();
    Page page = startPage(home);
    assertEquals("forest", page.extra);
    assertTrue(page.isResumed());
    assertSame(pager(), page.getView().getParent());
    // Home stays at index 0, and the new page becomes item 1.
    assertEquals(1, pager().getCurrentItem());
    assertTrue(page.isMenuVisible());
    assertFalse(home.isMenuVisible());
    // A covered page loses both its menu and its user-visible hint.
    assertFalse(home.getUserVisibleHint());
  }

  @Test
  public void backRunsTheTopPageOnBackPressedAndFinishReturnsToThePageBelow() {
    NavigationFragment home = (NavigationFragment) primary();
    // A tab of the home page starts it, through the activity's master.
    Page page = startPage((PresenterFragment<?>) home.getChildFragmentManager().getFragments().get(0));
    // A full key press, down and then up, as the system delivers Back.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    assertEquals(1, page.backs);
    assertFalse(page.isAdded());
    assertSame(home, primary());
    assertEquals(0, pager().getCurrentItem());
    assertEquals(1, pager().getAdapter().getCount());
    assertTrue(home.isMenuVisible());
    // Back only closed the top page; the activity keeps running.
    assertFalse(activity.isFinishing());
  }

  @Test
  public void finishingTheLastPageFinishesTheActivity() {
    ((PresenterFragment<?>) primary()).finish();
    // Checked without idling, so the activity starts finishing during finish().
    assertTrue(activity.isFinishing());
  }

  /** The page's text changes as it is added; its identity hash stays. */
  private static boolean logged(String event, Object page) {
    // Matches pages by the "{hexhash " fragment of their log text, which stays the same while the
    // rest changes; for example, a hash of 0x1a2b gives "{1a2b ".
    String id = "{" + Integer.toHexString(System.identityHashCode(page)) + " ";
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pixels")) {
      // Entries carry the tag "Pixels" and begin with "[ Main <event>]".
      if (item.msg.startsWith("[ Main " + event + "]") && item.msg.contains(id)) return true;
    }
    return false;
  }

  @Test
  public void lifecycleCallbacksLogPageResumeAndActivation() {
    Listener home = primary();
    Page page = startPage((PresenterFragment<?>) home);
    assertTrue(logged("onFragmentActivated", home));
    assertTrue(logged("onFragmentResumed", home));
    // Home is deactivated once the page covers it.
    assertTrue(logged("onFragmentDeactivated", home));
    assertTrue(logged("onFragmentActivated", page));
    assertTrue(logged("onFragmentResumed", page));
  }

  /** As after a language change: pages are started again, not restored without their requests. */
  @Test
  public void aRecreatedActivityHasOneHomePage() {
    startPage((PresenterFragment<?>) primary());
    controller.recreate();
    activity = controller.get();
    idle();
    assertTrue(primary() instanceof NavigationFragment);
    int pages = 0;
    // Counts the pages in the recreated activity's fragment manager; a count of two would mean the
    // started Page was restored as well.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof Listener) pages++;
    assertEquals(1, pages);
  }
}
