package com.norratro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norratro.ticket.BaseGameLauncher;
import com.norratro.ticket.TicketGameMenu;
import com.norratro.utils.common.Logger;

/**
 * Drives the ticket game menu for a GgeeActivity and keeps the built menu on that activity, so
 * later launchTicket calls reuse it instead of rebuilding it.
 */
public final class TicketMenuController extends BaseGameLauncher {
    final GgeeActivity activity;

    public TicketMenuController(GgeeActivity activity, Context context) {
        super(context);
        this.activity = activity;
        Logger.debug("TicketController create");
    }

    @Override
    public final void launchTicket() {
        try {
            // Once ticketUi exists, the menu is only shown again. The layout and init steps below
            // run only on the first call.
            if (this.activity.ticketUi != null) {
                this.activity.ticketUi.initVersion(this.activity);
                return;
            }

            Logger.debug("R.layout.layout_game_menu");
            int serviceID = GgeeSdk.getInstance().getServiceId();
            // Service ids 2 and 3 get the _gg menu layout and every other id gets the default one.
            if (serviceID == GgeeSdk.SERVICE_ID_AMAZON || serviceID == GgeeSdk.SERVICE_ID_GLOBAL) {
                this.activity.setContentView(R.layout.ggee_layout_game_menu_gg);
            } else {
                this.activity.setContentView(R.layout.ggee_layout_game_menu);
            }
        } catch (Exception e) {
            Logger.error("********************* setView error:" + e.toString());
            // Relaunch the activity, then end this process
            try {
                // The intent is read before finish() so the same launch intent starts the new
                // instance. The process is killed even when this relaunch throws.
                Intent intent = this.activity.getIntent();
                this.activity.finish();
                this.activity.startActivity(intent);
            } catch (Exception e2) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        try {
            // If building or initialising the menu throws, the error is logged and ticketUi is
            // cleared, so a later call builds it again.
            this.activity.ticketUi = new TicketGameMenu();
            this.activity.ticketUi.init(this.activity,
                    GgeeSdk.getInstance().getApplicationId(),
                    this.activity.apiUrl,
                    this.activity.ticketCallback,
                    this.activity.ticketListener,
                    GgeeSdk.getInstance().getApplicationIcon());
        } catch (Exception e) {
            Logger.error("********************* ticket menu init error:" + e.toString());
            this.activity.ticketUi = null;
        }
    }

    @Override
    public final void launchGame() {
        Logger.debug("playGame");
        // Starts the game's own activity in this package by the class name from GgeeSdk. This
        // activity finishes even when that launch fails.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(this.activity.getPackageName(), GgeeSdk.getInstance().getClassName()));
        try {
            this.activity.startActivity(intent);
        } catch (Exception e) {
        }
        this.activity.finish();
    }
}
