package com.norsazo.cooper.account;

/**
 * The different types of account the app supports.
 */
public enum AccountType {
    /**
     * Stored as a Serializable in fragment arguments and intent extras, so the constant names must
     * stay stable across process restarts.
     */
    NEWSLETTER, SCRAPBOOK;
}
