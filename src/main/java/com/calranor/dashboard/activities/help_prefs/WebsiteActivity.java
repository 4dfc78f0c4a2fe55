/*
 * Shows a web page inside the app. It takes the address from the "redirect_url" intent extra and
 * the toolbar text from the "title" extra, and its close icon finishes the activity.
 */
package com.calranor.dashboard.activities.help_prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class WebsiteActivity extends BaseActivity {

    @BindView(R.id.homeAsUpIcon) ImageView mHomeAsUp;
    @BindView(R.id.webView) WebView mWebView;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens after super.onCreate, which has already set the content view that the
        // lookups need.
        ButterKnife.bind(this);
        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Replaces the back arrow that setDisplayHomeAsUpEnabled just set with a close icon.
        mHomeAsUp.setImageResource(R.drawable.ic_nav_close);

        Intent contextIntent = getIntent();
        String website = contextIntent.getStringExtra("redirect_url");
        String title = contextIntent.getStringExtra("title");
        toolbarTitle.setText(title);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        mWebView.loadUrl(website);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.website_activity_layout;
    }
}
