/*
 * Load listener that TicketGameMenu.init registers with its host. On each onLoadUrl it posts a
 * GameLoadRunnable to the menu's handler, so the version update runs there; if posting fails, it
 * logs the error instead of throwing.
 */
package com.norratro.ticket;

import com.norratro.utils.common.Logger;

final class MenuLoadListener implements TicketLoadListener {
	
	final TicketGameMenu menu;
	
	MenuLoadListener(TicketGameMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onLoadUrl() {
        try {
			Logger.info("GameDataListener.OnloadUrlListener type:1");
            menu.handler.post(new GameLoadRunnable(this));
		}
		catch (Exception e) {
			Logger.error("load error type:1 e:" + e.toString());
		}
	}
}
