/*
 * Background thread bound to one connection; the constructor sets mode 1, so run reads the next
 * body chunk away from the caller's thread.
 */
package com.norratro.utils.net;

final class ConnectionWorker extends Thread {
    private int mode = 0;
    private HttpConnection connection = null;

    public ConnectionWorker(HttpConnection conn) {
        this.connection = conn;
        this.mode = 1;
    }

    @Override
    public final void run() {
        if (this.mode == 1) {
            this.connection.readNextBody();
        } else {
            this.connection.performRequest();
        }
    }
}
