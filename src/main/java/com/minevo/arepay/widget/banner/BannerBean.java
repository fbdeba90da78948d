/*
 * Data for one banner page: only its picture address.
 */
package com.minevo.arepay.widget.banner;

public class BannerBean {
    /** Picture URL. */
    public String pic;

    public BannerBean(String pic) {
        this.pic = pic;
    }
}
