/*
 * Hosts a web page inside a WebView, watches its navigations for a result page, and reports the
 * outcome back to PayTypeActivity. A caller opens it through start, which passes the address under
 * the "url" extra; initData loads that address with a Referer header, and the two client callbacks
 * then take over. A load error hides the page behind an error view and keeps the failing address
 * so that a tap on that view can retry it. The loading dialog opened on retry is closed by the
 * progress callback once loading nears its end.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.widget.TitleBar;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TitleBar titleBar;
    private ViewAnimator viewAnimator;
    private FrameLayout errorLayout;
    /**
     * Set by onReceivedError and read by the retry click; it stays null until a load has failed.
     */
    private String failingUrl;

    /**
     * The "url" key must match the one initData reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_browsers;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        webView = (WebView) findViewById(R.id.webView);
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnim);
        errorLayout = (FrameLayout) findViewById(R.id.fl_error);
        // Runs after the views are found because it configures webView and installs both clients
        // on it.
        initWebSettings();
    }

    @Override
    public void initListener() {
        super.initListener();
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // webView becomes null after onDestroy, so a late tap does nothing.
                if (webView != null) {
                    DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", JrmfClient.getBaseUrl());
                    // Uses the same Referer header as the first load; the dialog opened here is
                    // closed in onProgressChanged.
                    webView.loadUrl(failingUrl, extraHeaders);
                    // Child 0 shows the page again, the reverse of the switch to child 1 in
                    // onReceivedError.
                    viewAnimator.setDisplayedChild(0);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle bundle) {
        // Without extras there is no address to load, so the screen closes at once; this relies on
        // initView having set titleBar and webView.
        if (bundle != null) {
            titleBar.getIvBack().setVisibility(View.GONE);
            titleBar.setTitle(getString(R.string.jrmf_wp_wx));
            String url = bundle.getString("url");
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", JrmfClient.getBaseUrl());
            webView.loadUrl(url, extraHeaders);
        } else {
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    private void initWebSettings() {
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP resources inside an HTTPS page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 8 * 1024 * 1024 gives 8,388,608 bytes of application cache, stored under the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8M
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setAllowFileAccess(true);

        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setupWebViewClient();
        setupWebChromeClient();
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (view != null) {
                    // Replacing the failed page with a blank one hides the WebView's own error
                    // page behind the error view.
                    view.loadUrl("about:blank");
                }

                viewAnimator.setDisplayedChild(1);
                WebViewActivity.this.failingUrl = failingUrl;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(url);
                if (url.contains("result.shtml")) {
                    H5ResultBean resultBean = parseResult(url);
                    if (resultBean == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_wp_deposit_h5_notify_error));
                        LogUtil.e("生成ResultBean失败：" + url);
                    } else {
                        // Only the exact code "SUCCESS" counts as success; PayTypeActivity, if
                        // still open, gets "0000" before this screen closes.
                        if ("SUCCESS".equals(resultBean.resultCode)) {
                            PayTypeActivity payTypeActivity = (PayTypeActivity) CusActivityManager.getInstance().findActivity(PayTypeActivity.class);
                            if (payTypeActivity != null) {
                                payTypeActivity.finishWithResult("0000");
                            }
                            finish();
                        } else {
                            // The message arrives percent-encoded in the address, so it is decoded
                            // before display; a failure also closes the screen.
                            ToastUtil.showToast(context, URLDecoder.decode(resultBean.respMsg));
                            finish();
                        }
                    }
                } else if (url.startsWith("weixin")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, getString(R.string.jrmf_wp_no_wx_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Other links load without the Referer header that initData and the retry add.
                    view.loadUrl(url);
                }
                return true;
            }

        });
    }

    private H5ResultBean parseResult(String url) {
        H5ResultBean resultBean = null;
        // The pattern is a regex in which "." matches any character and "/?" allows an optional
        // slash, so the text after the marker, "?" included, ends up in split[1].
        String[] split = url.split("result.shtml/?");
        if (split != null && split.length >= 2) {
            String[] properties = split[1].split("&");
            // Fields are read by position, not by name: for "?t=7&resultCode=SUCCESS&respMsg=ok"
            // each part keeps what follows its first "=", giving "7", "SUCCESS" and "ok". A part
            // with no "=" is kept whole, since indexOf returns -1. Fewer than three parts yields
            // null.
            if (properties != null && properties.length >= 3) {
                resultBean = new H5ResultBean();
                resultBean.transCode = properties[0].substring(properties[0].indexOf("=") + 1);
                resultBean.resultCode = properties[1].substring(properties[1].indexOf("=") + 1);
                resultBean.respMsg = properties[2].substring(properties[2].indexOf("=") + 1);
            }
        }
        return resultBean;
    }

    class H5ResultBean {
        public String transCode;
        public String resultCode;
        public String respMsg;
    }

    private void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Closing at 95 rather than 100 dismisses the dialog slightly early; any exception
                // from the close is logged rather than thrown.
                if (newProgress >= 95) {
                    try {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                    } catch (Exception e) {
                        LogUtil.e("CommonProgressDialog", e);
                    }
                }

            }
        });
    }

    /**
     * With an empty body the back key neither steps back in the page nor closes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and the field is cleared so that
        // the retry listener skips it.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


}
