package com.quatadex.android.config;

import com.quatadex.android.QuataDex;

/**
 * Interface for builder used for building QuataDex configuration
 */
public interface IBuilder {

    /**
     * Enable or disable testing provided by UTest
     * @param enable if true then UTest test is enabled
     * @return builder interface
     */
    IBuilder withUTestEnabled(boolean enable);

    /**
     * Sets API key which identifies QuataDex application
     * @param apiKeyResourceId resource identifier that contains API key
     * @return builder interface
     */
    IBuilder withAPIKey(int apiKeyResourceId);

    /**
     * Sets API key which identifies QuataDex application
     * @param apiKey API key in string format
     * @return builder interface
     */
    IBuilder withAPIKey(String apiKey);

    /**
     * sets device id which identifies QuataDex device
     * @param deviceID device identifier
     * @return builder interface
     */
    IBuilder withDeviceID(String deviceID);

    /**
     * Sets mode which QuataDex will operate in
     * @param mode QuataDex operation mode
     * @return builder interface
     */
    IBuilder withMode(QuataDex.Mode mode);

    /**
     * Enable shake detection for activation of feedback  displaying
     * Shake detection is enabled by default.
     * @param enable if true then shake detection is enabled
     * @return builder interface
     */
    IBuilder withReportOnShakeEnabled(boolean enable);

    /**
     * Sets default user placed in 'User' field of feedback reports
     * @param user string representing user
     * @return builder interface
     */
    IBuilder withDefaultUser(String user);

    /**
     * Sets server URL address to be contacted by QuataDex
     * @param url URL of QuataDex server
     * @return builder interface
     */
    IBuilder withServerURL(String url);

    /**
     * Builds configuration object
     * @return builded configuration
     */
    Configuration build();

    /**
     * Sets whether an option to close QuataDex is offered.
     * 
     * @param option
     *            if true, an option of close the QuataDex will be created.
     * @return configuration builder
     */
    IBuilder withCloseOption(boolean option);
}
