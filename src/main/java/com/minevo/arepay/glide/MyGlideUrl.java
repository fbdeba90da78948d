/*
 * Passes the string straight to GlideUrl and adds nothing of its own.
 */
package com.minevo.arepay.glide;

import com.bumptech.glide.load.model.GlideUrl;

public class MyGlideUrl extends GlideUrl {

    public MyGlideUrl(String url) {
        super(url);
    }
}
