package com.obmemex.stub.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the store's billing service (in-app purchases) behind the donate screen: it knows
 * the price of each donation product and answers every purchase unpaid. Answers come later on the
 * main thread, as the store's do.
 */
public final class BillingService {

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Whether a purchase goes through: the app never sets it, a test may.
     */
    public static boolean paid;

    private static final Map<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("donate_1", "$0.99");
        PRICES.put("donate_2", "$2.99");
        PRICES.put("donate_3", "$4.99");
        PRICES.put("donate_4", "$9.99");
    }

    /**
     * Answers the prices of the given products, in their order (null for an unknown one), after
     * the half second a store's answer takes.
     */
    public static void queryPrices(List<String> products, Callback<List<String>> callback) {
        List<String> prices = new ArrayList<>();
        for (String product : products) {
            prices.add(PRICES.get(product));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(prices), 500);
    }

    /**
     * Answers whether the product was paid for.
     */
    public static void purchase(String product, Callback<Boolean> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(paid && PRICES.containsKey(product)));
    }
}
