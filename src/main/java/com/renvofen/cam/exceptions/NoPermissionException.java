package com.renvofen.cam.exceptions;

/**
 * Exception whose message always starts with "no permission".
 */
public class NoPermissionException extends Exception {
    @Override
    public String getMessage() {
        // Appends the superclass message, if any, with no separator between the two parts.
        return super.getMessage() == null ? "no permission" : "no permission" + super.getMessage();
    }
}
