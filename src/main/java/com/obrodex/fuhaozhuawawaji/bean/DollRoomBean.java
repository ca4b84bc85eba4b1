/*
 * Holds one page of a doll room listing: the paging figures reported with it and that page's
 * DollBean items. DollListFragment reads totalPages to decide whether another page may be
 * requested, and voList to fill its grid.
 */
package com.obrodex.fuhaozhuawawaji.bean;

import java.util.ArrayList;

public final class DollRoomBean {
    private int pageNo;
    private int pageSize;
    private int totalCount;
    private int totalPages;

    /**
     * Stored by reference, so getVoList returns that same list and changes to it are seen by every
     * holder.
     */
    private ArrayList<DollBean> voList;

    /**
     * Arguments come in a different order from the fields: total pages, current page, page size,
     * items, total count.
     */
    public DollRoomBean(
            int totalPage,
            int current,
            int size,
            ArrayList<DollBean> children,
            int total) {
        super();
        totalPages = totalPage;
        pageNo = current;
        pageSize = size;
        voList = children;
        totalCount = total;
    }

    public final int getPageNo() {
        return pageNo;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final int getTotalPages() {
        return totalPages;
    }

    public final ArrayList<DollBean> getVoList() {
        return voList;
    }

    public final void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public final void setVoList(ArrayList<DollBean> voList) {
        this.voList = voList;
    }
}
