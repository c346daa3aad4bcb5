/*
 * Posted by TitleShowTask: makes the splash title visible and gives it focus; a failure is logged
 * rather than thrown back to the handler.
 */
package com.norratro.sns;

import android.view.View;

import com.norratro.utils.common.Logger;

final class TitleShowRunnable implements Runnable {
    final TitleShowTask task;

    TitleShowRunnable(TitleShowTask titleShowTask) {
        this.task = titleShowTask;
    }

    @Override
    public final void run() {
        try {
            this.task.splash.mTitle.setVisibility(View.VISIBLE);
            this.task.splash.mTitle.requestFocus();
        } catch (Exception e) {
            Logger.error("############# requestFocus error");
        }
    }
}
