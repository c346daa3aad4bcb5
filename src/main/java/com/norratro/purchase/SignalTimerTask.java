/*
 * Ends the extra wait in `waitForDisplay` from the `Timer` thread by signalling `argSignal`, if it
 * is set when the task fires; otherwise the task does nothing.
 */
package com.norratro.purchase;

import com.norratro.utils.support.Logger;

import java.util.TimerTask;

final class SignalTimerTask extends TimerTask {

    private final ItemSelector owner;

    SignalTimerTask(ItemSelector param) {
        owner = param;
    }

    @Override
    public final void run() {
        Logger.logVerbose("Timer start"); //$NON-NLS-1$
        if (owner.argSignal != null) {
            Logger.logVerbose("timer mArgView.signal"); //$NON-NLS-1$
            owner.argSignal.signal(false);
        }
    }
}
