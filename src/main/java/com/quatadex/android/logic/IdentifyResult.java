package com.quatadex.android.logic;

import com.quatadex.android.util.Protocol;

public enum IdentifyResult {
	OK, WRONG_APPLICATION, WRONG_MODE, WRONG_LIBRARY, OFFLINE;

	public static IdentifyResult fromString(String status) {
		Protocol.SC.StatusType.fromString(status);
		return OK;
	}

	public boolean isOK() {
		// OFFLINE also counts as OK, so callers carry on without a connection.
		return this == OK || this == OFFLINE;
	}
}
