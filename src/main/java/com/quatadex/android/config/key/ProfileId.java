/*
 * Profile code read from the fourth part of a version-1 key. fromString returns the matching
 * constant, so "2" gives BETA; non-numeric or unlisted text gives UNKNOWN.
 */
package com.quatadex.android.config.key;

public enum ProfileId {

	DEFAULT(0), SDK(1), BETA(2), UNKNOWN(-1);

	int value;

	ProfileId(int value) {
		this.value = value;
	}

	public static ProfileId fromString(String stringRepresentation) {
		try {
			int value = Integer.parseInt(stringRepresentation);
			for (ProfileId profileId : ProfileId.values()) {
				if (profileId.value == value) {
					return profileId;
				}
			}
		} catch (NumberFormatException e) {
			return UNKNOWN;
		}
		return UNKNOWN;
	}

}
