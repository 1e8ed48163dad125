package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import com.bumptech.glide.request.Request;
import com.obmemex.img.TestSupport;
import com.obmemex.img.ui.activitys.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's page against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

  private MainActivity home;

  private UserFragment open(String username) {
    home = Lists.home();
    Lists.await(home, NavigationFragment.class).startFragment(
        new com.obmemex.common.app.Request(UserFragment.class).putExtra(UserFragment.EXTRA_USER_NAME_KEY, username));
    UserFragment page = Lists.await(home, UserFragment.class);
    TestSupport.await(() -> page.mUserTabs.getTabCount() == 3);
    return page;
  }

  private static String tab(UserFragment page, int i) {
    return page.mUserTabs.getTabAt(i).getText().toString();
  }

  @Test
  public void showsTheProfileThenTabsWithCountsAndTheirLists() {
    UserFragment page = open("mira_holt");
    assertEquals("Mira", page.mUserName.getText().toString());
    assertEquals("Lisbon, Portugal", page.mUserLocation.getText().toString());
    assertEquals("Website: " + TestSupport.startApi().baseUrl() + "view/@mira_holt", page.mUserUrl.getText().toString());
    assertEquals("Walks early, shoots light on water.", page.mUserBio.getText().toString());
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
    assertEquals("1 Collections", tab(page, 2));
    page.mUserTabs.getTabAt(2).select();
    Lists.awaitRows(Lists.await(home, UserCollectionFragment.class).mRecyclerView, 1);
  }

  @Test
  public void aUserWithoutPhotosShowsLikesFirst() {
    UserFragment page = open("lea_novak");
    assertEquals("4 Likes", tab(page, 0));
    assertEquals("0 Photos", tab(page, 1));
  }
}
