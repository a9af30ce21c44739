/*
 * Plain result holder: a success flag, an error message and an untyped payload.
 */
package com.solmelin.f45powerandroid.model;

/**
 * Outcome of a request as the presenters hand it to their views.
 */
public class ResponseClass {
    private boolean success;
    private String errorMessage;
    private Object data;

    /**
     * Leaves success false and the message and data null.
     */
    public ResponseClass() {
    }

    public ResponseClass(boolean success, String errorMessage, Object data) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Has no setter, so data can only come from the three-argument constructor.
     */
    public Object getData() {
        return data;
    }
}
