/*
 * Tests the About page, which is opened from the home menu before each test. Taps drain the main
 * looper, and tap(id) returns the next intent the activity started, or null when none was started.
 * Dialogs are looked up in About's child fragment manager under their class name. Link, mail,
 * licence, contributor, stats and donate actions are each checked by the intent they start or the
 * dialog they show. The stats failure test points the "pixels.api" system property at a closed
 * port and restores it afterwards.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.ui.activitys.DonateActivity;
import com.obmemex.img.ui.activitys.MainActivity;
import com.obmemex.img.ui.fragments.dialog.BoardContributorsDialog;
import com.obmemex.img.ui.fragments.dialog.LicensesDialog;
import com.obmemex.img.ui.fragments.dialog.UnsplashStatsDialog;
import java.net.ServerSocket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The About page, opened from the home page's menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
  /**
   * Both fields are set in openAbout before each test, and every helper reads them.
   */
  private MainActivity activity;
  private AboutFragment about;

  @Before
  public void openAbout() {
    activity = Lists.home();
    // The navigation fragment must be attached before the about menu item can be clicked; About is
    // then awaited until its view exists, because the tests read views from it.
    Lists.await(activity, NavigationFragment.class);
    shadowOf(activity).clickMenuItem(R.id.action_about);
    about = Lists.await(activity, AboutFragment.class, f -> f.getView() != null);
  }

  private void tap(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Intent tap(int id) {
    tap(about.getView().findViewById(id));
    // Returns null when the tap started nothing, which the no-app test relies on.
    return shadowOf(activity).getNextStartedActivity();
  }

  private <D extends DialogFragment> D dialog(Class<D> type) {
    // Dialogs are added under their class name as the tag; a missing one gives null, and casting
    // null gives null, so the licence test can assert that the dialog closed.
    return type.cast(about.getChildFragmentManager().findFragmentByTag(type.getName()));
  }

  @Test
  public void versionTextAndEachLinkSendsItsIntent() {
    assertEquals("Version 1.2.0.0110", about.mVersionBtn.getText().toString());
    // links and urls are parallel arrays: link i must open url i, for example version_btn, the
    // second entry, opens the second URL.
    int[] links = {R.id.unsplash_btn, R.id.version_btn, R.id.rate_btn, R.id.bug_btn, R.id.github_btn, R.id.url_btn};
    String[] urls = {"https://unsplash.com/?utm_source=garras&utm_medium=referral&utm_campaign=api-credit",
        "https://www.pgyer.com/garras", "market://details?id=com.obmemex.img",
        "https://github.com/example-user/garras/issues", "https://github.com/example-user/garras", "https://github.com/example-user"};
    for (int i = 0; i < links.length; i++) {
      Intent view = tap(links[i]);
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals(urls[i], view.getDataString());
    }
    // Both mail buttons wrap a SEND intent in a chooser; the inner intent comes from EXTRA_INTENT,
    // and only its subject tells the two apart.
    for (int id : new int[] {R.id.contact_btn, R.id.email_btn}) {
      Intent chooser = tap(id);
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, mail.getAction());
      assertEquals("message/rfc822", mail.getType());
      assertArrayEquals(new String[] {"developer@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
      assertEquals(id == R.id.contact_btn ? "Contact US" : "Email", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
  }

  @Test
  public void aLinkThatNoAppCanOpenSaysSo() {
    // With activity checks on, startActivity throws when no app resolves the intent, so nothing is
    // recorded and the page shows a toast instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app store, no browser
    assertNull(tap(R.id.rate_btn));
    assertEquals(activity.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void licenceRowsOpenTheirCustomTabs() {
    int[] rows = {R.id.okhttp_layout, R.id.retrofit_layout, R.id.rxbinding_layout, R.id.rxlifecycle_layout,
        R.id.easypermissions_layout, R.id.hawk_layout, R.id.customactivityoncrash_layout, R.id.butterknife_layout,
        R.id.glide_layout, R.id.bottomnavigation_layout};
    String[] pages = {"square/okhttp", "square/retrofit", "JakeWharton/RxBinding", "trello/RxLifecycle",
        "googlesamples/easypermissions", "orhanobut/hawk", "Ereza/CustomActivityOnCrash", "JakeWharton/butterknife",
        "bumptech/glide", "sephiroth74/Material-BottomNavigation"};
    // The dialog is reopened on each pass, because tapping a row closes it, as the last assertion
    // of the loop checks.
    for (int i = 0; i < rows.length; i++) {
      tap(R.id.open_source_btn);
      LicensesDialog licences = dialog(LicensesDialog.class);
      assertTrue(licences.getDialog().isShowing());
      tap(licences.getDialog().findViewById(rows[i]));
      Intent tab = shadowOf(activity).getNextStartedActivity();
      assertEquals("https://github.com/" + pages[i], tab.getDataString());
      // EXTRA_SESSION is put on every CustomTabsIntent, so its presence shows that the row opened
      // a Custom Tab and not a plain view intent.
      assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
      assertNull(dialog(LicensesDialog.class));
    }
  }

  @Test
  public void contributorsOpensItsDialog() {
    tap(R.id.contributors_btn);
    BoardContributorsDialog contributors = dialog(BoardContributorsDialog.class);
    assertTrue(contributors.getDialog().isShowing());
    tap(contributors.getDialog().findViewById(R.id.developer_layout));
    assertEquals("https://developer.example", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void apiStatsShowTheTotalsOfTheStandIn() {
    tap(R.id.unsplash_stats_btn);
    View stats = dialog(UnsplashStatsDialog.class).getDialog().findViewById(R.id.stats_container);
    // The stats container turns visible only after the stats reply arrives.
    TestSupport.await(() -> stats.getVisibility() == View.VISIBLE);
    // Each count is digits and commas, for example "1,234 Downloads", one per line after the photo
    // count.
    String lines = "\n[\\d,]+ Downloads\n[\\d,]+ Views\n[\\d,]+ Likes";
    String total = ((TextView) stats.findViewById(R.id.total_txt)).getText().toString();
    String month = ((TextView) stats.findViewById(R.id.month_txt)).getText().toString();
    // The actual text is passed as the failure message so that a mismatch shows what was
    // displayed.
    assertTrue(total, total.matches("40 Photos" + lines));
    assertTrue(month, month.matches("7 Photos" + lines));
  }

  @Test
  public void apiStatsCloseWhenTheApiFails() throws Exception {
    String api = System.getProperty("pixels.api");
    // Port 0 asks for a free port; closing the socket at the end of the try leaves nothing
    // listening there, so API calls to that address fail to connect.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("pixels.api", "http://127.0.0.1:" + closed.getLocalPort() + "/");
    }
    try {
      tap(R.id.unsplash_stats_btn);
      // On failure the stats dialog removes itself, so the lookup by tag returns null.
      TestSupport.await(() -> dialog(UnsplashStatsDialog.class) == null);
    } finally {
      System.setProperty("pixels.api", api);
    }
  }

  @Test
  public void donateOpensDonateActivityWithoutThePaymentApp() {
    // With no payment app installed, donate falls back to DonateActivity.
    assertEquals(DonateActivity.class.getName(), tap(R.id.donate_btn).getComponent().getClassName());

    // Once a package with this name is installed, donate sends a view intent aimed at that package
    // instead.
    PackageInfo alipay = new PackageInfo();
    alipay.packageName = "com.eg.android.AlipayGphone";
    shadowOf(activity.getPackageManager()).installPackage(alipay);
    Intent pay = tap(R.id.donate_btn);
    assertEquals(Intent.ACTION_VIEW, pay.getAction());
    assertEquals("com.eg.android.AlipayGphone", pay.getPackage());
  }
}
