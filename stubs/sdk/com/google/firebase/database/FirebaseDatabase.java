// Stand-in for Firebase Realtime Database (needs a Firebase project this build cannot make):
// references read the JSON that the backend stand-in holds at the reference's URL.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Takes any URL. Firebase throws for a URL outside this database.
     */
    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(url);
    }
}
