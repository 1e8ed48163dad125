package com.obmemex.img;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.obmemex.stub.api.ApiServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the photo API stand-in for a test and waits, bounded, for the app's background work. */
public final class TestSupport {
  private static ApiServer api;

  private TestSupport() {}

  /** Starts the stand-in (once per class loader) and points the app at it. */
  public static synchronized ApiServer startApi() {
    resetLibraryStatics();
    if (api == null) api = ApiServer.start();
    System.setProperty("pixels.api", api.baseUrl());
    return api;
  }

  public static synchronized void stopApi() {
    if (api != null) api.stop();
    api = null;
    System.clearProperty("pixels.api");
  }

  /**
   * Library singletons outlive a test in the shared sandbox, while the main looper's queue does not: a
   * Snackbar still current in an earlier test would queue every later one, and a ButterKnife click whose
   * re-enabling never ran would block all later clicks.
   */
  private static void resetLibraryStatics() {
    try {
      Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
      manager.setAccessible(true);
      manager.set(null, null);
      Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
      clicks.setAccessible(true);
      clicks.setBoolean(null, true);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * From now on until the test ends, the app's requests (subscribed on RxJava's io scheduler) wait
   * until the returned scheduler's triggerActions() runs them on this thread; their replies are then
   * queued on the main looper. A test can so close a screen while its reply is on the way.
   */
  public static TestScheduler holdRequests() {
    TestScheduler requests = new TestScheduler();
    RxJavaPlugins.setIoSchedulerHandler(io -> requests);
    return requests;
  }

  /** Runs the main looper; fails on an error that a reply threw there, which on a device ends the app. */
  public static void runReplies() {
    List<Throwable> crashes = new ArrayList<>();
    RxJavaPlugins.setErrorHandler(crashes::add);
    try {
      shadowOf(Looper.getMainLooper()).idle();
    } finally {
      RxJavaPlugins.setErrorHandler(null);
    }
    if (!crashes.isEmpty()) throw new AssertionError("a reply crashed", crashes.get(0));
  }

  /** Runs the main looper (moving its clock on) until cond holds; fails after 10 s. */
  public static void await(BooleanSupplier cond) {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (cond.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
