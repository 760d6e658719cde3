// Host stand-in: the cause of the failure of a background job whose abort was asked.
package com.matrixone.apps.domain.util;

public class AbortedException extends Exception {

    public AbortedException(String message) {
        super(message);
    }
}
