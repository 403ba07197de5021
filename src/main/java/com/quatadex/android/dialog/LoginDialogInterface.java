/*
 * Contract for dialogs that log in with a username and password.
 */
package com.quatadex.android.dialog;

public interface LoginDialogInterface {

    LoginDialogInterface EMPTY = new EmptyLoginListener();

    void login(CharSequence username, CharSequence password);
}
