/*
 * Immutable holder for one account, built from a log-in response or used as a placeholder. It
 * keeps the credentials, the account name and number, and the pricing state with its message.
 */
package com.norsazo.cooper.commerce.account;

public class UserAccount {
    public final String username;
    public final String password;
    public final String accountName;
    public final String accountNumber;
    /**
     * A boxed Boolean taken straight from the response's pricing flag.
     */
    public final Boolean pricingLive;
    public final String pricingNotLiveMessage;

    UserAccount(String username, String password, String accountName, String accountNumber, Boolean pricingLive,
                String pricingNotLiveMessage) {
        this.username = username;
        this.password = password;
        this.accountName = accountName;
        this.accountNumber = accountNumber;
        this.pricingLive = pricingLive;
        this.pricingNotLiveMessage = pricingNotLiveMessage;
    }
}
