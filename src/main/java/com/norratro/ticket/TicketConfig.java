/*
 * Final class that declares no members.
 */
package com.norratro.ticket;

public final class TicketConfig {
}
