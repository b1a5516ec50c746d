/*
 * Shows a web page in a WebView, injects a script once the page settles, and downloads the video
 * address handed back through a JavaScript bridge. onCreate sets the layout, runs initViews to
 * configure the WebView and keep its settings, then runs setupWebView to register the bridge and
 * clients and load the page. setupWebView reads those settings, so this order is required. Each
 * finished load schedules one delayed injection. getTk on the bridge registered as JsObje then
 * queues a download with cookie, user-agent and referer headers, and its callbacks only log.
 */
package com.torsavia.videotomp3.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.FileDownloadCallback;
import unnamed.FileNameUtils;
import unnamed.NetManager;
import unnamed.InjectScripts;
import unnamed.DownloadRequest;
import unnamed.NetRequest;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    private WebSettings settings;
    private String url;
    private String userAgent;
    /**
     * Holds the last posted injection so a later page finish can cancel it before posting a new
     * one.
     */
    private Runnable pendingInjectTask;

    private void setupWebView() {
        // Fixed start page; the field is set only here.
        url = "https://vt.tiktok.com/ZSNvrmxRH/";

        // Read from the WebView's own settings so the download request sends the same user agent
        // as the page session.
        userAgent = settings.getUserAgentString();
        // Registered before loadUrl because an added JavaScript interface only becomes visible to
        // pages loaded after it is added.
        webView.addJavascriptInterface(new VideoJsBridge(this, webView), "JsObje");
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (!TextUtils.isEmpty(title) && title.startsWith("500")) {
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logs.printInfo("okhVebview", "onPageFinished, url=" + url);
                super.onPageFinished(view, url);

                // Runs on every finished load, including redirects; scheduleJsInjection coalesces
                // them into one injection.
                scheduleJsInjection();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logs.printInfo("okhVebview", "onPageStarted, url=" + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.zv);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        webView = findViewById(R.id.a53);
        // Passing true also clears the disk cache, so each opening starts without files cached on
        // earlier visits.
        webView.clearCache(true);

        // Kept in a field because setupWebView reads the user agent from it.
        settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // Needed by the page itself and by the injected script and the JsObje bridge.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Wide viewport together with overview mode fits the page to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets a secure page load some insecure subresources instead of blocking them all.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

    }

    /**
     * 3 秒延迟注入 JS
     */
    private void scheduleJsInjection() {
        // Debounces: each call cancels the task still pending, so three page finishes 1 second
        // apart lead to one injection, 3 seconds after the last.
        if (pendingInjectTask != null) {
            webView.removeCallbacks(pendingInjectTask);
        }
        pendingInjectTask = () -> injectJs();
        webView.postDelayed(pendingInjectTask, 3000L);
    }

    /**
     * 执行 JS 注入
     */
    private void injectJs() {
        Logs.printInfo("okhVebview", "inject tiktok js");
        // Loads the script constant into whichever page is showing when the delay expires.
        webView.loadUrl(InjectScripts.TIKTOK_JS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        // Must run before setupWebView, which uses the webView and settings fields set here.
        initViews();
        setupWebView();

    }

    /**
     * Inner class so its callbacks can check isFinishing on the owning activity.
     */
    private class DownloadCallback extends FileDownloadCallback {

        public DownloadCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void onProgress(float downloadProgress, long total, String filePath) {
            // Stops logging once the activity is closing.
            if (isFinishing()) {
                return;
            }
            // The last value scales the fraction to a percentage and truncates it, so 0.457 logs
            // as 45.
            Log.i("okhVebview", "progress=" + downloadProgress + ",total=" + total + ",downloadProgress=" + (int) (downloadProgress * 100));
        }

        @Override
        public void onFailure(NetRequest call, Exception e, String filePath) {
            Log.i("okhVebview", "error=" + e.getLocalizedMessage());

        }

        @Override
        public void onSuccess(File file1, String filePath) {
            if (isFinishing()) {
                return;
            }
            Log.i("okhVebview", "download path=" + file1.getAbsolutePath());
        }
    }

    /**
     * Exposed to page scripts as JsObje; the page can call only the methods marked with
     * JavascriptInterface.
     */
    private class VideoJsBridge {
        private Activity activity;
        private WebView webView;

        public VideoJsBridge(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        // JS 回调：data 作为下载地址，带上 Cookie 和 UA 下载视频
        @JavascriptInterface
        public void getTk(String data) {
            // Ignores calls once the activity is finishing or when either reference is missing.
            if (activity == null || activity.isFinishing() || webView == null) {
                return;
            }
            // Files go to a DownloadVideo folder under the app's download directory.
            String dir = FileNameUtils.getDownloadDirectory(WebViewActivity.this).getAbsolutePath() + File.separator + "DownloadVideo";
            // The millisecond timestamp keeps names distinct; a call at time 123 gives a name
            // ending in _123.mp4.
            String fileName = "tiktok_" + System.currentTimeMillis() + ".mp4";

            // Takes cookies for the video address from the WebView's shared store, so the request
            // carries the session the page built. getCookie returns null when none are stored.
            String cookieString = CookieManager.getInstance().getCookie(data);

            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "https://www.tiktok.com/");
            headers.put("Cookie", cookieString);
            headers.put("User-Agent", userAgent);

            DownloadRequest builder = NetManager.builder()
                    .headers(headers)
                    .url(data);

            // enqueue hands the request to NetManager, and DownloadCallback then receives progress
            // and the result.
            builder
                    .build()
                    .enqueue(new DownloadCallback(dir, fileName));
        }
    }
}
