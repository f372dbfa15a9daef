package com.norsazo.cooper.base;

/**
 * A screen fragment whose host shows its title.
 */
public interface CooperFragment {

    /**
     * The title for the host to show, or null to keep the current one.
     */
    String getTitle();
}
