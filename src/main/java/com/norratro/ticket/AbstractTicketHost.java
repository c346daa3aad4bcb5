/*
 * Abstract base for TicketHost implementations; it adds no members of its own.
 */
package com.norratro.ticket;

public abstract class AbstractTicketHost implements TicketHost {

}
