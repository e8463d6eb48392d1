package alex.exception;

/**
 * Thrown for an event parameter that can never be valid, such as a key over 60 characters.
 */
public class ValidationException extends RuntimeException {

    /**
     * Unchecked, so it reaches the caller without a throws clause.
     */
    public ValidationException(String message) {
        super(message);
    }
}
