/*
 * Immutable holder for the four columns selectList reads, in the order pidx, pcat, ptitle, pview.
 * LikedAdapter uses pidx as the like id and ptitle as the row text.
 */
package com.rennodor.base.response;

/**
 * One row of the like store.
 */
public class Response_DataBase {
    private String pidx, pcat, ptitle, pview;

    public Response_DataBase(String pidx, String pcat, String ptitle, String pview) {
        this.pidx = pidx;
        this.pcat = pcat;
        this.ptitle = ptitle;
        this.pview = pview;
    }

    public String getPidx() {
        return pidx;
    }

    public String getPcat() {
        return pcat;
    }

    public String getPtitle() {
        return ptitle;
    }

    public String getPview() {
        return pview;
    }
}
