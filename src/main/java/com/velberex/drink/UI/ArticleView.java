/*
 * Shows one article, putting the title of the passed ArticleItem in a text view and loading the
 * item's url into a WebView, with a back image that closes the screen.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.struct.InfomationResponse;

/**
 * Shows the page of the article passed as the Serializable extra "ARTICLE".
 */
public class ArticleView extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_view);
        // The extra must be present and hold an ArticleItem, because the title and url lines below
        // use it without a check.
        InfomationResponse.ArticleItem item =
                (InfomationResponse.ArticleItem) getIntent().getSerializableExtra("ARTICLE");

        ((TextView) findViewById(R.id.article_text_title)).setText(item.title);
        findViewById(R.id.article_return_img).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.article_web_view);
        // Lets the loaded page run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(item.url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_return_img:
                // Leaves the screen the same way the back key does, returning to whichever screen
                // started it.
                super.onBackPressed();
                break;
        }
    }
}
