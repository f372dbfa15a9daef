/*
 * Fetches the scrapbook of the current session from a remote service and turns it into a list of
 * local products and colours. retrieveScrapbookItems first obtains a valid session from the
 * account controller, then requests the scrapbook, expands its first project into product and
 * colour entries, requests each entry's colour by id, and resolves product codes and colour names
 * against the local repositories. Entries that match neither are dropped, and each session result
 * leads to one handler call with either the list or a user-displayable error. The private response
 * classes mirror the JSON the service returns.
 */
package com.norsazo.cooper.scrapbook;

import android.support.v4.util.Pair;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.AccountController;
import com.norsazo.cooper.account.errors.LocalisedError;
import com.norsazo.cooper.account.errors.UserDisplayableError;
import com.norsazo.cooper.santamaria.SantaMariaAccountController;
import com.norsazo.cooper.santamaria.SantaMariaModule;
import com.norsazo.cooper.santamaria.SantaMariaSession;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@Singleton
public class ScrapbookDataController
{
    /**
     * One resolved scrapbook entry; product is null for colour-only entries, and colour stays
     * Colour.NONE when the entry has no colour name.
     */
    public static class ScrapbookItem
    {
        public final Product product;
        public final Colour colour;

        private ScrapbookItem(Product product, Colour colour)
        {
            this.product = product;
            this.colour = colour;
        }
    }

    /**
     * Receives either a list with a null error or a null list with an error; an empty list means
     * the scrapbook has nothing to show.
     */
    public interface ScrapbookItemHandler
    {
        public void onFinish(List<ScrapbookItem> scrapbookItems, UserDisplayableError error);
    }

    private final ColourDataRepository colourRepo;
    private final ProductRepository productRepo;

    private final String acceptLanguage;

    private final SantaMariaAccountController accountController;

    private final String siteCode;

    /**
     * Retrofit implementation of WebService, created once from the injected RestAdapter.
     */
    private final WebService webService;

    @Inject
    public ScrapbookDataController(ColourDataRepository colourRepo
        , ProductRepository productRepo
        , @SantaMariaModule.SantaMariaLanguage String acceptLanguage
        , @SantaMariaModule.SantaMaria RestAdapter restAdapter
        , @SantaMariaModule.Scrapbook AccountController accountController
        , @SantaMariaModule.SantaMariaSiteCode String siteCode)
    {
        // Fails with IllegalArgumentException for any other controller type, including null,
        // because getValidSession and hasStoredCredentials below are SantaMaria-specific.
        Preconditions.checkArgument(accountController instanceof SantaMariaAccountController);

        this.colourRepo = colourRepo;
        this.productRepo = productRepo;
        this.acceptLanguage = acceptLanguage;
        this.accountController = (SantaMariaAccountController) accountController;
        this.siteCode = siteCode;

        this.webService = restAdapter.create(WebService.class);
    }

