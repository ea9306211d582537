// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the SDK's settings
// (the app identifier of the whiteboard project and whether the SDK logs).
package com.herewhite.sdk;

public class WhiteSdkConfiguration {
    private final String appIdentifier;
    private final boolean log;

    public WhiteSdkConfiguration(String appIdentifier, boolean log) {
        this.appIdentifier = appIdentifier;
        this.log = log;
    }
}
