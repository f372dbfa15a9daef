package com.norsazo.cooper.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.R;
import com.norsazo.cooper.animation.ViewAnimator;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.saveditems.Saveable;

import javax.inject.Inject;

/**
 * Base fragment providing dependency injection, Analytics screen tracking and the host listener.
 */
public abstract class BaseFragment extends Fragment implements CooperFragment {

    /** Items of the base action bar (see BaseActivity) that some screens hide. */
    private static final int[] BASE_MENU_ITEMS = {
            R.id.menu_saveditems, R.id.menu_orderitems, R.id.menu_account, R.id.menu_search
    };

    /**
     * No-op listener used when neither the parent fragment nor the activity implements the
     * interface, and while detached.
     */
    static final CooperFragmentListener DUMMY_LISTENER = new CooperFragmentListener() {
        @Override
        public void transitionToFragment(Fragment fragment) {
            // No-op
        }

        @Override
        public void onFragmentFinished() {
            // No-op
        }

        @Override
        public void onSearch() {
            // No-op
        }

        @Override
        public void refreshTitle() {
            // No-op
        }
    };

    @Inject Analytics analytics;

    /**
     * The parent fragment if it implements CooperFragmentListener, otherwise the activity if it
     * does; DUMMY_LISTENER when neither does and while detached.
     */
    protected CooperFragmentListener listener = DUMMY_LISTENER;

    /**
     * The screen name passed to Analytics on resume; null means the screen is not tracked.
     */
    public abstract String getAnalyticsName();

    @Override
    public String getTitle() {
        return null;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CooperApplication.get(activity).inject(this);
        // Injection comes first, so subclasses that override onAttach and call super already have
        // analytics.
        listener = findListener(this, activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment never calls into it.
        listener = DUMMY_LISTENER;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAnalytics().trackViewStarting(getAnalyticsName());
    }

    /**
     * Hides the saved items, order, account and search items of the base action bar.
     */
    public void hideBaseMenuItems(Menu menu) {
        // Items not in the given menu are skipped, so menus lacking some of them work too.
        for (int id : BASE_MENU_ITEMS) {
            MenuItem item = menu.findItem(id);
            if (item != null)
                item.setVisible(false);
        }
    }

    /**
     * Refreshes the saved items and order counters in the action bar.
     */
    public void updateMenuIcons() {
        FragmentActivity activity = getActivity();
        // While detached there is no activity, and nothing is refreshed.
        if (activity != null)
            activity.supportInvalidateOptionsMenu();
    }

    static CooperFragmentListener findListener(Fragment fragment, Activity activity) {
        // The parent fragment is checked before the activity, so a nested fragment navigates
        // through its container.
        if (fragment.getParentFragment() instanceof CooperFragmentListener)
            return (CooperFragmentListener) fragment.getParentFragment();
        if (activity instanceof CooperFragmentListener)
            return (CooperFragmentListener) activity;
        return DUMMY_LISTENER;
    }

    /**
     * Save callback that, when an item is saved, flies a snapshot of a view to the saved items icon
     * of the action bar; the menu icons are refreshed after a save or a removal.
     */
    public abstract class AnimatedSaveCallback implements SavedItemsRepository.SaveCallback {

        /**
         * The view the snapshot is taken of. The class is an inner class so it can use the
         * enclosing fragment's activity and updateMenuIcons.
         */
        private final View animatedView;

        public AnimatedSaveCallback(View animatedView) {
            this.animatedView = animatedView;
        }

        public abstract void onSaved();

        public abstract void onRemoved();

        @Override
        public boolean shouldSave(Saveable item) {
            // Every item offered is saved; a subclass overrides this to refuse some.
            return true;
        }

        @Override
        public void saved() {
            // onSaved runs before the animation starts, not after it ends.
            onSaved();
            // The icon is missing when the base menu is not shown (modal workflows).
            View savedItemsIcon = getActivity().findViewById(R.id.menu_saveditems);
            if (savedItemsIcon == null) {
                updateMenuIcons();
                return;
            }
            // The counters are refreshed only when the animation finishes, so the count changes as
            // the snapshot reaches the icon.
            ViewAnimator.animateToView(animatedView, savedItemsIcon, new ViewAnimator.CompletionListener() {
                @Override
                public void finished() {
                    updateMenuIcons();
                }
            });
        }

        @Override
        public void removed() {
            // A removal has no animation, so the counters are refreshed at once.
            onRemoved();
            updateMenuIcons();
        }
    }
}
