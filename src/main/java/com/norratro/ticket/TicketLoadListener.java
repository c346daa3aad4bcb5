package com.norratro.ticket;

public interface TicketLoadListener {
	
	void onLoadUrl();
}
