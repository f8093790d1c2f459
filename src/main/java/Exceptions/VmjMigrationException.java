/*
 * Checked error raised when no field, constraint or delta module has the requested name.
 */
package Exceptions;

public class VmjMigrationException extends Exception {

    public VmjMigrationException(String message) {
        super(message);
    }
}
