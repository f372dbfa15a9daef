package com.norsazo.cooper.commerce;

import android.net.Uri;

import com.norsazo.cooper.account.errors.AccountError;

/**
 * Base class for syncing the local basket with a server basket. Results are reported through a
 * listener that is never null.
 */
public abstract class OnlineBasketController {
    /**
     * A no-op listener used while none is set, so subclasses can call listener without null
     * checks.
     */
    private static final OnlineBasketListener DUMMY_LISTENER = new OnlineBasketListener() {
        public void onFailWithError(final OnlineBasketController controller, final AccountError error) {}
        public void onFinishAddingProductsToBasket(final OnlineBasketController controller) {}
    };

	protected OnlineBasketListener listener = DUMMY_LISTENER;

    /**
     * Update the local basket against the current server basket status.
     * If there are items in the local basket whose quantity has changed online, those items will be updated to reflect
     * the change.
     * If an item is in the local basket but not online, it will be removed.
     * Items not in the local basket but online will be disregarded.
     */
    public abstract void updateLocalBasket();

    /**
     * Fetch the current prices of the products in the local basket and update the saved SKUs with them.
     */
    public abstract void updateLocalPrices();

	/**
	 * Erase the current contents of the online basket and replace them with the contents of the local one.
	 * The operation will occur asynchronously, so the listener should be updated before calling this method to receive
	 * notifications when the operation finishes.
	 */
	public abstract void addLocalSkusToOnlineBasket();

	public abstract Uri uriForShoppingBasket();

	public abstract Uri uriForCheckoutSuccess();

	void setListener(final OnlineBasketListener listener) {
		// Passing null restores the no-op listener rather than storing null.
		this.listener = listener == null ? DUMMY_LISTENER : listener;
	}

	interface OnlineBasketListener {
		void onFailWithError(OnlineBasketController controller, AccountError error);
		void onFinishAddingProductsToBasket(OnlineBasketController controller);
	}
}
