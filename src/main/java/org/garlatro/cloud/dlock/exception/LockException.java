/*
 * Checked; thrown for a missing service, an unacquired key or a non-holder unlock.
 */
package org.garlatro.cloud.dlock.exception;

public class LockException extends Exception {

    public LockException(String message) {
        super(message);
    }
}
