/*
 * Exception carrying a numeric error code with its message; PackageGuard throws it with codes 4
 * and 5.
 */
package app.call;

public final class PackageCheckException extends Exception {
    public final int errorCode;

    public PackageCheckException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
