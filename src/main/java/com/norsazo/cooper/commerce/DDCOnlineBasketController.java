/*
 * Keeps a server-side shopping basket and the locally saved basket in step through a small REST
 * interface, and reports outcomes to the listener inherited from OnlineBasketController. Pushing
 * local items logs in with stored credentials, clears the online basket, then adds each saved SKU.
 * Pulling fetches the online basket and adjusts or removes local items to match it. A single state
 * field keeps these two flows apart: the push requires IDLE and throws otherwise, while the pull
 * quietly does nothing when busy. Price refresh runs outside that state, keeps its own
 * subscription and announces completion on the event bus.
 */
package com.norsazo.cooper.commerce;

import android.net.Uri;
import android.util.Log;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.UnexpectedResponseError;
import com.norsazo.cooper.commerce.account.AccountController;
import com.norsazo.cooper.commerce.account.UserAccount;
import com.norsazo.cooper.infrastructure.network.CookieJar;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductSku;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class DDCOnlineBasketController extends OnlineBasketController {
    private static final String TAG = "DDCOnlineBasketController";
	private static final Pattern JSESSIONID_COOKIE_PATTERN = Pattern.compile("JSESSIONID=[^;]+");
	private final AccountController accountController;
	private final LocalBasketRepository localBasketRepository;
	private final UriFactory uriFactory;
	private final BasketWebService basketService;
	private final CookieJar cookieJar;
    private final SkuService skuService;
    private final ProductRepository productRepo;
    private final ColourDataRepository colourRepo;
    private final Bus bus;
    /**
     * Guards addLocalSkusToOnlineBasket and updateLocalBasket; the success and failure callbacks
     * of those flows set it back to IDLE.
     */
    private State state = State.IDLE;
    /**
     * Holds the in-flight price refresh so that a new call to updateLocalPrices can cancel it; set
     * to null when the refresh completes or fails.
     */
    private Subscription skuSubscription;

	/**
	 * Paths are resolved against the RestAdapter's base URL; the two callback methods run
	 * asynchronously, and addItem returns an Observable that sends its request only when
	 * subscribed.
	 */
	private interface BasketWebService {
		@GET("/api/basketdata")
		void getOnlineBasket(final Callback<List<OnlineBasketItem>> responseCallback);

        /**
         * The empty string passed as filler is sent as the request body; the Boolean in the reply
         * is not inspected, only whether the call succeeded or failed.
         */
        @POST("/api/clearbasket")
        void clearOnlineBasket(@Body final String filler, final Callback<Boolean> operationSuccess);

        /**
         * Item ID, quantity and note travel as query parameters, e.g.
         * ItemID=123&Quantity=2&Note=abc, with an empty string as the body.
         */
        @POST("/api/addtobasket")
        Observable<AddItemResponse> addItem(@Query("ItemID") final String itemId, @Query("Quantity") final String quantity,
		                                    @Query("Note") final String note, @Body final String filler);
	}

	private enum State {
		IDLE, CLEARING_ONLINE_BASKET, UPDATING_ONLINE_BASKET, UPDATING_LOCAL_BASKET
	}

	DDCOnlineBasketController(final AccountController accountController, final LocalBasketRepository localBasketRepository,
	                         final UriFactory uriFactory, final RestAdapter web, final CookieJar cookieJar,
	                         final ProductRepository productRepo, final ColourDataRepository colourRepo,
	                         final SkuService skuService, final Bus bus) {
		this.accountController = accountController;
		this.localBasketRepository = localBasketRepository;
		this.uriFactory = uriFactory;
		this.basketService = web.create(BasketWebService.class);
		this.cookieJar = cookieJar;
		this.productRepo = productRepo;
		this.colourRepo = colourRepo;
		this.skuService = skuService;
		this.bus = bus;
	}

	@Override
	public void addLocalSkusToOnlineBasket() {
		// Throws IllegalStateException if a push or pull is already running, instead of queuing
		// the request.
		Preconditions.checkState(state == State.IDLE, "This method should not be called when the web service is already busy");
		state = State.CLEARING_ONLINE_BASKET;
		accountController.logInWithStoredCredentials(new AccountController.LogInHandler() {
            @Override
            public void onPreLogIn(final boolean loggingInAcct) {
            }

            @Override
            public void onFinish(final UserAccount account, final AccountError error) {
                // The online basket is cleared only after a successful login; clearing first means
                // the adds that follow replace the online contents instead of adding to them.
                if (error == null) {
                    basketService.clearOnlineBasket("", new Callback<Boolean>() {
                        @Override
                        public void success(final Boolean response, final Response response2) {
                            // State is still CLEARING_ONLINE_BASKET here; addSavedSkus moves it
                            // on.
                            addSavedSkus();
                        }

                        @Override
                        public void failure(final RetrofitError retrofitError) {
                            state = State.IDLE;
                            listener.onFailWithError(DDCOnlineBasketController.this, AccountError.fromRetrofitError(retrofitError));
                        }
                    });
                } else {
                    // State is set back to IDLE on this path, so the method can be called again
                    // straight away.
                    state = State.IDLE;
                    listener.onFailWithError(DDCOnlineBasketController.this, error);
                }
            }
        });
	}

	@Override
	public Uri uriForShoppingBasket() {
		// Both URIs are built from fixed paths by the injected UriFactory, and no request is made
		// here.
		return uriFactory.getUriForPath("/api/mobilebasketdetails");
	}

	@Override
	public Uri uriForCheckoutSuccess() {
		return uriFactory.getUriForPath("/api/paymentresult");
	}

	private void addSavedSkus() {
		// get(0) below relies on this check, because a non-zero total quantity implies at least
		// one saved SKU.
		Preconditions.checkState(localBasketRepository.getItemCount() != 0, "The local basket should not be empty when calling this method");
		final List<ProductSku> savedSkus = localBasketRepository.getSavedSkus();
		state = State.UPDATING_ONLINE_BASKET;
		// The first SKU is added on its own, and only after it succeeds are the rest sent together
		// through merge: with three SKUs, one request runs and then two run at once. With a single
		// SKU the merged list is empty and completes at once.
		addSavedSkuToBasket(savedSkus.get(0)).flatMap(new Func1<Boolean, Observable<Boolean>>() {
			@Override
			public Observable<Boolean> call(final Boolean result) {
				final List<Observable<Boolean>> remainingObservables = new ArrayList<>();
				for (int i = 1; i < savedSkus.size(); ++i) {
					remainingObservables.add(addSavedSkuToBasket(savedSkus.get(i)));
				}
				return Observable.merge(remainingObservables);
			}
		}).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<Boolean>() {
					// Runs on the Android main thread because of observeOn, once every add has
					// succeeded.
					@Override
					public void onCompleted() {
						state = State.IDLE;
						listener.onFinishAddingProductsToBasket(DDCOnlineBasketController.this);
					}

					// A single failed add ends the whole stream, and nothing here removes items
					// already added; other errors, such as the IllegalArgumentException from a
					// non-success reply, are reported as UnexpectedResponseError.
					@Override
					public void onError(final Throwable e) {
						state = State.IDLE;
						if (e instanceof RetrofitError) {
							listener.onFailWithError(DDCOnlineBasketController.this, AccountError.fromRetrofitError((RetrofitError)e));
						} else {
							listener.onFailWithError(DDCOnlineBasketController.this, new UnexpectedResponseError());
						}
					}

					@Override
					public void onNext(final Boolean aBoolean) {
						// Individual results are not needed; completion is handled in onCompleted
					}
				});
	}

	private Observable<Boolean> addSavedSkuToBasket(final ProductSku sku) {
		// Quantity is sent as its decimal string, and the note is the colour code, which lets the
		// matcher tell colour variants of one SKU apart later.
		return basketService.addItem(getOnlineItemId(sku), String.valueOf(sku.getQuantity()), getOnlineNote(sku), "").
				map(new Func1<AddItemResponse, Boolean>() {
					@Override
					public Boolean call(final AddItemResponse addItemResponse) {
						// Any type other than exactly "success", including a missing one, throws
						// so that the error reaches onError in addSavedSkus.
						if (!"success".equals(addItemResponse.type)) {
							throw new IllegalArgumentException();
						}
						return true;
					}
				});
	}

	private String getOnlineItemId(final ProductSku sku) {
		return sku.getSkuId();
	}

	private String getOnlineNote(final ProductSku sku) {
        // Looks the colour up by the SKU's colour ID and falls back to an empty note when it has
        // no code.
        String colourCode = colourRepo.getColourWithId(sku.getColourId()).getCode();
		return colourCode == null ? "" : colourCode;
	}

	@Override
	public void updateLocalBasket() {
		// Unlike the push, a busy controller makes this a silent no-op with no listener callback.
		if (state != State.IDLE) return;
		state = State.UPDATING_LOCAL_BASKET;
		basketService.getOnlineBasket(new Callback<List<OnlineBasketItem>>() {
            @Override
            public void success(final List<OnlineBasketItem> response, final Response response1) {
                // State returns to IDLE before reconciling, and success reports nothing to the
                // listener; local changes are signalled by the repository's bus events.
                state = State.IDLE;
                updateLocalBasketAgainstCurrentOnlineItems(response);
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                state = State.IDLE;
                listener.onFailWithError(DDCOnlineBasketController.this, AccountError.fromRetrofitError(retrofitError));
            }
        });
	}

	private void updateLocalBasketAgainstCurrentOnlineItems(final List<OnlineBasketItem> onlineItems) {
		// Walks local SKUs only, so online items with no local match are ignored. Each local SKU
		// takes the quantity of the first matching online item or is removed: local A×2 against
		// online A×5 becomes A×5, and a local B absent online is deleted.
		for (final ProductSku sku : localBasketRepository.getSavedSkus()) {
			final BasketItemMatcher matcher = new BasketItemMatcher(sku);
            boolean notFound = true;
			for (final OnlineBasketItem onlineItem : onlineItems) {
				if (matcher.isMatch(onlineItem)) {
					notFound = false;
					// The online quantity arrives as a string and is parsed here; a non-numeric
					// value throws NumberFormatException.
					localBasketRepository.updateBasketItemQuantity(sku, Integer.valueOf(onlineItem.quantity));
                    break;
				}
			}
            if (notFound) localBasketRepository.removeBasketItem(sku);
		}
	}

    /**
     * Works out once the ID and note a local SKU would carry online, so the comparisons repeat no
     * colour lookups.
     */
    private class BasketItemMatcher {
        String localItemId;
        String localItemNote;

        public BasketItemMatcher(final ProductSku sku) {
            localItemId = getOnlineItemId(sku);
            localItemNote = getOnlineNote(sku);
        }

        /**
         * Item ID and note must both be equal; an item that matches on ID but has a different
         * colour note counts as no match.
         */
        public boolean isMatch(final OnlineBasketItem onlineItem) {
            boolean idMatch = localItemId.equals(onlineItem.itemId);
            boolean noteMatch = false;
            if (localItemNote != null) {
                noteMatch = localItemNote.equals(onlineItem.note);
            }
            return idMatch && noteMatch;
        }
    }

    @Override
    public void updateLocalPrices() {
        // Unsubscribing stops the earlier refresh's callbacks, so only the newest call posts the
        // prices event.
        if (skuSubscription != null) {
            skuSubscription.unsubscribe();
        }
        // Collecting distinct product codes lets several SKUs of one product share a request; SKUs
        // from products P1, P1 and P2 give two requests.
        final Set<String> prodCodes = Sets.newHashSet();
        for (final ProductSku sku : localBasketRepository.getSavedSkus()) {
            prodCodes.add(sku.getProductCode());
        }
        final List<Observable<Map<String, ProductSku>>> skuObservables = new ArrayList<>();
        for (final String prodCode : prodCodes) {
            skuObservables.add(skuService.getSkus(prodCode));
        }
        // All product requests run in parallel; with an empty basket the merge completes at once
        // and the event is still posted.
        skuSubscription = Observable.merge(skuObservables).subscribe(new Observer<Map<String, ProductSku>>() {
            @Override
            public void onCompleted() {
                skuSubscription = null;
                bus.post(new OnlineBasketUpdatedPrices());
            }

            @Override
            public void onError(final Throwable e) {
                // A failure ends the whole refresh, but prices already written from earlier
                // results are kept, and the same event is posted as on success.
                Log.e(TAG, "Error while retrieving product SKUs", e);
                skuSubscription = null;
                bus.post(new OnlineBasketUpdatedPrices());
            }

            @Override
            public void onNext(final Map<String, ProductSku> remoteSkuMap) {
                // Each result maps SKU ID to remote SKU and is checked against every local SKU,
                // writing both prices through ProductRepository.
                for (final ProductSku localSku : localBasketRepository.getSavedSkus()) {
                    final ProductSku remoteSku = remoteSkuMap.get(localSku.getSkuId());
                    if (remoteSku == null) {
                        Log.e(TAG, String.format("Local SKU with ID '%s' not found in remote SKUs.", localSku.getSkuId()));
                    } else {
                        productRepo.updateSavedSkuPrices(localSku.getSkuId(), remoteSku.getPriceExcVat(), remoteSku.getPriceIncVat());
                    }
                }
            }
        });
    }

	/**
	 * Gson fills these fields from the basket JSON: the itemid key maps to itemId, and quantity
	 * arrives as a string.
	 */
	private class OnlineBasketItem {
		@SerializedName("itemid") private String itemId;
		private String quantity;
		private String note;
	}

    /**
     * Body of the add-to-basket reply as mapped by Gson; only its type is kept.
     */
    private class AddItemResponse {
        private String type;
    }

    /**
     * Posted on the bus when a price refresh ends, whether it succeeded or failed.
     */
    public static final class OnlineBasketUpdatedPrices {}
}
