// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the error handed to
// Promise.catchEx.
package com.herewhite.sdk.domain;

public class SDKError extends Exception {
    public SDKError(String message) {
        super(message);
    }
}
