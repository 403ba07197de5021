/*
 * Base for the strategies that check configuration.apiKey and may adjust the configuration.
 * newInstance tries V1, then Standard, then Empty, and keeps the first whose isValid() returns
 * true. Because V1's isValid() also fills in the profile and server type, apply() must run after
 * that check.
 */
package com.quatadex.android.config.key;

import com.quatadex.android.config.Configuration;

import java.util.zip.Adler32;

public abstract class ApplicationKey {

	Configuration configuration;

	ApplicationKey(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Returns 0 for null; the bytes come from the platform's default charset.
	 */
	public static long adler32(String string) {
		if (null == string) {
			return 0L;
		}
		Adler32 a = new Adler32();
		byte[] bytes = string.getBytes();
		a.update(bytes, 0, bytes.length);
		return a.getValue();

	}

	public static String checksumAdler32(String string) {
		// Gives lowercase hex without leading zeros, for example 255 becomes "ff".
		return Long.toHexString(adler32(string));
	}

	public static ApplicationKey newInstance(Configuration configuration) {
		ApplicationKey applicationKey = new ApplicationKeyV1(configuration);
		if (!applicationKey.isValid()) {
			applicationKey = new ApplicationKeyStandard(configuration);
			if (!applicationKey.isValid()) {
				applicationKey = new ApplicationKeyEmpty();
			}
		}
		return applicationKey;
	}

	public abstract void apply();

	public abstract boolean isValid();
}
