/*
 * Shadows WebView to record every URL loaded, in call order, while still passing each one to
 * ShadowWebView so getLastLoadedUrl keeps working; finishLoading replays the page-finished
 * callback on the client the inbox set.
 */
package com.evvalio.appinbox.example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView runs no JavaScript: this keeps every URL and javascript: call the inbox
 * hands its page, and finishes a page load as a device would.
 */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {

    /**
     * Public so callers can read and clear it; each WebView's shadow has its own list.
     */
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    public void finishLoading(WebView page) {
        // Reports the most recently loaded URL as the finished page.
        getWebViewClient().onPageFinished(page, getLastLoadedUrl());
    }
}
