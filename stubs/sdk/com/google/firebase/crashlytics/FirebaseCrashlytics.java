// Stand-in for Firebase Crashlytics (needs a Firebase project this build cannot make): keeps the
// user id and prints recorded exceptions.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Only prints. Crashlytics would save a non-fatal report for upload.
     */
    public void recordException(Throwable throwable) {
        System.err.println("FirebaseCrashlytics [" + userId + "]: " + throwable.getMessage());
    }
}
