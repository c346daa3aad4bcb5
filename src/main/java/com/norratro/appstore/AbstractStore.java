package com.norratro.appstore;

import com.norratro.config.ServiceInterface;

/**
 * Shared defaults for every store. Subclasses that need a ticket type or their own market link
 * override these.
 */
public abstract class AbstractStore implements ServiceInterface {
    @Override
    public String getTicketTypeQuery() {
        // An empty string means this store adds no ticket type. Only some subclasses override
        // this.
        return "";
    }

    @Override
    public String getMarketUrlPrefix() {
        return "market://details?id=";
    }
}
