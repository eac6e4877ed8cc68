/*
 * Records the URL and body of the latest postUrl call in fields that tests read back through
 * Shadow.extract, instead of posting anything.
 */
package com.syranor.EngineV4;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping what was posted to which address. */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
	String postedUrl;
	byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
