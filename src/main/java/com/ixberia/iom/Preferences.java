package com.ixberia.iom;

/**
 * Keys of the values the IOM app stores in the shared preferences named by
 * {@link IOMApplication#PREFERENCES}.
 */
public final class Preferences {

    /**
     * The framework's key for the user id; AbstractStartupActivity and the registration read it.
     */
    public static final String USER_ID = "userid";
    /**
     * The framework's key for the salutation that AbstractStartupActivity reads for the welcome text.
     */
    public static final String GENDER = "gender";
    public static final String FULL_NAME = "fullname";

    private Preferences() {

    }
}
