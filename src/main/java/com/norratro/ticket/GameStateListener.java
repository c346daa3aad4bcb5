/*
 * State listener that TicketGameMenu creates for itself; it only holds that menu.
 */
package com.norratro.ticket;

final class GameStateListener implements TicketStateListener {

	final TicketGameMenu menu;
	
	GameStateListener(TicketGameMenu gameMenu) {
		menu = gameMenu;
	}
}
