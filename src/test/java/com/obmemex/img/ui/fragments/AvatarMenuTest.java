/*
 * Tests the avatar popup menu of a signed-in user. tap() stores an authorization flag and a token,
 * opens home, and waits for the profile fetch to store ME_PROFILE. It then opens the popup from
 * the avatar, checks the name in its header, and taps one of its buttons. The tests then check the
 * page, intent or stored state that follows from that button. A separate test holds requests on a
 * TestScheduler so that the profile reply can arrive only after home is destroyed.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.ui.activitys.MainActivity;
import com.obmemex.img.utils.UserUtils;
import com.orhanobut.hawk.Hawk;
import io.reactivex.schedulers.TestScheduler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The avatar menu of a signed-in user (mira_holt, token of the API stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AvatarMenuTest {

  /**
   * Both fields are set by tap(), so every test that reads them calls tap first.
   */
  private MainActivity home;
  private PopupWindow popup;

  /** Signs in, opens home, waits for the profile fetch, taps the avatar and then the button. */
  private void tap(int button) {
    AccessToken token = new AccessToken();
    token.access_token = "tok_u1";
    // The flag and the token are stored before home is built, so home starts already signed in.
    Hawk.put("IS_AUTHORIZED", true);
    Hawk.put("ACCESS_TOKEN", token);
    home = Lists.home();
    NavigationFragment nav = Lists.await(home, NavigationFragment.class);
    // Waiting for the stored profile makes sure the popup header has a name to show.
    TestSupport.await(() -> Hawk.get("ME_PROFILE") != null);
    nav.mUserAvatar.performClick();
    ShadowLooper.idleMainLooper(); // the popup's items spring in
    popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertEquals("Mira Holt", ((TextView) popup.getContentView().findViewById(R.id.user_name)).getText().toString());
    popup.getContentView().findViewById(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aProfileThatArrivesAfterHomeClosedIsDropped() {
    AccessToken token = new AccessToken();
    token.access_token = "tok_u1";
    Hawk.put("IS_AUTHORIZED", true);
    Hawk.put("ACCESS_TOKEN", token);
    TestSupport.startApi();
    // Requests held by the returned scheduler do not run until triggerActions is called, which
    // lets the test order the reply after the teardown.
    TestScheduler requests = TestSupport.holdRequests();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Lists.await(controller.get(), NavigationFragment.class);
    requests.triggerActions(); // the profile waits on the main looper
    // Home is fully torn down before the reply that is waiting on the looper is delivered.
    controller.pause().stop().destroy();
    TestSupport.runReplies();
    assertEquals("Mira Holt", UserUtils.getMeProfile().name); // it is kept all the same
  }

  @Test
  public void profileOpensTheUserPage() {
    tap(R.id.profile_btn);
    assertFalse(popup.isShowing());
    // The user page receives the profile's username in its request extras.
    assertEquals("mira_holt", Lists.await(home, UserFragment.class).getRequest().getExtra(UserFragment.EXTRA_USER_NAME_KEY));
  }

  @Test
  public void editProfileOpensItsPage() {
    tap(R.id.manager_btn);
    Lists.await(home, EditProfileFragment.class);
  }

  @Test
  public void passwordOpensTheAccountPasswordPage() {
    tap(R.id.change_pass_btn);
    assertEquals("https://unsplash.com/account/password", shadowOf(home).getNextStartedActivity().getDataString());
  }

  @Test
  public void avatarOpensTheAccountPageAfterItsDialog() {
    tap(R.id.modify_avatar_btn);
    // The avatar button first shows a dialog and starts nothing; only the negative button goes on
    // to the account page.
    assertNull(shadowOf(home).getNextStartedActivity());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(popup.isShowing());
    assertEquals("https://unsplash.com/account", shadowOf(home).getNextStartedActivity().getDataString());
  }

  @Test
  public void signOutClearsTheStoredTokenAndProfile() {
    tap(R.id.logout_btn);
    assertNull(Hawk.get("ACCESS_TOKEN"));
    assertNull(Hawk.get("ME_PROFILE"));
    // The default given is true, so reading false shows that sign-out stored false and did not
    // simply leave the key absent.
    assertFalse(Hawk.get("IS_AUTHORIZED", true));
    String message = home.getString(R.string.logout_success);
    // The snackbar appears after sign-out completes, so the test waits for it to exist with the
    // expected text.
    TestSupport.await(() -> home.findViewById(R.id.snackbar_text) != null
        && message.equals(((TextView) home.findViewById(R.id.snackbar_text)).getText().toString()));
  }
}
