package org.welnofen.lib.propeller;

/**
 * The debug output switched on for the SDK; NONE switches every mode off.
 */
class PropellerSDKDebug {
	public enum Mode { NONE, DEFAULT, PUSH_NOTIFICATIONS, ANALYTICS }

	private final Mode mMode;

	public PropellerSDKDebug(Mode mode) {
		mMode = mode;
	}

	public boolean isEnabled(Mode mode) {
		// Only the single mode given at construction is on.
		return (mode != Mode.NONE) && (mode == mMode);
	}
}
