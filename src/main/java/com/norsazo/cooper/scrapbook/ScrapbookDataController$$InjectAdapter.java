/*
 * Dagger binding that constructs the singleton ScrapbookDataController from six bindings: colour
 * and product repositories, plus a language string, a RestAdapter, an account controller and a
 * site code that are each looked up under a qualifier from SantaMariaModule. attach must run first
 * so the fields are set; getDependencies hands all six to the graph and get unwraps them in the
 * order the constructor declares.
 */
package com.norsazo.cooper.scrapbook;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.account.AccountController;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import retrofit.RestAdapter;

/**
 * A {@code Binding<ScrapbookDataController>} for use with dagger.
 */
public final class ScrapbookDataController$$InjectAdapter extends Binding<ScrapbookDataController>
{
    private Binding<ColourDataRepository> colourRepo;
    private Binding<ProductRepository> productRepo;
    private Binding<String> acceptLanguage;
    private Binding<RestAdapter> restAdapter;
    private Binding<AccountController> accountController;
    private Binding<String> siteCode;

    public ScrapbookDataController$$InjectAdapter()
    {
        super("com.norsazo.cooper.scrapbook.ScrapbookDataController"
            , "members/com.norsazo.cooper.scrapbook.ScrapbookDataController"
            , true
            , ScrapbookDataController.class
        );
    }

    @Override
    public void attach(Linker linker)
    {
        colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ScrapbookDataController.class, getClass().getClassLoader());
        productRepo = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ScrapbookDataController.class, getClass().getClassLoader());
        // Qualified keys are the qualifier annotation, a slash and the type, so the two String
        // bindings are told apart only by their qualifiers.
        acceptLanguage = (Binding<String>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaLanguage()/java.lang.String", ScrapbookDataController.class, getClass().getClassLoader());
        restAdapter = (Binding<RestAdapter>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMaria()/retrofit.RestAdapter", ScrapbookDataController.class, getClass().getClassLoader());
        // The account controller is requested under the Scrapbook qualifier; the constructor then
        // insists it is a SantaMariaAccountController.
        accountController = (Binding<AccountController>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$Scrapbook()/com.norsazo.cooper.account.AccountController", ScrapbookDataController.class, getClass().getClassLoader());
        siteCode = (Binding<String>) linker.requestBinding("@com.norsazo.cooper.santamaria.SantaMariaModule$SantaMariaSiteCode()/java.lang.String", ScrapbookDataController.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(colourRepo);
        getBindings.add(productRepo);
        getBindings.add(acceptLanguage);
        getBindings.add(restAdapter);
        getBindings.add(accountController);
        getBindings.add(siteCode);
    }

    @Override
    public ScrapbookDataController get()
    {
        // Argument order must match the constructor exactly, since both Strings share a type and
        // swapping them would still compile.
        return new ScrapbookDataController(
            colourRepo.get()
            , productRepo.get()
            , acceptLanguage.get()
            , restAdapter.get()
            , accountController.get()
            , siteCode.get()
        );
    }
}
