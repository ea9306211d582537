/*
 * An event carrying one index; MusicImageTable posts it with 1 after switching the whiteboard to
 * scene 1.
 */
package com.lorderel.profyteacher.entity.eventbus;

public class ChangeWhiteIndexAction {
    public int index = 0;

    public ChangeWhiteIndexAction(int index) {
        this.index = index;
    }
}
