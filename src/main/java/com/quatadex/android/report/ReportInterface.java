/*
 * Entry points for starting a bug report or a feedback report.
 */
package com.quatadex.android.report;

public interface ReportInterface
{
    public void reportBug();

    public void reportFeedback();
}
