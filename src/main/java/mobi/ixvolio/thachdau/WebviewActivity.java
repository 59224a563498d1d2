package mobi.ixvolio.thachdau;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.ixvolio.thachdau.model.SystemConfig;

/**
 * The survey page (SystemConfig.feedback_link), opened from the daily rewards.
 */
public class WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SystemConfig.feedback_link);
    }
}
