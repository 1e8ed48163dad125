/*
 * Opens a photo page by tapping a given id in the New tab. The tests check what the page shows:
 * header, title, loaded image, the server's details, and the bottom sheet with its indicator. They
 * also check what the page does: like, download, wallpaper, share, open on the web, stats and the
 * avatar link. open runs a setup callback for sign-in or permissions after the home page is built
 * and before the tap. With the api flag off, it rewrites the row's date and stops the server so
 * the details call fails. Likes and downloads are read back from the server through
 * DataManager.stats, so the checks are about changes rather than fixed numbers.
 */
package com.obmemex.img.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.PhotoStats;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.ui.activitys.LoginActivity;
import com.obmemex.img.ui.activitys.MainActivity;
import com.obmemex.img.ui.fragments.dialog.StatsDialog;
import com.obmemex.img.ui.fragments.dialog.WallpaperDialog;
import com.orhanobut.hawk.Hawk;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ocpsoft.prettytime.PrettyTime;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The photo page, opened from the home page's New tab, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {
  /**
   * The two storage permissions in the order the page requests them; grantPermissions takes both
   * together.
   */
  private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
  /**
   * Referral query appended to photo, share and download links; the link checks compare against
   * suffixes that end with it.
   */
  private static final String UTM = "?utm_source=garras&utm_medium=referral&utm_campaign=api-credit";
  /**
   * Set by open; every test uses it to click menu items and to read started activities and
   * dialogs.
   */
  private MainActivity activity;

  @Test
  public void openingAPhotoShowsHeaderImageAndDetailsAndTheSheetButtonFollowsTheSheet() throws Exception {
    PhotoFragment page = open("p39", true);
    PhotoStats stats = stats("p39");
    assertEquals("By Jun Arden", page.mUserTxt.getText().toString());
    // The title starts with a relative time, so the expected value is computed with PrettyTime
    // from the same timestamp rather than fixed.
    String when = new PrettyTime().format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse("2017-06-13T10:30:00-0400"));
    assertEquals(when + ", in Slovenia Ljubljana", page.mTitleTxt.getText().toString());
    // The big image's first child gets a drawable once the preview is loaded, and the preview
    // spinner then hides.
    TestSupport.await(() -> ((ImageView) page.mBigImage.getChildAt(0)).getDrawable() != null
        && page.mPreviewProgress.getVisibility() == View.GONE);

    assertEquals(View.GONE, page.mDetailProgress.getVisibility());
    assertEquals("2017-06-13", text(page.mInfoDate));
    assertEquals(stats.likes + " Likes", text(page.mInfoLikes));
    assertEquals("Ljubljana, Slovenia", text(page.mInfoLocation));
    assertEquals("#959899", text(page.mInfoColor));
    assertEquals(stats.downloads + " Downloads", text(page.mInfoDownloads));
    assertEquals("Dimensions: 5472 x 3648", text(page.mExifDimensions));
    assertEquals("Make: Orvane", text(page.mExifMake));
    assertEquals("Model: Field 35", text(page.mExifModel));
    assertEquals("Exposure time: 1/500", text(page.mExifExposure));
    assertEquals("Aperture: 5.6", text(page.mExifAperture));
    assertEquals("ISO: 400", text(page.mExifIso));
    assertEquals("Focal length: 24", text(page.mExifFocalLength));

    BottomSheetBehavior sheet = BottomSheetBehavior.from(page.mBottomSheet);
    sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    // An expanded sheet switches the indicator to the expand-more icon; is compares constant
    // states because the drawable instances differ.
    TestSupport.await(() -> is(page.mIndicatorBtn.getDrawable(), R.drawable.ic_expand_more_24dp));
    activity.onBackPressed(); // back collapses the open sheet first and keeps the page
    TestSupport.await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED
        && is(page.mIndicatorBtn.getDrawable(), R.drawable.ic_expand_less_24dp));
    // The page is still added after that back press.
    assertTrue(page.isAdded());
  }

  @Test
  public void aPlusOffsetDateGivesTheTitleAndAFailedDetailsCallStopsTheSpinner() {
    PhotoFragment page = open("p37", false);
    // The rewritten date, 05:30 at +05:30, is the epoch, so the title is "Shot " plus the relative
    // time of Date(0).
    assertEquals("Shot " + new PrettyTime().format(new Date(0)), text(page.mTitleTxt));
    TestSupport.await(() -> page.mDetailProgress.getVisibility() == View.GONE);
    // With the server stopped the details call fails, and the content stays hidden.
    assertEquals(View.GONE, page.mDetailContent.getVisibility());
  }

  @Test
  public void likeSignedInFlipsTheHeartAndTheCount() {
    AccessToken token = new AccessToken();
    token.access_token = "tok_u1";
    // The callback runs after Lists.home built the activity but before the tap, so the page opens
    // signed in.
    PhotoFragment page = open("p38", true, () -> {
      Hawk.put("ACCESS_TOKEN", token);
      Hawk.put("IS_AUTHORIZED", true);
    });
    int likes = stats("p38").likes;
    assertTrue(page.mToolbar.getMenu().findItem(R.id.action_like).isVisible());
    shadowOf(activity).clickMenuItem(R.id.action_like);
    // Liking raises the server's count by one and turns the heart red; the second click lowers the
    // count back and restores the outline.
    TestSupport.await(() -> stats("p38").likes == likes + 1);
    assertTrue(is(page.mToolbar.getMenu().findItem(R.id.action_like).getIcon(), R.drawable.ic_favorite_red_24dp));
    shadowOf(activity).clickMenuItem(R.id.action_like);
    TestSupport.await(() -> stats("p38").likes == likes);
    assertTrue(is(page.mToolbar.getMenu().findItem(R.id.action_like).getIcon(), R.drawable.ic_favorite_border_24dp));
  }

  @Test
  public void likeSignedOutOffersSignIn() {
    PhotoFragment page = open("p36", true);
    assertTrue(page.mToolbar.getMenu().findItem(R.id.action_like).isVisible());
    shadowOf(activity).clickMenuItem(R.id.action_like);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Sign in to like this photo.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The negative button of the sign-in prompt is the one that opens the login screen.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestSupport.await(() -> !dialog.isShowing());
    assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void downloadAndWallpaperWithPermissionQueueTheFileAndCancelRemovesIt() {
    // Permissions are granted before the tap, so the download is queued without a permission
    // request.
    PhotoFragment page = open("p35", true, () -> shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE));
    int downloads = stats("p35").downloads;
    ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    shadowOf(activity).clickMenuItem(R.id.action_download);
    TestSupport.await(() -> manager.getRequestCount() == 1);
    // The download also adds one to the server's download count.
    assertEquals(downloads + 1, stats("p35").downloads);
    DownloadManager.Request request = manager.getRequest(0);
    // The file goes under Pictures/Garras and is named from the photo id and the photographer's
    // name.
    assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Pictures/Garras/p35_Jun Arden.jpg"));
    assertTrue(shadowOf(request).getUri().toString().endsWith("/p35-full.jpg" + UTM));

    shadowOf(activity).clickMenuItem(R.id.action_wallpaper); // the fetched URL is reused
    WallpaperDialog dialog = Lists.await(activity, WallpaperDialog.class);
    assertEquals(2, manager.getRequestCount());
    // The wallpaper queues a second request, yet the server's count does not grow, since no second
    // download URL is fetched.
    assertEquals(downloads + 1, stats("p35").downloads);
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestSupport.await(() -> !dialog.isAdded());
    // Cancelling the dialog removes its queued request, leaving only the first download.
    assertEquals(1, manager.getRequestCount());
  }

  @Test
  public void wallpaperWithoutPermissionAsksWithCode101AndGoesOnOnceGranted() {
    open("p34", true);
    ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    shadowOf(activity).clickMenuItem(R.id.action_wallpaper);
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    // The support FragmentActivity puts the fragment's index in the upper 16 bits of a fragment's
    // request code, so only the low 16 bits hold 101.
    assertEquals(101, asked.requestCode & 0xffff);
    assertEquals(STORAGE[0], asked.requestedPermissions[0]);
    // Nothing is queued while the permission is still pending.
    assertEquals(0, manager.getRequestCount());

    shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    // new int[2] holds two zeros, which is PERMISSION_GRANTED for both permissions.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
    Lists.await(activity, WallpaperDialog.class);
    TestSupport.await(() -> manager.getRequestCount() == 1);
  }

  @Test
  public void shareOffersAChooserWithTheLink() {
    open("p33", true);
    ResolveInfo app = new ResolveInfo();
    app.activityInfo = new ActivityInfo();
    app.activityInfo.packageName = "com.example.share";
    app.activityInfo.name = "Share";
    // Registers one app that handles plain-text sends before the share action runs.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    shadowOf(activity).clickMenuItem(R.id.action_share);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The expected link is the server's base URL plus view/photos/ and the id, followed by the
    // referral query.
    assertEquals(TestSupport.startApi().baseUrl() + "view/photos/p33" + UTM, send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void openOnTheWebStartsACustomTab() {
    open("p32", true);
    shadowOf(activity).clickMenuItem(R.id.action_view_on_unsplash);
    Intent tab = shadowOf(activity).getNextStartedActivity();
    assertEquals(TestSupport.startApi().baseUrl() + "view/photos/p32" + UTM, tab.getDataString());
    // The custom tabs session extra shows that the intent was built as a custom tab and not as a
    // plain view intent.
    assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
  }

  @Test
  public void statsDialogShowsTheNumbersAndClosesItselfOnFailure() {
    open("p31", true);
    PhotoStats stats = stats("p31");
    shadowOf(activity).clickMenuItem(R.id.action_stats);
    StatsDialog dialog = Lists.await(activity, StatsDialog.class);
    TestSupport.await(() -> dialog.getDialog().findViewById(R.id.stats_container).getVisibility() == View.VISIBLE);
    // Locale.CANADA groups digits with commas, so 12345 views would read "12,345 Views".
    assertEquals(String.format(Locale.CANADA, "%,d Views", stats.views), text(dialog.getDialog().findViewById(R.id.views_txt)));
    assertEquals(String.format(Locale.CANADA, "%,d Likes", stats.likes), text(dialog.getDialog().findViewById(R.id.likes_txt)));
    assertEquals(String.format(Locale.CANADA, "%,d Downloads", stats.downloads), text(dialog.getDialog().findViewById(R.id.downloads_txt)));
    Dialog shown = dialog.getDialog();
    dialog.dismiss();

    TestSupport.stopApi();
    shadowOf(activity).clickMenuItem(R.id.action_stats); // shown, then closed by the failure
    // The new dialog must differ from the one dismissed before and must already be closed by the
    // failure.
    TestSupport.await(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void avatarTapOpensTheUserPage() {
    PhotoFragment page = open("p39", true);
    page.mUserAvatar.performClick();
    UserFragment user = Lists.await(activity, UserFragment.class);
    // The user page receives the photographer's user name as its extra.
    assertEquals("jun_arden", user.getRequest().getExtra(UserFragment.EXTRA_USER_NAME_KEY));
  }

  private PhotoFragment open(String id, boolean api) {
    return open(id, api, () -> {});
  }

  /** Taps the photo in the New tab (after setup ran) and waits for the page and, with the API up, its details. */
  private PhotoFragment open(String id, boolean api, Runnable setup) {
    activity = Lists.home();
    setup.run();
    Lists.await(activity, NavigationFragment.class).onMenuItemSelect(0, 1, true);
    RecyclerView list = Lists.await(activity, NewFragment.class).mRecyclerView;
    Lists.awaitRows(list, 30);
    List<Photos> rows = Lists.rows(list);
    int position = 0;
    while (!rows.get(position).id.equals(id)) position++;
    if (!api) {
      // Changed on the row object itself before the tap, so the page reads this date; an ISO time
      // at +05:30 with 05:30 is the epoch.
      rows.get(position).created_at = "1970-01-01T05:30:00+05:30";
      TestSupport.stopApi();
    }
    Lists.tap(list, position);
    PhotoFragment page = Lists.await(activity, PhotoFragment.class);
    // The details are awaited only while the server is up; otherwise the call fails and the
    // content never shows.
    if (api) TestSupport.await(() -> page.mDetailContent.getVisibility() == View.VISIBLE);
    return page;
  }

  private static PhotoStats stats(String id) {
    // Asks the running server directly and blocks for the first reply, so the numbers are the
    // server's current state.
    return new DataManager().stats(id).blockingFirst().body();
  }

  private boolean is(Drawable drawable, int id) {
    // A null drawable counts as no match instead of throwing, which lets is be polled inside
    // await.
    return drawable != null && drawable.getConstantState() == ContextCompat.getDrawable(activity, id).getConstantState();
  }

  private static String text(TextView view) {
    return view.getText().toString();
  }
}
