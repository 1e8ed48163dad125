package com.obmemex.img;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import com.bumptech.glide.Glide;
import io.reactivex.plugins.RxJavaPlugins;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The application as every test runs it: Robolectric takes "Test" + the manifest's application class
 * in its place. After each test it ends the screens the test left open, so that their requests (bound
 * until DESTROY), their image loads and the frames these cause end with them; what they already left on
 * the main looper goes with Robolectric's reset of it, and nothing can post there in the next test.
 */
public class TestPixelsApplication extends PixelsApplication implements TestLifecycleApplication {
  private final List<Activity> alive = new ArrayList<>();
  private final Set<Activity> started = new LinkedHashSet<>();
  private final Set<Activity> resumed = new LinkedHashSet<>();

  @Override
  public void onCreate() {
    super.onCreate();
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override public void onActivityCreated(Activity a, Bundle state) { alive.add(a); }
      @Override public void onActivityStarted(Activity a) { started.add(a); }
      @Override public void onActivityResumed(Activity a) { resumed.add(a); }
      @Override public void onActivityPaused(Activity a) { resumed.remove(a); }
      @Override public void onActivityStopped(Activity a) { started.remove(a); }
      @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
      @Override public void onActivityDestroyed(Activity a) { alive.remove(a); }
    });
  }

  @Override
  public void beforeTest(Method method) {}

  @Override
  public void prepareTest(Object test) {}

  @Override
  public void afterTest(Method method) {
    Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
    for (int i = alive.size() - 1; i >= 0; i--) { // the top screen first
      Activity a = alive.get(i);
      if (resumed.contains(a)) instrumentation.callActivityOnPause(a);
      if (started.contains(a)) instrumentation.callActivityOnStop(a);
      instrumentation.callActivityOnDestroy(a);
      View decor = a.getWindow().peekDecorView();
      if (decor != null && decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
    }
    Glide.tearDown(); // also the application's own request manager; waits for Glide's threads
    RxJavaPlugins.reset(); // requests held by TestSupport.holdRequests stay held
  }
}
