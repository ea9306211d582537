// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): how the view moves to
// a new camera position.
package com.herewhite.sdk.domain;

public enum AnimationMode {
    Continuous,
    Immediately
}
