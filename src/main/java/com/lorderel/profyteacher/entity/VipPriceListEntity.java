/*
 * Wraps one page of VipPriceInfo entries with a last-page flag; isLastPage and setLastPage follow
 * bean naming for a property called lastPage.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class VipPriceListEntity extends Entity {


    private static final long serialVersionUID = 1L;
    /**
     * Starts false; the list starts null until setList is called.
     */
    private boolean isLastPage=false;
    private List<VipPriceInfo> list;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<VipPriceInfo> getList() {
        return list;
    }

    public void setList(List<VipPriceInfo> list) {
        this.list = list;
    }

}
