/*
 * Tests for the donate screen, run through Robolectric. open() builds the activity and checks that
 * the loading spinner shows and the donate layout is hidden. It then waits for the spinner to go
 * before the tests read prices or tap items. BillingService.paid is a static flag that the tests
 * set to choose whether a purchase succeeds, so it is shared state that must be reset between
 * tests.
 */
package com.obmemex.img.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.obmemex.img.R;
import com.obmemex.img.TestSupport;
import com.obmemex.stub.billing.BillingService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The donate screen: prices behind a spinner, purchases through the billing service. */
@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

  /**
   * The static flag outlives a single test, so it is reset after each one; otherwise the true set
   * in aPaidPurchaseShowsTheThanks would leak into tests that expect an unpaid purchase.
   */
  @After
  public void unpaid() {
    BillingService.paid = false;
  }

  private static DonateActivity open() {
    DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
    // These two checks run straight after setup and before the wait, so they see the first state,
    // with the spinner up and the prices still hidden.
    assertEquals(View.VISIBLE, activity.mLoadingProgress.getVisibility());
    assertEquals(View.GONE, activity.mDonateLayout.getVisibility());
    TestSupport.await(() -> activity.mLoadingProgress.getVisibility() == View.GONE);
    return activity;
  }

  private static void tap(DonateActivity activity, int id) {
    // performClick only queues whatever the handler posts; idling the main looper runs that work,
    // so the next assertion sees its effect.
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void pricesReplaceTheSpinnerAndAnUnpaidPurchaseShowsNoThanks() {
    DonateActivity activity = open();
    assertEquals(View.VISIBLE, activity.mDonateLayout.getVisibility());
    // The four prices are joined with single spaces so that one assertion checks all of them in
    // item order, 1 to 4.
    assertEquals("$0.99 $2.99 $4.99 $9.99", activity.mProduct1Price.getText() + " " + activity.mProduct2Price.getText()
        + " " + activity.mProduct3Price.getText() + " " + activity.mProduct4Price.getText());

    tap(activity, R.id.container_donate_item2);
    // With the flag at its default of false the purchase does not succeed, so the thanks text
    // stays gone.
    assertEquals(View.GONE, activity.mDonateThanks.getVisibility());
    tap(activity, R.id.donate_close);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aPaidPurchaseShowsTheThanks() {
    // Set before open() so the flag is already true when item 4's purchase runs.
    BillingService.paid = true;
    DonateActivity activity = open();
    tap(activity, R.id.container_donate_item4);
    assertEquals(View.VISIBLE, activity.mDonateThanks.getVisibility());
    assertEquals("Thank you for your support!", activity.mDonateThanks.getText().toString());
  }
}
