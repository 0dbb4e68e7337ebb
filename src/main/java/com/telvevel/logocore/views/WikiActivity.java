/*
 * Shows a title and loads a link in a WebView, both taken from the "name" and "link" strings in
 * the intent, or from saved state after recreation.
 */
package com.telvevel.logocore.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvevel.logocore.R;

public class WikiActivity extends Activity {
    private String title;
    private String url;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent when the activity is recreated.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("name");
            this.url = savedInstanceState.getString("link");
        } else {
            Intent settingsIntent = getIntent();
            this.title = settingsIntent.getStringExtra("name");
            this.url = settingsIntent.getStringExtra("link");
        }

        setContentView(R.layout.activity_wiki);
        TextView textView = ((TextView) findViewById(R.id.wiki_title));
        if (title != null) {
            textView.setText(title);
            // A title longer than 18 characters drops to 18sp.
            if (title.length() > 18) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
        WebView wikiWebView = (WebView) findViewById(R.id.wiki_webview);
        // Setting a plain WebViewClient keeps clicked links inside this WebView instead of handing
        // them to another app.
        wikiWebView.setWebViewClient(new WebViewClient());
        wikiWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same keys that onCreate reads, so a recreated activity restores the same title
        // and page.
        outState.putString("name", title);
        outState.putString("link", url);

        super.onSaveInstanceState(outState);
    }
}
