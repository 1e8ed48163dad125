/*
 * Checks the app-wide setup done when the application starts: the crash screen config, the Hawk
 * store, the big image viewer's loader and the icon font through Calligraphy. It then checks that
 * the changelog bottom sheet shows on the first MainActivity and, once OK is pressed, not on a
 * second one. The first test needs no activity because Robolectric creates the application for
 * every test.
 */
package com.obmemex.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;
import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.obmemex.img.ui.activitys.CrashErrorActivity;
import com.obmemex.img.ui.activitys.MainActivity;
import com.obmemex.img.ui.font.CustomViewWithTypefaceSupport;
import com.obmemex.img.ui.widget.biv.BigImageViewer;
import com.orhanobut.hawk.Hawk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/** App start: what PixelsApplication installs, and the changelog sheet of a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

  @Test
  public void applicationInstallsCrashScreenStoreImageViewerAndFont() {
    CaocConfig crash = CustomActivityOnCrash.getConfig();
    assertSame(CrashErrorActivity.class, crash.getErrorActivityClass());
    assertTrue(crash.isTrackActivities());
    // CustomActivityOnCrash ignores crashes that come less than 2000 ms after the last one.
    assertEquals(2000, crash.getMinTimeBetweenCrashesMs());
    assertTrue(Hawk.isBuilt());
    assertNotNull(BigImageViewer.imageLoader());
    CalligraphyConfig font = CalligraphyConfig.get();
    assertEquals("fonts/material-design-iconic-font-v2.2.0.ttf", font.getFontPath());
    // The font must be loadable from the assets, not just named in the config.
    assertNotNull(TypefaceUtils.load(RuntimeEnvironment.getApplication().getAssets(), font.getFontPath()));
    // Calligraphy must treat this custom view as one that takes a typeface.
    assertTrue(font.isCustomViewHasTypeface(new CustomViewWithTypefaceSupport(RuntimeEnvironment.getApplication(), null)));
  }

  @Test
  public void changelogShowsOnceOnAFreshInstall() {
    // MainActivity loads content, so the API server must be running first.
    TestSupport.startApi();
    MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The sheet is found by its fragment tag, and its Dialog is what is shown.
    Dialog sheet = ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("ChangelogBottomSheetDialog")).getDialog();
    assertTrue(sheet.isShowing());
    assertEquals("What's new", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
    // Only OK is offered; the cancel button is hidden.
    assertEquals(View.GONE, sheet.findViewById(R.id.cancel).getVisibility());

    sheet.findViewById(R.id.ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // After OK and an idle, the dialog is closed and its fragment is removed.
    assertTrue(!sheet.isShowing());
    assertNull(first.getSupportFragmentManager().findFragmentByTag("ChangelogBottomSheetDialog"));

    // A second launch in the same test keeps the same stored state, so it must not show the sheet
    // again.
    MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(next.getSupportFragmentManager().findFragmentByTag("ChangelogBottomSheetDialog"));
  }
}
