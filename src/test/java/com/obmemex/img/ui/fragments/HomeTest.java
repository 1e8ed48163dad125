/*
 * Checks the home page's frame. Bottom-bar taps show one child tab and set which sort menu is
 * visible. The toolbar opens the search page and a feedback mail chooser. A first back press shows
 * an exit hint, and the app exits only on a second press within two seconds. A signed-out user's
 * avatar opens the login screen. Each test builds the page with Lists.home and waits for the
 * navigation fragment before acting.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.ui.activitys.LoginActivity;
import com.obmemex.img.ui.activitys.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** The home page: tabs, toolbar menu, avatar (signed out) and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  @Test
  public void fourTabsSwitchTheChildPageAndTheSortMenu() {
    MainActivity a = Lists.home();
    NavigationFragment nav = Lists.await(a, NavigationFragment.class);
    Menu menu = nav.mToolbar.getMenu();
    // Ending on 0 makes every index a real switch, including the return to the starting
    // collections tab.
    for (int i : new int[]{1, 2, 3, 0}) {
      nav.mBottomNavigation.findViewById(nav.mBottomNavigation.getMenuItemId(i)).performClick();
      // The tab switch is committed through the main looper, so it must be idled before the
      // fragments are inspected.
      ShadowLooper.idleMainLooper();
      Fragment shown = null;
      // The other tabs stay added but hidden, so the non-hidden one is the shown tab.
      for (Fragment f : nav.getChildFragmentManager().getFragments()) if (!f.isHidden()) shown = f;
      assertEquals(Lists.TABS[i], shown.getClass());
      assertEquals(i, nav.mBottomNavigation.getSelectedIndex());
      // The collection sort shows only on tab 0, the photo sort only on tabs 1 and 2, and the
      // random tab shows neither.
      assertEquals(i == 0, menu.findItem(R.id.action_collection_sort).isVisible());
      assertEquals(i == 1 || i == 2, menu.findItem(R.id.action_photo_sort).isVisible());
    }
  }

  @Test
  public void searchOpensTheSearchPage() {
    MainActivity a = Lists.home();
    Lists.await(a, NavigationFragment.class);
    shadowOf(a).clickMenuItem(R.id.action_search);
    Lists.await(a, SearchFragment.class);
  }

  @Test
  public void feedbackOpensAnEmailChooserWithTheDeviceInfo() {
    MainActivity a = Lists.home();
    Lists.await(a, NavigationFragment.class);
    shadowOf(a).clickMenuItem(R.id.action_feedback);
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("message/rfc822", mail.getType());
    assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    // The mail body must hold the device model after a full-width colon, written exactly as the
    // page formats it.
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model：" + android.os.Build.MODEL));
  }

  @Test
  public void backOnceShowsTheHintTwiceWithinTwoSecondsExits() throws InterruptedException {
    MainActivity a = Lists.home();
    Lists.await(a, NavigationFragment.class);
    // The first press only posts the hint as a snackbar; it does not finish the activity.
    a.onBackPressed();
    // one task at a time: an idle may also run a later timeout that hides the hint again
    for (int i = 0; i < 10 && a.findViewById(R.id.snackbar_text) == null; i++) ShadowLooper.runMainLooperOneTask();
    assertEquals(a.getString(R.string.back_exit), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
    assertFalse(a.isFinishing());
    Thread.sleep(2100); // the page reads the wall clock
    a.onBackPressed(); // too late: the hint again
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertFalse(a.isFinishing());
    // This press comes within two seconds of the previous one, so the page exits.
    a.onBackPressed();
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertTrue(a.isFinishing());
    // Exiting also kills the process, which ShadowProcess records.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void signedOutAvatarOpensLogin() {
    MainActivity a = Lists.home();
    NavigationFragment nav = Lists.await(a, NavigationFragment.class);
    nav.mUserAvatar.performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }
}
