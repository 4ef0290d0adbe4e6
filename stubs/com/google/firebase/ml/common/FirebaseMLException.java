/*
 * Stand-in for ML Kit's FirebaseMLException (firebase-ml-common is served by no registry).
 */
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {

    public FirebaseMLException(String message) {
        super(message);
    }
}
