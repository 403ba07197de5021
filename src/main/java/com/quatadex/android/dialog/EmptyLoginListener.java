/*
 * Login callback that ignores the username and password it receives.
 */
package com.quatadex.android.dialog;

final class EmptyLoginListener implements LoginDialogInterface {
    @Override
    public void login(CharSequence username, CharSequence password) {
    }
}
