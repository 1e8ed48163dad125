/*
 * A runner rather than a test. It starts the API server and launches MainActivity, then waits
 * until a visible RecyclerView holds at least two items and gives the images three more seconds.
 * Next it lays the window out at 480 by 800, prints every visible text and saves the drawing as a
 * PNG. Native graphics mode makes draw produce real pixels.
 */
package com.obmemex.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obmemex.img.ui.activitys.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the app's launcher activity against the API stand-in, lets the home page's
 * first tab load, prints the texts on the screen and saves target/screens/start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    System.out.println("API stand-in at " + TestSupport.startApi().baseUrl());
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View decor = activity.getWindow().getDecorView();
    // await idles the main looper in 50 ms steps and fails after 10 s.
    TestSupport.await(() -> listLoaded(decor));
    // Pure wall-clock time; the looper keeps running while the wait lasts.
    long imagesLoaded = System.currentTimeMillis() + 3000; // a moment for the cover images
    TestSupport.await(() -> System.currentTimeMillis() > imagesLoaded);
    // Measured and laid out at exactly 480 by 800, so the view fills the bitmap created below.
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 480, 800);
    System.out.println("Texts on the screen:");
    printTexts(decor);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File out = new File("target/screens/start.png");
    // Creates target/screens when it is absent.
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Saved " + out.getAbsolutePath());
    TestSupport.stopApi();
  }

  private static boolean listLoaded(View view) {
    if (view instanceof RecyclerView && view.isShown()) {
      RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
      // A single item does not count as loaded; at least two are needed.
      return adapter != null && adapter.getItemCount() > 1;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (listLoaded(((ViewGroup) view).getChildAt(i))) return true;
      }
    }
    return false;
  }

  private static void printTexts(View view) {
    // Hidden views are skipped along with their whole subtree.
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }
}
