/*
 * A singleton that sends links of the app's own scheme to SplashscreenActivity and turns down
 * every other URL.
 */
package com.obvizo.v2.core.data.links;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public final class GBLinksManager {

    private static final GBLinksManager INSTANCE = new GBLinksManager();

    private GBLinksManager() {
    }

    public static GBLinksManager instance() {
        return INSTANCE;
    }

    /** Opens a link of the app's scheme with SplashscreenActivity; false for any other URL. */
    public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
        if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        // The URL becomes the intent's data, which SplashscreenActivity parses for the section.
        bundle.context.startActivity(new Intent(bundle.context, SplashscreenActivity.class).setData(Uri.parse(url)));
        return true;
    }
}
