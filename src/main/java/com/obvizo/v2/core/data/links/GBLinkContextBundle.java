package com.obvizo.v2.core.data.links;

import android.content.Context;

/** Where a link is opened: the context, the link and its section. */
public class GBLinkContextBundle {

    public final Context context;
    public final String url;
    public final String sectionId;

    private GBLinkContextBundle(Context context, String url, String sectionId) {
        this.context = context;
        this.url = url;
        this.sectionId = sectionId;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
        return new GBLinkContextBundle(context, url, sectionId);
    }
}
