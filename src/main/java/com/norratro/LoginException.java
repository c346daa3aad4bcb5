package com.norratro;

/**
 * Thrown when a call needs a logged-in user and there is none.
 */
public class LoginException extends Exception {

    /**
     * This is a checked exception, so every caller that needs a login has to handle it.
     */
    public LoginException(String message) {
        super(message);
    }
}
