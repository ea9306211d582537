/*
 * Wraps one page of AllScoreInfo search results with a flag marking the last page. The accessor
 * pair follows bean naming for a property called lastPage.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class SearchAllListInfo extends Entity {


    private static final long serialVersionUID = 1L;
    /**
     * Starts false, so a page counts as final only after setLastPage(true).
     */
    private boolean isLastPage=false;
    private List<AllScoreInfo> list;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<AllScoreInfo> getList() {
        return list;
    }

    public void setList(List<AllScoreInfo> list) {
        this.list = list;
    }

}
