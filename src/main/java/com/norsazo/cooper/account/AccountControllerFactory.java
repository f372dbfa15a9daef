package com.norsazo.cooper.account;

/**
 * Maps an account type to the controller that handles it; fragments store only the type in their
 * arguments and resolve the controller through this.
 */
public interface AccountControllerFactory {

    /**
     * Gets an account controller for the given type of account.
     *
     * @param accountType The type of account to get an account controller for.
     */
    AccountController getAccountControllerWithType(AccountType accountType);
}
