/*
 * Last fallback key: it holds no configuration, is never valid and applies nothing.
 */
package com.quatadex.android.config.key;

public class ApplicationKeyEmpty extends ApplicationKey {

	ApplicationKeyEmpty() {
		super(null);
	}

	@Override
	public void apply() {
	}

	@Override
	public boolean isValid() {
		return false;
	}
}
