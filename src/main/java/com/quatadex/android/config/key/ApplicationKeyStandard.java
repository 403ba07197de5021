/*
 * Accepts any non-empty apiKey without parsing it and leaves the configuration as it is; it is
 * tried after the versioned format.
 */
package com.quatadex.android.config.key;

import android.text.TextUtils;

import com.quatadex.android.config.Configuration;

public class ApplicationKeyStandard extends ApplicationKey {

    ApplicationKeyStandard(Configuration configuration) {
        super(configuration);
    }

    @Override
    public void apply() {
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(configuration.apiKey);
    }
}
