package org.welnofen.lib.propeller;

/**
 * Content laid out on a 512x320 base (half the large one), for screens below the size thresholds.
 */
class PropellerSDKResourcesSmall extends PropellerSDKResources {
	public PropellerSDKResourcesSmall(int width, int height) {
		super(width, height);
	}

	/**
	 * This is half of 1024x640 on each side with the same 1.6 ratio, so only the scale differs.
	 */
	@Override
	protected int getSuggestedLongContentDimension() {
		return 512;
	}

	@Override
	protected int getSuggestedShortContentDimension() {
		return 320;
	}
}
