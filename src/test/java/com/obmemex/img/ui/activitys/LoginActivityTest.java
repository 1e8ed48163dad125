/*
 * Tests the sign-in screen. Button clicks are checked through the view intents the activity
 * starts. The OAuth callback is delivered as a new intent whose code parameter the test API server
 * turns into a token. On success the token and profile are stored in Hawk under ACCESS_TOKEN and
 * ME_PROFILE, and home is started. MainActivity is then built from that same home intent, and the
 * test waits for the navigation avatar's Glide request to complete. A refused code instead shows a
 * snackbar, stores no token and leaves the activity open.
 */
package com.obmemex.img.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import com.bumptech.glide.request.Request;
import com.obmemex.img.BuildConfig;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.ui.fragments.NavigationFragment;
import com.orhanobut.hawk.Hawk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in: the buttons and the OAuth callback against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  /**
   * Builds the callback deep link, where only the code query value varies; an empty string gives
   * "?code=" with no value, which the server refuses.
   */
  private static Intent callback(String code) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse("garras://unsplash-auth-callback?code=" + code));
  }

  @Test
  public void loginAndJoinOpenTheirPagesAndCloseFinishes() {
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    a.mLoginBtn.performClick();
    Intent tab = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, tab.getAction());
    // Only the prefix up to the first "&" is fixed: the authorize path and client id, followed by
    // more parameters that are not checked here.
    assertTrue(tab.getDataString().startsWith(BuildConfig.HTTP_OAUTH + "authorize?client_id=" + BuildConfig.APP_ID + "&"));
    ShadowLooper.idleMainLooper(); // the binding takes one click per main-loop turn
    a.mJoinBtn.performClick();
    assertEquals("https://unsplash.com/join", shadowOf(a).getNextStartedActivity().getDataString());
    ShadowLooper.idleMainLooper();
    a.mLoginClose.performClick();
    ShadowLooper.idleMainLooper(); // lets the binding take clicks again in later tests
    assertTrue(a.isFinishing());
  }

  @Test
  public void callbackStoresTokenAndProfileAndReturnsHomeWithTheAvatar() {
    TestSupport.startApi();
    ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
    // newIntent hands the callback to the already created activity, the way a relaunch into a
    // running activity would, rather than building a second one.
    c.newIntent(callback("tomas_vell"));
    TestSupport.await(() -> c.get().isFinishing());
    // The code "tomas_vell" yields the token "tok_u2" and a profile with that same username from
    // the test server.
    assertEquals("tok_u2", Hawk.<AccessToken>get("ACCESS_TOKEN").access_token);
    assertEquals("tomas_vell", Hawk.<Me>get("ME_PROFILE").username);
    Intent home = shadowOf(c.get()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

    // The intent captured from the login screen is reused, so home starts with exactly what login
    // passed it.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
    // Returns false until a NavigationFragment has a view. Glide keeps its Request as the target
    // view's tag, so a completed Request on user_avatar means the avatar load has finished.
    TestSupport.await(() -> {
      for (Fragment f : main.getSupportFragmentManager().getFragments()) {
        if (f instanceof NavigationFragment && f.getView() != null) {
          Object glide = f.getView().findViewById(R.id.user_avatar).getTag();
          return glide instanceof Request && ((Request) glide).isComplete();
        }
      }
      return false;
    });
  }

  @Test
  public void aRefusedCodeShowsRequestTokenFailed() {
    TestSupport.startApi();
    ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
    c.newIntent(callback(""));
    LoginActivity a = c.get();
    // Waits until a snackbar view exists before reading its text, because the failed token request
    // answers asynchronously.
    TestSupport.await(() -> a.findViewById(R.id.snackbar_text) != null);
    assertEquals(a.getString(R.string.request_token_failed), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
    // On failure the screen stays open and nothing is stored under ACCESS_TOKEN.
    assertFalse(a.isFinishing());
    assertNull(Hawk.get("ACCESS_TOKEN"));
  }
}
