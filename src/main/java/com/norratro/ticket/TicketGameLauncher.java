/*
 * The four launch actions that the menu, the loader web view and the launcher call: ticket,
 * market, runtime and game.
 */
package com.norratro.ticket;

public interface TicketGameLauncher {

	void launchTicket();
    void launchMarket(String applicationId);
    void launchRuntime(String applicationId, String[] args);
    void launchGame();
}
