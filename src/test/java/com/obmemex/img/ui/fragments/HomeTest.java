package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.ui.activitys.LoginActivity;
import com.obmemex.img.ui.activitys.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** The home page: tabs, toolbar menu, avatar (signed out) and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  private static final Class<?>[] TABS = {CollectionFragment.class, NewFragment.class, FeaturedFragment.class, RandomFragment.class};

  @Test
  public void fourTabsSwitchTheChildPageAndTheSortMenu() {
    MainActivity a = Lists.home();
    NavigationFragment nav = Lists.await(a, NavigationFragment.class);
    Menu menu = nav.mToolbar.getMenu();
    for (int i : new int[]{1, 2, 3, 0}) {
      nav.mBottomNavigation.findViewById(nav.mBottomNavigation.getMenuItemId(i)).performClick();
      ShadowLooper.idleMainLooper();
      Fragment shown = null;
      for (Fragment f : nav.getChildFragmentManager().getFragments()) if (!f.isHidden()) shown = f;
      assertEquals(TABS[i], shown.getClass());
      assertEquals(i, nav.mBottomNavigation.getSelectedIndex());
      assertEquals(i == 0, menu.findItem(R.id.action_collection_sort).isVisible());
      assertEquals(i == 1 || i == 2, menu.findItem(R.id.action_photo_sort).isVisible());
    }
  }
}
