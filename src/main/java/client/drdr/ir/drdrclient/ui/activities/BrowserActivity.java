/*
 * onCreate takes the title, back icon, spinner and WebView from its layout, turns on JavaScript
 * and loads the address from the extras. The webView field is shared with onBackPressed, which
 * asks it for page history before leaving the screen.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;

/**
 * In-app page viewer: loads the "url" extra in a WebView under the "toolbarText" title. Links
 * open in the same view, and back walks the page history before closing.
 */
public class BrowserActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // A missing toolbarText extra passes null, and the TextView then shows an empty title.
        toolbarTitle.setText(getIntent().getStringExtra("toolbarText"));
        ImageView back = findViewById(R.id.back);
        // The toolbar arrow closes the screen at once, skipping the page history that the system
        // back key walks.
        back.setOnClickListener(v -> finish());

        // The spinner is hidden when the first page finishes and is never shown again, so later
        // link loads run without it.
        ProgressBar progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Installing any WebViewClient is what keeps clicked links inside this WebView rather than
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
