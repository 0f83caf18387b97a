/*
 * Keeps followed links inside the same WebView by loading each URL and reporting it handled.
 */
package elmeto.co.uk.croppicker.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
