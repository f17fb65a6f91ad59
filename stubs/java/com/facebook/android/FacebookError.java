/*
 * Stand-in for the old Facebook Android SDK's FacebookError (com.facebook.android), which no
 * registry here serves. This is a stand-in: an error answered by the Facebook service.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
