/*
 * Holds one page of TaokeBean items with the paging figures that came with it, in the same shape
 * as DollRoomBean.
 */
package com.obrodex.fuhaozhuawawaji.bean;

import java.util.ArrayList;

public final class TaokeRoomBean {
    private int totalPages;
    private int pageNo;
    private int pageSize;
    /**
     * Stored by reference; getVoList hands out this same list.
     */
    private ArrayList<TaokeBean> voList;
    private int totalCount;

    /**
     * Argument order is total pages, current page, page size, items, total count, which is not the
     * field declaration order.
     */
    public TaokeRoomBean(
            int totalPage,
            int current,
            int size,
            ArrayList<TaokeBean> children,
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

    public final ArrayList<TaokeBean> getVoList() {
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

    public final void setVoList(ArrayList<TaokeBean> voList) {
        this.voList = voList;
    }
}
