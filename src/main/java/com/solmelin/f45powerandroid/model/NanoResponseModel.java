package com.solmelin.f45powerandroid.model;

/**
 * Reply of the controller's own HTTP server; unset fields are left out of the JSON.
 */
public class NanoResponseModel {
    private String message;
    /**
     * Boxed, so an unset result stays null and Gson leaves it out rather than writing false.
     */
    private Boolean result;
    private String extras;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
