/*
 * A Runnable that calls refreshWidgets on the problem screen it holds, so a refresh can be posted
 * and run later.
 */
package com.quatadex.android.ui;

class ProblemRefresher implements Runnable {
    final ProblemActivity problemActivity;

    ProblemRefresher(final ProblemActivity problemActivity) {
        this.problemActivity = problemActivity;
    }

    @Override
    public void run() {
        problemActivity.refreshWidgets();
    }
}
