// Stand-in for the Firebase Realtime Database reference: a path in the local data file.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }
}
