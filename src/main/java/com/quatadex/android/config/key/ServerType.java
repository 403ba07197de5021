/*
 * Server kind read from the third part of a version-1 key. fromString maps "0" to SAAS and "1" to
 * ON_PREMISE; anything else, including null or non-numeric text, gives UNKNOWN.
 */
package com.quatadex.android.config.key;

public enum  ServerType {

    SAAS(0), ON_PREMISE(1), UNKNOWN(-1);

    int value;

    ServerType(int value) {
        this.value = value;
    }

	public static ServerType fromString(String stringRepresentation) {
		try {
			int value = Integer.parseInt(stringRepresentation);
			for (ServerType serverType : ServerType.values()) {
				if (serverType.value == value) {
					return serverType;
				}
			}
		} catch (NumberFormatException e) {
			return UNKNOWN;
		}
		return UNKNOWN;
	}
}
