/*
 * Checked exception that only carries a message string.
 */
package app.billing;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
