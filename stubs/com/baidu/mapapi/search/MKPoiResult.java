// Stand-in for the Baidu search SDK's MKPoiResult: one page of a POI search and the totals.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
    private final ArrayList<MKPoiInfo> page;
    private final int total, pageIndex, pages;

    MKPoiResult(ArrayList<MKPoiInfo> page, int total, int pageIndex, int pages) {
        this.page = page;
        this.total = total;
        this.pageIndex = pageIndex;
        this.pages = pages;
    }

    public int getCurrentNumPois() { return page.size(); }

    public int getNumPois() { return total; }

    public int getNumPages() { return pages; }

    public int getPageIndex() { return pageIndex; }

    public ArrayList<MKPoiInfo> getAllPoi() { return page; }
}
