/*
 * Checked exception that carries only a detail message.
 */
package com.ixtanix.error;

public class ApiError extends Exception {

    public ApiError(String detailMessage) {
        super(detailMessage);
    }
    
}
