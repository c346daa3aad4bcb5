package com.norratro.ticket;

public interface TicketGameLauncher {

	void launchTicket();
    void launchMarket(String g);
    void launchRuntime(String g, String[] args);
    void launchGame();
}
