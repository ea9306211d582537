/*
 * Extends the herewhite SDK's GlobalState with an enable flag set in the constructor.
 */
package com.lorderel.profyteacher.entity;

import com.herewhite.sdk.domain.GlobalState;

public class CustomGlobalState extends GlobalState{
    private boolean isEnable;

    /**
     * A null argument throws NullPointerException when unboxed into the primitive field.
     */
    public  CustomGlobalState(Boolean isEnable){
        this.isEnable=isEnable;
    }

}