    public void retrieveScrapbookItems(final ScrapbookItemHandler handler)
    {
        accountController.getValidSession(new SantaMariaAccountController.ValidSessionHandler()
        {
            @Override
            public void onFinish(SantaMariaSession session)
            {
                if (session == null)
                {
                    // Without a session the error depends on stored credentials: if some are
                    // stored a generic retrieval error is reported, otherwise the credentials
                    // error.
                    if (accountController.hasStoredCredentials())
                    {
                        handler.onFinish(null, new LocalisedError(R.string.santamaria_scrapbook_generic_get_items_error));
                    }
                    else
                    {
                        handler.onFinish(null, new ScrapbookCredentialsError());
                    }

                    return;
                }

                if (session.scrapbookId == null)
                {
                    // no scrapbook for this session yet, so there is nothing to fetch
                    handler.onFinish(Lists.<ScrapbookItem>newArrayList(), null);
                    return;
                }

                // A failure in this request or in any colour request ends the whole chain in the
                // error callback, so one failed colour request loses the entire list.
                webService.getScrapbookItems(session.sessionId, session.scrapbookId)
                    .flatMapIterable(new Func1<ScrapbookResponse, Iterable<SantaMariaItem>>()
                        {
                            @Override
                            public Iterable<SantaMariaItem> call(ScrapbookResponse scrapbookResponse)
                            {
                                // Flattens the response into one emission per entry, products
                                // before colours.
                                return scrapbookResponse.getSantaMariaItems();
                            }
                        }
                    )
                    .flatMap(new Func1<SantaMariaItem, Observable<Pair<ColourResponse, SantaMariaItem>>>()
                        {
                            @Override
                            public Observable<Pair<ColourResponse, SantaMariaItem>> call(final SantaMariaItem santaMariaItem)
                            {
                                // each colour is fetched with its own request
                                if (santaMariaItem.columbusColourId != null && santaMariaItem.columbusColourId.length() > 0)
                                {
                                    // flatMap merges the colour requests as they finish, so the
                                    // final list follows completion order rather than scrapbook
                                    // order; entries without a colour id are emitted at once.
                                    return webService.getColour(acceptLanguage, siteCode, santaMariaItem.columbusColourId)
                                        .map(new Func1<ColourResponse, Pair<ColourResponse, SantaMariaItem>>()
                                            {
                                                @Override
                                                public Pair<ColourResponse, SantaMariaItem> call(ColourResponse colourResponse)
                                                {
                                                    return new Pair<ColourResponse, SantaMariaItem>(colourResponse, santaMariaItem);
                                                }
                                            }
                                        );
                                }

                                // A null colour response marks an entry with no colour to look up,
                                // keeping it in the stream so its product can still be resolved.
                                return Observable.just(new Pair<ColourResponse, SantaMariaItem>(null, santaMariaItem));
                            }
                        }
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Pair<ColourResponse, SantaMariaItem>, ScrapbookItem>()
                        {
                            @Override
                            public ScrapbookItem call(Pair<ColourResponse, SantaMariaItem> colourResponseScrapbookItemPair)
                            {
                                // This step runs after the switch to the main thread, so both
                                // repository lookups happen there.
                                Colour colour = Colour.NONE;
                                ColourResponse colourResponse = colourResponseScrapbookItemPair.first;
                                SantaMariaItem santaMariaItem = colourResponseScrapbookItemPair.second;

                                Product product = null;

                                // Only a non-empty product id is looked up, using the fixed
                                // attribute set below.
                                if (santaMariaItem.productGlobalId != null && santaMariaItem.productGlobalId.length() > 0)
                                {
                                    product = productRepo.getProductByCode(santaMariaItem.productGlobalId, getRequiredProductAttributes());
                                }

                                // The colour is matched by its returned name, not by the id used
                                // to fetch it.
                                if (colourResponse != null && colourResponse.name != null)
                                {
                                    colour = colourRepo.getColourWithName(colourResponse.name);
                                }

                                return new ScrapbookItem(product, colour);
                            }
                        }
                    )
                    .filter(new Func1<ScrapbookItem, Boolean>()
                        {
                            @Override
                            public Boolean call(ScrapbookItem scrapbookItem)
                            {
                                // drop items that resolved to neither a product nor a colour
                                return (scrapbookItem.product != null
                                    || scrapbookItem.colour != Colour.NONE);
                            }
                        }
                    )
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<ScrapbookItem>>()
                        {
                            @Override
                            public void call(List<ScrapbookItem> scrapbookItems)
                            {
                                // toList emits once after every item has passed, so the handler
                                // gets the whole filtered list, possibly empty.
                                handler.onFinish(scrapbookItems, null);
                            }
                        }
                        , new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {
                                // Any error is reduced to the generic message; the throwable
                                // itself is not passed on.
                                handler.onFinish(null, new LocalisedError(R.string.santamaria_scrapbook_generic_get_items_error));
                            }
                        }
                    );

            }
        });
    }

    /**
     * Builds a new set on each call, naming the product name and the three packshot sizes as the
     * attributes each product lookup needs.
     */
    private Set<Product.Attribute> getRequiredProductAttributes()
    {
        return Sets.newHashSet(
            Product.Attribute.PRODUCT_NAME
            , Product.Attribute.SMALL_PACKSHOT_URL
            , Product.Attribute.MEDIUM_PACKSHOT_URL
            , Product.Attribute.LARGE_PACKSHOT_URL
        );
    }

    /**
     * Retrofit request definitions; both endpoints ask for JSON and return an Observable of the
     * parsed body.
     */
    private interface WebService
    {
        @GET("/api/scrapbooks/{scrapbook-id}")
        @Headers("Accept: application/json")
        Observable<ScrapbookResponse> getScrapbookItems (@Header("session-id") String sessionId, @Path("scrapbook-id") String scrapbookId);

        /**
         * The colour endpoint is keyed by site code and colour id and receives the configured
         * language as Accept-Language.
         */
        @GET("/api/colors/{site-code}/{colour-id}")
        @Headers("Accept: application/json")
        Observable<ColourResponse> getColour (@Header("Accept-Language") String language, @Path("site-code") String siteCode, @Path("colour-id") String colourId);

    }

    /**
     * Shape of the scrapbook JSON: projects holding product and colour entries, each with a global
     * id and a colour id.
     */
    private class ScrapbookResponse
    {
        private class Project
        {
            private class Item
            {
                private String globalId;
                private String colorId;
            }

            private List<Item> products = Lists.newArrayList();
            private List<Item> colors = Lists.newArrayList();
        }

        private List<Project> projects = Lists.newArrayList();

        private List<SantaMariaItem> getSantaMariaItems()
        {
            List<SantaMariaItem> products = Lists.newArrayList();

            // Only the first project is read; each product keeps its colour id, and colour entries
            // are added after all products with a null product id.
            for (Project.Item product : projects.get(0).products)
            {
                products.add(new SantaMariaItem(product.globalId, product.colorId));
            }

            for (Project.Item colour : projects.get(0).colors)
            {
                products.add(new SantaMariaItem(null, colour.colorId));
            }

            return products;
        }

    }

    /**
     * Only the colour's name is read from the colour response.
     */
    private class ColourResponse
    {
        private String name;
    }


    /**
     * Intermediate entry passed between the stream stages; either id may be null.
     */
    private class SantaMariaItem
    {
        public final String productGlobalId;

        public final String columbusColourId;

        public SantaMariaItem(String productGlobalId, String columbusColourId)
        {
            this.productGlobalId = productGlobalId;
            this.columbusColourId = columbusColourId;
        }
    }

}
