/*
 * Hands out the account controller for an account type from a fixed map. The map is filled once,
 * at injection, with the newsletter and scrapbook controllers.
 */
package com.norsazo.cooper.santamaria;

import com.norsazo.cooper.account.AccountController;
import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.account.AccountType;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class SantaMariaAccountControllerFactory implements AccountControllerFactory {

    private final Map<AccountType, AccountController> accountControllers;

    @Inject
    public SantaMariaAccountControllerFactory(
            @SantaMariaModule.Newsletter AccountController newsletterController,
            @SantaMariaModule.Scrapbook AccountController scrapbookController) {
        accountControllers = Maps.newHashMap();
        accountControllers.put(AccountType.NEWSLETTER, newsletterController);
        accountControllers.put(AccountType.SCRAPBOOK, scrapbookController);
    }

    @Override
    public AccountController getAccountControllerWithType(AccountType accountType) {
        // Returns null for any account type other than the two registered ones, and for null.
        return accountControllers.get(accountType);
    }
}
