package com.norratro.utils.support;

public final class WaitSignal {

	private boolean signaled = false;
	
	private boolean result = false;
	
	// a signal given before the wait starts is kept, so the wait returns at once
	public final synchronized void signal(final boolean result) {
		
		this.result = result;
		this.signaled = true;
		notifyAll();
	}
	
	public final synchronized boolean waitForSignal() {
		
		// The loop guards against wakeups without a signal. signaled is never reset, so later
		// waits return the last result at once.
		while (!signaled) {
			
			try {
				wait();
			}
			catch (InterruptedException e) {
				
				Logger.logError("waitForSignal interrupted");
				// An interrupt ends the wait with false, as if the signal had been false.
				return false;
			}
		}
		
		return result;
	}
}
