/*
 * Marker interface for state listeners; it declares no methods.
 */
package com.norratro.ticket;

public interface TicketStateListener {
}
