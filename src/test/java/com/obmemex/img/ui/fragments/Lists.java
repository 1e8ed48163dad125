package com.obmemex.img.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.obmemex.img.TestSupport;
import com.obmemex.img.adapter.BaseQuickAdapter;
import com.obmemex.img.adapter.BaseViewHolder;
import com.obmemex.img.ui.activitys.MainActivity;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.Robolectric;

/** Drives the home page and the pages it opens, against the API stand-in, for the list tests. */
final class Lists {
  private Lists() {}

  /** The home page's four tabs, in the bottom bar's order. */
  @SuppressWarnings("unchecked")
  static final Class<Fragment>[] TABS = new Class[] {
      CollectionFragment.class, NewFragment.class, FeaturedFragment.class, RandomFragment.class};

  static MainActivity home() {
    TestSupport.startApi();
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Waits for a fragment of this type (a page or a page's child) that matches, and returns it. */
  static <F extends Fragment> F await(FragmentActivity a, Class<F> type, Predicate<F> match) {
    TestSupport.await(() -> find(a.getSupportFragmentManager(), type, match) != null);
    return find(a.getSupportFragmentManager(), type, match);
  }

  static <F extends Fragment> F await(FragmentActivity a, Class<F> type) {
    return await(a, type, f -> true);
  }

  private static <F extends Fragment> F find(FragmentManager fm, Class<F> type, Predicate<F> match) {
    for (Fragment f : fm.getFragments()) {
      if (type.isInstance(f) && match.test(type.cast(f))) return type.cast(f);
      F child = f.isAdded() ? find(f.getChildFragmentManager(), type, match) : null;
      if (child != null) return child;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  static <T> List<T> rows(RecyclerView list) {
    return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
  }

  static void awaitRows(RecyclerView list, int count) {
    TestSupport.await(() -> list.getAdapter() != null && rows(list).size() == count);
  }

  static BaseViewHolder holder(RecyclerView list, int position) {
    list.scrollToPosition(position);
    TestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null);
    return (BaseViewHolder) list.findViewHolderForAdapterPosition(position);
  }

  static void tap(RecyclerView list, int position) {
    holder(list, position).itemView.performClick();
  }

  /** Brings the footer on screen, which asks for the next page. */
  static void scrollToEnd(RecyclerView list) {
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
  }

  /**
   * Brings the footer after these rows on screen (rows whose images arrive may have pushed it off) and
   * tells whether it shows this view: load_more_loading_view once it has asked for the next page,
   * load_more_load_fail_view once that failed.
   */
  static boolean footerShows(RecyclerView list, int rows, int view) {
    list.scrollToPosition(rows);
    BaseViewHolder footer = (BaseViewHolder) list.findViewHolderForAdapterPosition(rows);
    return footer != null && footer.getView(view).getVisibility() == View.VISIBLE;
  }

  /** Back on the top page, which closes at once: its removal runs now, not on the main looper. */
  static void back(FragmentActivity a) {
    a.onBackPressed();
    a.getSupportFragmentManager().executePendingTransactions();
  }

  /** The pull gesture: the spinner shows and the listener runs; waits until the load is done. */
  static void pull(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
    layout.setRefreshing(true);
    listener.onRefresh();
    TestSupport.await(() -> !layout.isRefreshing());
  }
}
