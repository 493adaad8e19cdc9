/*
 * Shows the user agreement page from ApiUrls.agreementUrl in a WebView. initData configures the
 * WebView before loading, so the clients and settings are in place for the first request. A
 * loading dialog opens with the request and is closed by the chrome client's progress callback.
 * Every link tapped in the page loads in the same WebView.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.urls.ApiUrls;
import com.velnetor.walletpaylib.widget.TitleBar;

public class EnBrowserActivity extends BaseActivity {

    private WebView webView;
    private TitleBar titleBar;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EnBrowserActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_browsers;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters: the settings and clients must be set before loadUrl, or the first load
        // would run without them.
        configureWebView();
        loadAgreement();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    private void loadAgreement() {
        titleBar.setTitle("示例支付用户协议");
        // Closed by JrmfWebViewChromeClient once progress reaches 95.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...");
        webView.loadUrl(ApiUrls.agreementUrl);
    }

    private void configureWebView() {
        // Scroll bars are drawn over the content instead of taking layout space.
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();

        webView.setWebViewClient(new JrmfWebViewClient());
        webView.setWebChromeClient(new JrmfWebViewChromeClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, http resources inside an https page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // The application cache is capped at 8 MiB (1024 × 1024 × 8 = 8,388,608 bytes) and stored
        // under the app's cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    static class JrmfWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the url in this WebView and returns true, so the system does not hand the link
            // to another app.
            view.loadUrl(url);
            return true;
        }
    }

    class JrmfWebViewChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // The dialog closes at 95 rather than 100. This callback can fire more than once at or
            // above 95, so the close call can run more than once.
            if (newProgress >= 95) {
                DialogDisplay.getInstance().dialogCloseLoading(EnBrowserActivity.this);
            }
        }
    }
}
