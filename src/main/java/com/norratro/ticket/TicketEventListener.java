/*
 * Marker interface for page listeners such as TicketPageListener; it declares no methods.
 */
package com.norratro.ticket;

public interface TicketEventListener {
}
