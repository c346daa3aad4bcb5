package org.welnofen.lib.propeller;

/**
 * Content laid out on a 1024x640 base, for screens that reach the size thresholds.
 */
class PropellerSDKResourcesLarge extends PropellerSDKResources {
	public PropellerSDKResourcesLarge(int width, int height) {
		super(width, height);
	}

	/**
	 * Each side is twice the small base, so the 1.6 ratio stays the same.
	 */
	@Override
	protected int getSuggestedLongContentDimension() {
		return 1024;
	}

	@Override
	protected int getSuggestedShortContentDimension() {
		return 640;
	}
}
