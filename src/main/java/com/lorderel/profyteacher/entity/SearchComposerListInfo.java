/*
 * Wraps one page of ComposerInfo search results with a flag marking the last page. The accessor
 * pair follows bean naming for a property called lastPage.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

public class SearchComposerListInfo extends Entity {


    private static final long serialVersionUID = 1L;
    /**
     * Starts false; the list starts null until setList is called.
     */
    private boolean isLastPage=false;
    private List<ComposerInfo> list;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<ComposerInfo> getList() {
        return list;
    }

    public void setList(List<ComposerInfo> list) {
        this.list = list;
    }

}
