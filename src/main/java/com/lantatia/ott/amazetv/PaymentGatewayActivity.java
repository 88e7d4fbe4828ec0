/*
 * Shows a payment page in a WebView with caching and JavaScript turned off, passing an item name,
 * an amount and transaction identifiers as query parameters.
 */
package com.lantatia.ott.amazetv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PaymentGatewayActivity extends AppCompatActivity {

    WebView webView;

    /**
     * These values go, in this order, into the payment URL's query string as item_name,
     * item_amount, t_id and t_secret_code.
     */
    String item_name;
    String amount;
    String t_id;
    String t_secret_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        webView = (WebView) findViewById(R.id.webview_payment);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(false);
        // Setting a WebViewClient keeps link navigation inside this WebView; both overrides only
        // call the superclass, so they behave as the defaults.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl("http://payments.example/link3/index.php?item_name="+item_name+"&item_amount="+amount+"&t_id="+t_id+"&t_secret_code="+t_secret_code);

    }

}
