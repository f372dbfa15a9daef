package com.norsazo.cooper.santamaria;

/**
 * Authentication session object
 */
public class SantaMariaSession {
    /**
     * Authentication session ID
     */
    public final String sessionId;

    /**
     * Scrapbook ID
     */
    public final String scrapbookId;

    /**
     * Neither value is checked, so either may be null.
     */
    public SantaMariaSession(String sessionId, String scrapbookId) {
        this.sessionId = sessionId;
        this.scrapbookId = scrapbookId;
    }
}
