/*
 * Checked exception with an optional message; it adds no fields or behavior of its own.
 */
package cn.privenex.sdk.exception;

public class NoSuchMaterialException extends Exception {
    public NoSuchMaterialException() {
    }

    public NoSuchMaterialException(String message) {
        super(message);
    }
}
