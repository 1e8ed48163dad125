/*
 * Asks the billing service for the prices of four fixed product ids, fills four price labels in
 * that order, then swaps the spinner for the product list. A click on a product container becomes
 * a purchase of the product at the matching index.
 */
package com.obmemex.img.ui.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.obmemex.img.R;
import com.obmemex.img.utils.LocaleUtils;
import com.obmemex.stub.billing.BillingService;

import java.util.Arrays;
import java.util.List;

/**
 * In-app donations: four products whose prices the billing service tells; a paid one shows the
 * thanks text.
 */
public class DonateActivity extends AppCompatActivity {

    /**
     * The order is the contract: index i names the product whose price goes to the i-th label and
     * which the i-th container buys.
     */
    private static final List<String> PRODUCTS = Arrays.asList("donate_1", "donate_2", "donate_3", "donate_4");

    AppCompatTextView mProduct1Price;
    AppCompatTextView mProduct2Price;
    AppCompatTextView mProduct3Price;
    AppCompatTextView mProduct4Price;
    LinearLayout mDonateLayout;
    ProgressBar mLoadingProgress;
    AppCompatTextView mDonateThanks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the saved language is
        // loaded.
        LocaleUtils.loadLocale(this);
        setContentView(R.layout.activity_donate);
        ButterKnife.bind(this);
        // The spinner shows until the prices arrive, then the products replace it.
        BillingService.queryPrices(PRODUCTS, prices -> {
            // Prices are read by position, so the list must hold at least four entries in PRODUCTS
            // order; fewer would throw IndexOutOfBoundsException.
            AppCompatTextView[] priceViews = {mProduct1Price, mProduct2Price, mProduct3Price, mProduct4Price};
            for (int i = 0; i < priceViews.length; i++) {
                priceViews[i].setText(prices.get(i));
            }
            mLoadingProgress.setVisibility(View.GONE);
            mDonateLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Maps each container to a zero-based index, e.g. container_donate_item3 gives purchase(2),
     * which buys "donate_3"; ids not listed do nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.donate_close:
                finish();
                break;
            case R.id.container_donate_item1:
                purchase(0);
                break;
            case R.id.container_donate_item2:
                purchase(1);
                break;
            case R.id.container_donate_item3:
                purchase(2);
                break;
            case R.id.container_donate_item4:
                purchase(3);
                break;
        }
    }

    /**
     * The product argument must be 0 to 3.
     */
    private void purchase(int product) {
        BillingService.purchase(PRODUCTS.get(product), paid -> {
            // A purchase that is not paid leaves the screen as it was; once shown, the thanks text
            // stays visible.
            if (paid) {
                mDonateThanks.setVisibility(View.VISIBLE);
            }
        });
    }
}
