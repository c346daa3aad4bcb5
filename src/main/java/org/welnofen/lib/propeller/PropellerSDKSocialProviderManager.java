package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The social providers the game declared, each with its capabilities.
 */
class PropellerSDKSocialProviderManager {
	private final Map<String, Set<String>> mProviders = new HashMap<String, Set<String>>();

	public void add(String provider, Set<String> capabilities) {
		// The set is copied, so later changes to the caller's set do not reach this provider. A
		// repeated provider replaces the earlier one.
		mProviders.put(provider, new HashSet<String>(capabilities));
	}

	/**
	 * True if one provider has every capability asked for.
	 */
	public boolean hasCapabilities(String[] capabilities) {
		for (Set<String> providerCapabilities : mProviders.values()) {
			boolean hasAll = true;
			// An empty array leaves hasAll true, so any provider answers true. With no providers
			// the result is false.
			for (String capability : capabilities) {
				hasAll = hasAll && providerCapabilities.contains(capability);
			}
			if (hasAll) {
				return true;
			}
		}
		return false;
	}
}
