// Stand-in for Amazon Mobile Analytics' InitializationException, which no registry serves.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
