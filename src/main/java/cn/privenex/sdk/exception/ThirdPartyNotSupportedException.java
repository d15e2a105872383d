/*
 * Checked exception with an optional message; like its sibling, it adds no fields or behavior.
 */
package cn.privenex.sdk.exception;

public class ThirdPartyNotSupportedException extends Exception {
    public ThirdPartyNotSupportedException() {
    }

    public ThirdPartyNotSupportedException(String message) {
        super(message);
    }
}
