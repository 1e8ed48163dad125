/*
 * Signs a user in by writing an access token and the authorized flag to Hawk, then opens the
 * profile editor from the navigation page. The tests check three things: the form is filled from
 * the loaded profile, saving trims the location and stores the result under ME_PROFILE with a
 * success snackbar, and a blank username brings the form back with a toast. A fourth test checks
 * that replies arriving after the editor closed are delivered without failing. open waits until
 * the progress view is gone, so each test starts from a loaded form.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;
import com.obmemex.common.app.Request;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.ui.activitys.MainActivity;
import com.orhanobut.hawk.Hawk;
import io.reactivex.schedulers.TestScheduler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing the signed-in user's profile (tomas_vell) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

  private MainActivity home;

  /**
   * Writes the sign-in entries before Lists.home builds the activity, so they are already in place
   * when the editor loads the profile.
   */
  private EditProfileFragment open() {
    AccessToken token = new AccessToken();
    token.access_token = "tok_u2";
    Hawk.put("IS_AUTHORIZED", true);
    Hawk.put("ACCESS_TOKEN", token);
    home = Lists.home();
    EditProfileFragment page = start();
    TestSupport.await(() -> page.mUserProgress.getVisibility() == View.GONE);
    return page;
  }

  private EditProfileFragment start() {
    Lists.await(home, NavigationFragment.class).startFragment(new Request(EditProfileFragment.class));
    // The predicate skips an editor that is still finishing from an earlier open, as happens in
    // the second half of the late-replies test.
    return Lists.await(home, EditProfileFragment.class, f -> !f.isFinishing());
  }

  @Test
  public void theFormFillsFromMeAndSaveStoresTheNewProfile() {
    EditProfileFragment page = open();
    assertEquals("tomas_vell", page.mUsername.getText().toString());
    assertEquals("Vell", page.mLastName.getText().toString());
    assertEquals("tomas_vell@example.org", page.mEmail.getText().toString());
    assertEquals("https://example.org/tomas_vell", page.mPortfolio.getText().toString());
    assertEquals("Harbours, boats and long exposures.", page.mBio.getText().toString());
    // The spaces around the value must be trimmed before the profile is stored, as the later
    // assertion on the bare value shows.
    page.mLocation.setText("  Oslo, Norway ");
    page.mSaveButton.performClick();
    // The page closes itself after a successful save, so waiting for isFinishing is waiting for
    // the save reply.
    TestSupport.await(page::isFinishing);
    assertEquals("Oslo, Norway", Hawk.<Me>get("ME_PROFILE").location);
    assertEquals("tomas_vell", Hawk.<Me>get("ME_PROFILE").username);
    assertEquals(home.getString(R.string.updated_profile_success), ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
  }

  @Test
  public void repliesThatArriveAfterThePageClosedAreDropped() {
    EditProfileFragment page = open();
    // From here on, requests run only when triggerActions is called on this scheduler, so the test
    // controls when each reply is produced.
    TestScheduler requests = TestSupport.holdRequests();
    page.mSaveButton.performClick();
    requests.triggerActions(); // the saved profile waits on the main looper
    // The editor is removed before runReplies delivers the queued reply; the test passes as long
    // as that late delivery throws nothing.
    Lists.back(home);
    TestSupport.runReplies();

    // Reopening starts a fresh profile load, which the held scheduler also keeps back until the
    // next triggerActions.
    start();
    requests.triggerActions(); // the loaded profile waits on the main looper
    Lists.back(home);
    TestSupport.runReplies();
  }

  @Test
  public void aRefusedSaveShowsTheFormAgainWithTheError() {
    EditProfileFragment page = open();
    // A single space counts as blank; the server refuses it and the form must come back with the
    // refusal as a toast.
    page.mUsername.setText(" ");
    page.mSaveButton.performClick();
    TestSupport.await(() -> page.mEditLayout.getVisibility() == View.VISIBLE && page.mUserProgress.getVisibility() == View.GONE);
    assertEquals("Username can't be blank", ShadowToast.getTextOfLatestToast());
    assertFalse(page.isFinishing());
  }
}
