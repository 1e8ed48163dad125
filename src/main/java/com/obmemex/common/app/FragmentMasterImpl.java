/*
 * Keeps the page stack as one list shared by the pager adapter and the master. startRequest
 * appends a fragment page and adds it to the pager's container, and finish removes it. Both end in
 * showTop, which moves the pager to the last page and hands the primary role, the menu, the
 * visibility hint and the extra event dispatch to that page. The fragment manager's resumed and
 * paused callbacks are passed on only for fragments in that list. The pager is built on the first
 * request, and the position it settles on after a swipe drives the finishing of pages.
 */
package com.obmemex.common.app;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.common.transform.PageTransformer;
import com.obmemex.common.transform.PageTransformers;

import java.util.List;

/**
 * Pages are fragments laid side by side in a GuardedViewPager, the top page last. Swiping back
 * (when the top page allows it) settles on a lower page and finishes the pages above it.
 */
final class FragmentMasterImpl extends FragmentMaster implements PagerConfig {
    private final AppCompatActivity activity;
    private final ListenerRegistry registry = new ListenerRegistry();
    /**
     * The registry's listener list is the stack itself, so adding to or removing from pages
     * changes registry.listeners too.
     */
    private final List<Listener> pages = registry.listeners;
    private GuardedViewPager pager;
    /**
     * The page showTop last made primary; null before the first request and after the last page
     * finishes.
     */
    private Listener primary;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The fragment manager adds the page's view to the pager.
            return pages.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Views stay until their page finishes; the fragment manager removes them then.
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((Listener) object).getView() == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Lets notifyDataSetChanged drop finished pages: a page no longer in the list reports
            // POSITION_NONE. A page left in the list reports its new index, e.g. after the page at
            // index 1 of 3 finishes, the former index 2 reports 1.
            int index = pages.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }
    };

    FragmentMasterImpl(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        // Passing false keeps fragments nested inside pages out of these callbacks; the contains
        // checks below also skip any fragment of the activity that is not a page.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (pages.contains(f)) notifyCallbacks((Listener) f, RESUMED);
            }

            @Override
            public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (pages.contains(f)) notifyCallbacks((Listener) f, PAUSED);
            }
        }, false);
    }

    /**
     * Puts the pager under the activity's content view, which leaves touches it does not
     * consume to the pages.
     */
    private void install() {
        pager = new GuardedViewPager(activity, this);
        // Fragment transactions name their container by view id, so the pager needs an id before
        // startRequest adds pages to it.
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once the scroll is at rest on a page below the top; each pass finishes
                // the page that is then on top.
                while (state == ViewPager.SCROLL_STATE_IDLE && pager.getCurrentItem() < pages.size() - 1) {
                    pages.get(pages.size() - 1).finish();
                }
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pager, 0);
    }

    @Override
    public void startRequest(Request request) {
        // The pager is created on the first request only; later requests reuse it.
        if (pager == null) install();
        Fragment fragment = Fragment.instantiate(activity, request.pageClass.getName());
        Listener page = (Listener) fragment;
        page.setRequest(request);
        pages.add(page);
        // The page joins the list at once while the transaction runs later, so showTop can select
        // it before its view exists; allowing state loss keeps the commit from throwing after the
        // activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(pager.getId(), fragment).commitAllowingStateLoss();
        showTop();
    }

    @Override
    public void finish(Listener page) {
        // A page that is not in the stack, or was already finished, leaves everything unchanged.
        if (!pages.remove(page)) return;
        activity.getSupportFragmentManager().beginTransaction().remove(page.getFragment()).commitAllowingStateLoss();
        showTop();
        // Runs after showTop, so the last page is deactivated and the primary cleared before the
        // activity finishes.
        if (pages.isEmpty()) activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        if (primary == null) return false;
        primary.onBackPressed();
        return true;
    }

    private void showTop() {
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(pages.size() - 1, false);
        Listener top = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        // Finishing a page that is not on top keeps the same primary, so nothing is toggled and no
        // callbacks fire.
        if (top == primary) return;
        Listener old = primary;
        primary = top;
        eventDispatcher.extraDispatcher = top;
        // The old primary is deactivated before the new one is activated, so callbacks never see
        // two active pages at once.
        if (old != null) {
            old.setMenuVisibility(false);
            old.setUserVisibleHint(false);
            notifyCallbacks(old, DEACTIVATED);
        }
        if (top != null) {
            top.setMenuVisibility(true);
            top.setUserVisibleHint(true);
            notifyCallbacks(top, ACTIVATED);
        }
    }

    @Override
    public boolean isTouchEnabled() {
        // False with no pages; the top page can turn swiping off through isSwipeBackAllowed.
        return primary != null && primary.isSwipeBackAllowed();
    }

    @Override
    public boolean isPagingEnabled() {
        // Only back: there is never a page after the top one.
        return pages.size() > 1;
    }

    @Override
    public PageTransformer getTransformer() {
        return PageTransformers.DEFAULT;
    }
}
