package com.quatadex.android.config.key;

import android.text.TextUtils;

import com.quatadex.android.QuataDex;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.log.LibLog;

/**
 * Parses api key and extracts information from it.
 *
 */
public class ApplicationKeyV1 extends ApplicationKey {

	final String NEW_KEYS_SEPARATOR = "g";
	ServerType serverType = ServerType.UNKNOWN;
	ProfileId profileId = ProfileId.UNKNOWN;

	public ApplicationKeyV1(Configuration configuration) {
		super(configuration);
	}

	@Override
	public void apply() {
		if (profileId == ProfileId.BETA) {
			if (serverType == ServerType.SAAS) {
				configuration.serverURL = "http://beta.example";
			}
			configuration.betaEnabled = true;
			configuration.mode = QuataDex.Mode.QA;
		}
	}

	/**
	 * Extracts part of key witch contains information about application.
	 *
	 * @return application part of key
	 */
	String extractAppKey() {
		String[] splitted = split();
		if (splitted.length != 5) {
			return null;
		}
		return splitted[1];
	}

	/**
	 * Extracts part of key containing checksum
	 *
	 * @return checksum extracted from key
	 */
	String extractChecksum() {
		String[] splitted = split();
		if (splitted.length != 5) {
			return null;
		}
		return splitted[4];
	}

	ProfileId extractProfileId() {
		String[] splitted = split();
		if (splitted.length != 5) {
			return ProfileId.UNKNOWN;
		}
		return ProfileId.fromString(splitted[3]);
	}

	ServerType extractServerType() {
		String[] splitted = split();
		if (splitted.length != 5) {
			return ServerType.UNKNOWN;
		}
		return ServerType.fromString(splitted[2]);
	}

	/**
	 * Extracts version from key string.
	 *
	 * @return version or -1 when invalid
	 */
	int extractVersion() {
		String[] splitted = split();
		if (splitted.length != 5) {
			return -1;
		}
		int result;
		try {
			result = Integer.parseInt(splitted[0]);
		} catch (NumberFormatException e) {
			result = -1;
		}
		return result;
	}

	@Override
	public boolean isValid() {
		boolean result = false;
		if (!TextUtils.isEmpty(configuration.apiKey)) {
			int version = extractVersion();
			if (version == 1) {
				profileId = extractProfileId();
				if (profileId != ProfileId.UNKNOWN) {
					serverType = extractServerType();
					if (serverType != ServerType.UNKNOWN) {
						if (serverType == ServerType.SAAS || !QuataDexConfig.SDK_URL.equals(configuration.serverURL)) {
							String checksum = extractChecksum();
							result = validateChecksum(configuration.apiKey, checksum);
						} else {
							LibLog.e("QuataDex", "ON_PREMISE key type requires setting server url");
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Splits API key into subparts
	 */
	public String[] split() {
		if (configuration.apiKey == null) {
			return new String[0];
		}
		String[] splitted = configuration.apiKey.split(NEW_KEYS_SEPARATOR);
		return splitted;
	}

	/**
	 * Validates checksum by computing adler32 checksum.
	 *
	 * @param fullApiKey
	 *            key for which checksum should be validated
	 * @param checksum
	 *            checksum from api key
	 * @return true iff checksum is valid
	 */
	boolean validateChecksum(String fullApiKey, String checksum) {
		if (!TextUtils.isEmpty(fullApiKey) && !TextUtils.isEmpty(checksum)) {
			String checksumReverse = checksumAdler32(fullApiKey.replace(checksum, ""));
			return checksum.equals(checksumReverse);
		}
		return false;
	}
}
