/*
 * Stand-in for the old Facebook Android SDK's DialogError (com.facebook.android), which no
 * registry here serves. This is a stand-in: the sign-in dialog could not be shown or loaded.
 */
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
