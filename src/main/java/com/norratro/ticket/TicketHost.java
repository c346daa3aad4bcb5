/*
 * Host that is queried for its version and title, is given load listeners, and is asked to start
 * downloads.
 */
package com.norratro.ticket;

public interface TicketHost {
    public String getVersion();

    public String getTitle();

    void addLoadListener(TicketLoadListener listener);

    void startDownload();
}
