/*
 * Tests the settings screen. prefs() reaches the list of the framework PreferenceFragment, where
 * row 0 is the language and row 1 is the API key page. A language pick is made through the dialog,
 * and the test checks that both the open home and the settings activities are recreated and show
 * the new language. The API key tests save pairs on the key page and then read the Authorization
 * header of the next home request through homeSends. The default Locale is captured when the test
 * object is built and restored after each test.
 */
package com.obmemex.img.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import com.obmemex.img.BuildConfig;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.ui.fragments.NavigationFragment;
import com.obmemex.stub.api.ApiServer;
import com.orhanobut.hawk.Hawk;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings: the language and the own API key. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  /**
   * Captured when the test instance is built, before any test body runs, so restoreLocale can put
   * back the default that was in place at the start of the test.
   */
  private final Locale start = Locale.getDefault();

  @After
  public void restoreLocale() {
    Locale.setDefault(start);
  }

  private static ListView prefs(SettingActivity a) {
    // The settings use a framework PreferenceFragment rather than a support one, so it is found
    // through getFragmentManager; its ListView rows are the preferences in order.
    return ((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.pref_content)).getListView();
  }

  /**
   * Returns the title of bottom navigation item i from the first NavigationFragment found, or null
   * when none is attached; it expects that fragment's view to exist.
   */
  private static String homeTab(MainActivity a, int i) {
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (f instanceof NavigationFragment) return ((BottomNavigation) f.getView().findViewById(R.id.bottom_navigation)).getMenuItemTitle(i);
    }
    return null;
  }

  @Test
  public void aLanguageChangeRecreatesTheOpenScreensInThatLanguage() {
    TestSupport.startApi();
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
    MainActivity oldMain = main.get();
    SettingActivity oldSetting = setting.get();
    // Item 1 of the bottom navigation reads "New" before the language changes.
    assertEquals("New", homeTab(oldMain, 1));
    // Row 0 opens a list dialog, and the idle lets it show before getLatestAlertDialog reads it.
    shadowOf(prefs(oldSetting)).performItemClick(0);
    ShadowLooper.idleMainLooper();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1); // 中文
    ShadowLooper.idleMainLooper();
    // The controllers' get() now returns new instances, which shows that both screens were
    // recreated and not only the settings screen.
    assertNotSame(oldSetting, setting.get());
    assertNotSame(oldMain, main.get());
    assertEquals("语言", ((Preference) prefs(setting.get()).getAdapter().getItem(0)).getTitle().toString());
    assertEquals("最新", homeTab(main.get(), 1));
  }

  private CustomApiKeyActivity apiKeyPage() {
    SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
    // Row 1 starts CustomApiKeyActivity; the captured intent is used to build that activity, so
    // anything the settings screen put in it carries through.
    shadowOf(prefs(s)).performItemClick(1);
    Intent open = shadowOf(s).getNextStartedActivity();
    assertEquals(CustomApiKeyActivity.class.getName(), open.getComponent().getClassName());
    return Robolectric.buildActivity(CustomApiKeyActivity.class, open).setup().get();
  }

  private static void save(CustomApiKeyActivity a, String id, String secret) {
    a.mCustomApiKeyEditText.setText(id);
    a.mCustomApiSecretEditText.setText(secret);
    a.mCustomApiKeySaveBtn.performClick();
    // Advances the main looper by 100 ms of virtual time so that delayed work posted by the save
    // runs, including the finish checked next.
    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertTrue(a.isFinishing());
  }

  /** Opens home and returns the Authorization its first request sent. */
  private static String homeSends(ApiServer api) {
    // Earlier home openings have already added headers, so the count taken before this start marks
    // the index of the first header this home sends.
    int before = api.authorizations().size();
    Robolectric.buildActivity(MainActivity.class).setup();
    TestSupport.await(() -> api.authorizations().size() > before);
    return api.authorizations().get(before);
  }

  @Test
  public void theApiKeyPageStoresAPairThatRequestsSendAndClearsItWhenAFieldIsEmpty() {
    ApiServer api = TestSupport.startApi();
    // The id is given with spaces around it and is stored trimmed, as "my-id".
    save(apiKeyPage(), " my-id ", "my-secret");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.filled_out), ShadowToast.getTextOfLatestToast());
    assertEquals("my-id", Hawk.get("CUSTOM_UNSPLASH_APP_ID"));
    // Once saved, requests send the custom id in place of the built-in one.
    assertEquals("Client-ID my-id", homeSends(api));

    CustomApiKeyActivity again = apiKeyPage();
    // Reopening the page shows the saved secret prefilled.
    assertEquals("my-secret", again.mCustomApiSecretEditText.getText().toString());
    // A secret of one space counts as empty, and it clears the whole pair, the id included;
    // requests then fall back to BuildConfig.APP_ID.
    save(again, "my-id", " ");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_filled), ShadowToast.getTextOfLatestToast());
    assertNull(Hawk.get("CUSTOM_UNSPLASH_APP_ID"));
    assertNull(Hawk.get("CUSTOM_UNSPLASH_SECRET"));
    assertEquals("Client-ID " + BuildConfig.APP_ID, homeSends(api));
  }
}
