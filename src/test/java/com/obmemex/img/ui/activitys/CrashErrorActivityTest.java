/*
 * Starts CrashErrorActivity with the two extras that CustomActivityOnCrash puts in its intent, a
 * fixed stack trace and a config. It checks that the restart button's label and the More info
 * button's visibility follow the config. It also checks that the details dialog contains the trace
 * and that Copy puts the same details on the clipboard with a toast.
 */
package com.obmemex.img.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.obmemex.img.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The crash screen, started as CustomActivityOnCrash starts it: the app's config and the error in its intent. */
@RunWith(RobolectricTestRunner.class)
public class CrashErrorActivityTest {
  /**
   * A fixed trace, so the details text can be searched for it.
   */
  private static final String TRACE = "java.lang.IllegalStateException: boom\n\tat com.obmemex.img.Demo.run(Demo.java:7)";

  private static CrashErrorActivity start(CaocConfig.Builder config) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashErrorActivity.class)
        .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", TRACE)
        .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config.get());
    // setup runs create, start and resume, so the buttons exist when the test reads them.
    return Robolectric.buildActivity(CrashErrorActivity.class, intent).setup().get();
  }

  private static String withoutDate(String details) {
    // Requires the date line first, so a missing line fails here instead of passing unnoticed;
    // ".*" stops at the line end, so only that line's value is removed.
    assertTrue(details, details.contains("Current date: "));
    return details.replaceAll("Current date: .*", "");
  }

  private static Button button(CrashErrorActivity activity, int id) {
    return activity.findViewById(id);
  }

  @Test
  public void showsRestartOrCloseAsTheConfigSays() {
    CrashErrorActivity restart = start(CaocConfig.Builder.create().restartActivity(MainActivity.class));
    // With a restart activity set and the restart button shown by default, the label reads
    // "Restart app".
    assertEquals("Restart app", button(restart, R.id.crash_error_activity_restart_button).getText().toString());
    assertEquals(View.VISIBLE, button(restart, R.id.crash_error_activity_more_info_button).getVisibility());

    CrashErrorActivity close = start(CaocConfig.Builder.create().restartActivity(MainActivity.class)
        .showRestartButton(false).showErrorDetails(false));
    // Hiding the restart button turns it into "Close app", and hiding the error details removes
    // More info.
    assertEquals("Close app", button(close, R.id.crash_error_activity_restart_button).getText().toString());
    assertEquals(View.GONE, button(close, R.id.crash_error_activity_more_info_button).getVisibility());
  }

  @Test
  public void moreInfoShowsTheDetailsAndCopyPutsThemOnTheClipboard() {
    CrashErrorActivity activity = start(CaocConfig.Builder.create());
    button(activity, R.id.crash_error_activity_more_info_button).performClick();
    AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    String text = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
    assertTrue(text, text.contains(TRACE));

    // The neutral button is Copy.
    details.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    // Idled so any work posted by the click has run before the clipboard and toast are read.
    shadowOf(Looper.getMainLooper()).idle();
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    // the details are built anew for the copy, so only their date line may differ
    String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    assertEquals(withoutDate(text), withoutDate(copied));
    assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
  }
}
