/*
 * Wraps one page of ProductionInfo search results and a last-page flag; isLastPage and setLastPage
 * follow bean naming for a property called lastPage.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class SearchProductionListInfo extends Entity {


    private static final long serialVersionUID = 1L;
    /**
     * Starts false; the list starts null until setList is called.
     */
    private boolean isLastPage=false;
    private List<ProductionInfo> list;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<ProductionInfo> getList() {
        return list;
    }

    public void setList(List<ProductionInfo> list) {
        this.list = list;
    }

}
