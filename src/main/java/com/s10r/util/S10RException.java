/*
 * Unchecked exception that DateUtil and IoUtil throw, so callers need not declare it. Each
 * constructor passes its arguments straight to RuntimeException.
 */
package com.s10r.util;

public class S10RException extends RuntimeException {

    private static final long serialVersionUID = -156706775548584969L;

    public S10RException() {
        super();
    }

    public S10RException(String message, Throwable cause) {
        super(message, cause);
    }

    public S10RException(String message) {
        super(message);
    }

    public S10RException(Throwable cause) {
        super(cause);
    }
}
