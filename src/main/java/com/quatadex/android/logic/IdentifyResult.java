package com.quatadex.android.logic;

import com.quatadex.android.util.Protocol;

public enum IdentifyResult {
	OK, WRONG_APPLICATION, WRONG_MODE, WRONG_LIBRARY, OFFLINE;

	/**
	 * BAD_APPLICATION, BAD_MODE and BAD_LIBRARY give the matching WRONG_ value; any other status
	 * than OK gives OFFLINE.
	 */
	public static IdentifyResult fromString(String status) {
		switch (Protocol.SC.StatusType.fromString(status)) {
			case OK:
				return OK;
			case BAD_APPLICATION:
				return WRONG_APPLICATION;
			case BAD_MODE:
				return WRONG_MODE;
			case BAD_LIBRARY:
				return WRONG_LIBRARY;
			default:
				return OFFLINE;
		}
	}

	public boolean isOK() {
		// OFFLINE also counts as OK, so callers carry on without a connection.
		return this == OK || this == OFFLINE;
	}
}
