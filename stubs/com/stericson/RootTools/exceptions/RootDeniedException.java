/*
 * Stand-in for RootTools' RootDeniedException (see RootTools.java): thrown when a root shell is
 * asked for and root was not granted.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
