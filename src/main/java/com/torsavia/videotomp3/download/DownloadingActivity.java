/*
 * Turns a TikTok, Douyin or Instagram post link into a local mp3 file and returns its path to the
 * calling activity. A WebView loads the link with a desktop user agent. When the first page
 * finishes, the activity fetches and parses HTML, queries the Instagram GraphQL endpoint, or waits
 * for injected JavaScript to report page data through JsBridge. A successful route ends in
 * downloadVideo or downloadAudio, whose DownloadCallback passes the file to convertToMp3, and that
 * finishes with RESULT_OK. The shared downloading flag stops the bridge methods and the
 * page-finished handler from starting a second route, while a main-thread Handler runs the delayed
 * script injection, a three-minute timeout and the error dialogs. A native ad slot is filled from
 * AdManager while the screen is visible.
 */
package com.torsavia.videotomp3.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.bean.V2MBean;
import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.AdLoadCallback;
import unnamed.AdManager;
import unnamed.AnalyticsLogger;
import unnamed.CacheDirs;
import unnamed.DownloadRequest;
import unnamed.FfmpegAudioHelper;
import unnamed.FileDownloadCallback;
import unnamed.FileNameUtils;
import unnamed.HostRequest;
import unnamed.InsParser;
import unnamed.JsScripts;
import unnamed.NativeAd;
import unnamed.NetManager;
import unnamed.NetRequest;
import unnamed.NumberUtils2;
import unnamed.Prefs;
import unnamed.ProFeatures;
import unnamed.RequestCallback;
import unnamed.TiktokParser;

public class DownloadingActivity extends BaseActivity {

    /**
     * Message codes for handler: 1001 runs the one-time script injection, 1002 shows the error
     * dialog with logging type 1, and 1003 shows it with type 2.
     */
    private static final int WHAT_INJECT_JS = 1001;
    private static final int WHAT_DIALOG_404 = 1002;
    private static final int WHAT_DIALOG_500 = 1003;

    /**
     * Seconds before the WHAT_DIALOG_404 timeout fires; scheduleTimeout multiplies by 1000, so 3 *
     * 60 gives a delay of 180,000 ms.
     */
    private static final int TIMEOUT = 3 * 60;
    private static final String JS_TAG = "DownloadWebView";
    /**
     * Name under which JsBridge is exposed to page scripts; the javascript: URL in handler calls
     * JsObje.getTk by this exact name, so both must change together.
     */
    private static final String JS_BRIDGE = "JsObje";
    /**
     * Intent extra keys written by start and read back in initWebView.
     */
    private static final String TAG_URL = "f8jn0Pd3C";
    private static final String SHORTCODE = "fg4n0Gd7C";
    /**
     * Tag put on every download request so onDestroy can cancel them with cancelByTag; the
     * page-fetch and GraphQL requests are built without it and rely on their isFinishing checks
     * instead.
     */
    private static final String TAG_PROCESS = "o1a5g5L";
    /**
     * Public because the caller reads the mp3 path under this key from the result Intent.
     */
    public static final String KEY_ORIGINAL_FILE_PATH = "fu4crl0X";

    // Audio urls collected from the page data, keyed by the author's unique id
    public static ArrayMap<String, String> audioUrls = new ArrayMap<>();
    private TextView urlText;
    /**
     * Source kind passed by the caller: 8 selects the Instagram paths, 7 picks the other toolbar
     * title, and -1 is stored when the extra is missing.
     */
    private byte sourceType;
    private Context context;
    private WebView webView;
    /**
     * Post link from the Intent; parseInsHtml rewrites it in place to the embed page, and
     * getHomeUrl and fetchInsVideo read whatever it holds at that moment.
     */
    private String url;
    /**
     * Desktop browser user agent set on the WebView and reused as the User-Agent header for
     * non-Instagram audio downloads.
     */
    private String userAgent;
    /**
     * True once a fetch or download route has started; onBackPressed uses it to ask before
     * leaving, the bridge methods use it to ignore repeat triggers, and failed requests,
     * convertToMp3 and the error dialog's close button clear it.
     */
    private boolean downloading;
    /**
     * Set by the first WHAT_INJECT_JS message so the script is injected at most once, however many
     * times onPageFinished fires.
     */
    private boolean injected = false;
    /**
     * Author id expected in the post link; tryDownloadTiktok downloads only when it equals a key
     * of audioUrls.
     */
    private String pendingKey = "";
    private TextView statusText;
    private View loadingView;
    private TextView fileNameText;
    private TextView infoText;
    private TextView progressLabel;
    private ProgressBar progressBar;
    private ProgressBar loadingBar;
    private Toolbar toolbar;

    /**
     * Preferences key; when it holds true, loadAd returns before doing anything.
     */
    private static final String PREF_AD_REMOVED = "kmgJSgyY";
    private ViewGroup adContainer;
    private NativeAd adView;
    /**
     * True while this screen wants an ad shown; loadAd sets it even before an ad exists so
     * adLoadCallback can show one that arrives later, and hideAdView clears it on stop.
     */
    private boolean adShown = false;

    /**
     * Bound to the main looper so WebView and dialog calls made while handling messages run on the
     * UI thread; messages that arrive while the activity is finishing are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            switch (msg.what) {
                case WHAT_INJECT_JS: {
                    Logs.d(JS_TAG, "inject js, what=" + msg.what + ",isInjectJS=" + injected);
                    if (injected) {
                        return;
                    }
                    if (msg.what == WHAT_INJECT_JS) {
                        injected = true;
                    }
                    // Instagram pages get JsScripts.INJECT_JS; other pages pass the innerHTML of
                    // the first element with that class to JsBridge.getTk, and if no element
                    // matches, the script throws before reaching the bridge.
                    String js = isInstagram() ? JsScripts.INJECT_JS : "javascript:JsObje.getTk(document.querySelector('.ezyffqw0').innerHTML)";
                    webView.loadUrl(js);
                    break;
                }
                // Type 1 passes an empty message, so the dialog keeps its layout text; type 2
                // shows R.string.da.
                case WHAT_DIALOG_404:
                    showErrorDialog("", 1);
                    break;
                case WHAT_DIALOG_500:
                    showErrorDialog(getString(R.string.da), 2);
                    break;
            }
        }
    };

    /**
     * Starts this screen for a result; the caller gets RESULT_OK with the mp3 path under
     * KEY_ORIGINAL_FILE_PATH, or RESULT_CANCELED.
     */
    public static void start(Activity activity, String url, byte sourceType, int reqCode) {
        Intent intent = new Intent(activity, DownloadingActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(SHORTCODE, sourceType);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onBackPressed() {
        // While a route is running, the user must confirm: the negative button cancels and
        // finishes, and the positive one only closes the dialog so the work goes on.
        if (downloading) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ds)
                    .setNegativeButton(R.string.dq, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.b0, null)
                    .show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run first because initWebView writes to toolbar and
        // urlText, and initAd looks up the ad container afterwards.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.a_);
        initViews();
        initWebView();
        initAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAd();
        // Cancels tagged downloads, then drops pending handler messages so a delayed injection or
        // timeout dialog cannot reach the WebView destroyed just below.
        NetManager.manager().cancelByTag(TAG_PROCESS);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, the ad is shown again and the processing page view
        // is logged under the flow name.
        loadAd();
        String flowName = getFlowName();
        AnalyticsLogger.logEvent(flowName, "ProcessingPage");
        AnalyticsLogger.logFlowEvent(flowName, "ProcessingPage");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding on stop clears adShown, so the next onStart lets loadAd show the ad again.
        hideAdView();
    }

    private boolean isInstagram() {
        return sourceType == 8;
    }

    private String getDocId() {
        // Falls back to a fixed id when ProFeatures gives an empty one; the value is sent as the
        // doc_id parameter in fetchInsVideo.
        String docId = ProFeatures.getDocId();
        if (TextUtils.isEmpty(docId)) {
            return "25531498899829322";
        }
        return docId;
    }

    private void finishWithResult(String path) {
        // Sole path that sets RESULT_OK; the mp3 path travels back in the result Intent.
        Intent intent = new Intent();
        intent.putExtra(KEY_ORIGINAL_FILE_PATH, path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private boolean hideAdView() {
        // Returns true only when an ad was showing and is now hidden.
        if (adContainer == null) return false;
        if (adShown) {
            adContainer.setVisibility(View.GONE);
            adShown = false;
            return true;
        }
        return false;
    }

    private void showLoading() {
        // Shows the progress area and hides the status text and the page-loading bar once a route
        // has a media URL.
        loadingView.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    private void initViews() {
        toolbar = findViewById(R.id.zv);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        urlText = findViewById(R.id.a0y);
        loadingBar = findViewById(R.id.ta);
        statusText = findViewById(R.id.a2b);
        loadingView = findViewById(R.id.nw);
        fileNameText = findViewById(R.id.a21);
        infoText = findViewById(R.id.a18);
        progressLabel = findViewById(R.id.a2c);
        progressBar = findViewById(R.id.gd);
    }

    private void initWebView() {
        // A missing or empty link ends the screen at once with RESULT_CANCELED; onCreate still
        // goes on to call initAd afterwards.
        url = getIntent().getStringExtra(TAG_URL);
        if (TextUtils.isEmpty(url)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        sourceType = getIntent().getByteExtra(SHORTCODE, (byte) -1);
        // Seeds the author id from the original link; onPageFinished can replace it with one taken
        // from a redirected URL.
        pendingKey = parseAuthor(url);
        toolbar.setTitle(getString(sourceType == 7 ? R.string.pi : R.string.gs));
        urlText.setText(url);
        webView = findViewById(R.id.a53);
        WebSettings settings = webView.getSettings();
        userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36 Edg/131.0.0.0";
        settings.setUserAgentString(userAgent);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // No caching, so every visit fetches the page and its data afresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Registers the bridge before the first load so scripts on the first page can already call
        // JsObje.
        webView.addJavascriptInterface(new JsBridge(this), JS_BRIDGE);
        // The WebView loads the result of HostRequest.mapUrl, while the field url keeps the
        // caller's link for the HTTP fetches below.
        webView.loadUrl(HostRequest.mapUrl(url));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title beginning with 500, 400 or 404 is treated as an error page and
                // shows the type 1 dialog.
                if (!TextUtils.isEmpty(title) && (title.startsWith("500") || title.startsWith("400") || title.startsWith("404"))) {
                    showErrorDialog("", 1);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logs.d(JS_TAG, "onPageFinished, url=" + url);
                // Landing on the site's bare home page counts as failure: the type 1 dialog is
                // shown and neither the injection nor a fetch is started.
                if (isHomePage(url)) {
                    Logs.d(JS_TAG, "redirect to home page");
                    showErrorDialog("", 1);
                    return;
                }
                // A redirected TikTok-style URL may carry the author id; the newest non-empty one
                // wins.
                if (!isInstagram() && !TextUtils.isEmpty(parseAuthor(url))) {
                    pendingKey = parseAuthor(url);
                }
                // Every finished page schedules the injection 3 seconds later, but the injected
                // flag lets only the first one run.
                handler.sendEmptyMessageDelayed(WHAT_INJECT_JS, 3000);
                // Only the first finished page starts a fetch route; later page loads see
                // downloading already true.
                if (!downloading) {
                    downloading = true;
                    if (isInstagram()) {
                        // If the page ended on the login page, the embed route is skipped and the
                        // GraphQL query runs with the shortcode from the original link.
                        if (url.contains("accounts/login")) {
                            fetchInsVideo();
                        } else {
                            parseInsHtml();
                        }
                    } else {
                        parseTiktokHtml();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logs.d(JS_TAG, "onPageStarted, url=" + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logs.d(JS_TAG, "onReceivedError, isForMainFrame=" + request.isForMainFrame());
                if (request.isForMainFrame()) {
                    showErrorDialog("", 1);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from opening any scheme other than http(s) or
                // file, so links to other schemes leave the page in place.
                if (!url.startsWith("http") && !url.startsWith("file")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Arms the three-minute timeout; downloadVideo and downloadAudio remove it, and getUrl
        // clears every pending message.
        scheduleTimeout();
    }

    // The author's unique id in a TikTok post link such as ".../@name/video/123", else ""
    private static String parseAuthor(String url) {
        int start = url == null ? -1 : url.indexOf("/@");
        if (start < 0) return "";
        int end = url.indexOf('/', start + 2);
        return url.substring(start + 2, end < 0 ? url.length() : end);
    }

    private boolean isHomePage(String url) {
        if (isInstagram()) {
            return false;
        }
        // Only exact home URLs count, compared ignoring case; an Instagram source never counts.
        if (url.contains("douyin.com")) {
            return url.equalsIgnoreCase("https://www.douyin.com/") || url.equalsIgnoreCase("https://www.douyin.com/home");
        }
        return url.equalsIgnoreCase("https://www.tiktok.com/");
    }

    private void scheduleTimeout() {
        Message msg = Message.obtain();
        msg.what = WHAT_DIALOG_404;
        handler.sendMessageDelayed(msg, TIMEOUT * 1000L);
    }

    private void parseInsHtml() {
        int index = url.lastIndexOf("?");
        if (index > 0) {
            url = url.substring(0, index) + "embed/";
        } else {
            if (url.lastIndexOf("/") == url.length() - 1) {
                url = url + "embed/";
            } else {
                url = url + "/embed/";
            }
        }
        Logs.d(JS_TAG, "process ins html=" + url);
        NetRequest request = NetManager.builder().url(url).build();
        request.enqueue(new RequestCallback() {
            @Override
            public void onSuccess(String result, String method) {
                if (isFinishing()) return;
                // The first result from InsParser is taken as the video URL; a null or empty
                // result shows the type 2 dialog.
                ArrayList<String> data = InsParser.parse(result);
                showLoading();
                if (data != null && data.size() != 0) {
                    downloadVideo(data.get(0));
                } else {
                    showErrorDialog(getString(R.string.da), 2);
                }
            }

            @Override
            public void onFailure(NetRequest request, Exception e, String statusCode) {
                if (isFinishing()) return;
                Logs.d(JS_TAG, "parse html error=" + e.getLocalizedMessage());
                downloading = false;
                showErrorDialog(getString(R.string.da), 2);
            }
        });
    }

    private void fetchInsVideo() {
        JSONObject json = new JSONObject();
        try {
            // The variables JSON carries the shortcode parsed from the field url, and it is sent
            // with doc_id as request parameters.
            json.put("shortcode", parseShortcode(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest request = NetManager.builder()
                .param("variables", json.toString())
                .param("doc_id", getDocId())
                .url("https://www.instagram.com/graphql/query")
                .build();
        request.enqueue(new RequestCallback() {
            @Override
            public void onSuccess(String result, String method) {
                if (isFinishing()) return;
                try {
                    JSONObject json = new JSONObject(result);
                    // Expects data.xdt_shortcode_media.video_url; a missing inner object or field
                    // throws JSONException and ends in the same error dialog as a missing data
                    // key.
                    if (json.has("data")) {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject media = data.getJSONObject("xdt_shortcode_media");
                        String videoUrl = media.getString("video_url");
                        showLoading();
                        downloadVideo(videoUrl);
                    } else {
                        downloading = false;
                        showErrorDialog(getString(R.string.da), 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    downloading = false;
                    showErrorDialog(getString(R.string.da), 2);
                }
            }

            @Override
            public void onFailure(NetRequest request, Exception e, String statusCode) {
                if (isFinishing()) return;
                Logs.d(JS_TAG, "process ins error=" + e.getLocalizedMessage());
                downloading = false;
                showErrorDialog(getString(R.string.da), 2);
            }
        });
    }

    // Extracts the post code from an Instagram link such as ".../p/<code>/"
    private String parseShortcode(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String code = url;
        if (code.contains("https://www.instagram.com/")) {
            code = code.replace("https://www.instagram.com/", "");
        } else if (code.contains("http://instagram.com/")) {
            code = code.replace("http://instagram.com/", "");
        }
        int index = code.indexOf("?");
        if (index != -1) {
            code = code.substring(0, index);
        }
        index = code.indexOf("/");
        if (index == -1) return code;
        // A single segment such as "ABC/" has its only slash at the end and just loses it, giving
        // "ABC".
        if (index == code.length() - 1) {
            code = code.substring(0, index);
        } else {
            code = code.substring(index + 1, code.endsWith("/") ? code.length() - 1 : code.length());
        }
        return code;
    }

    private void parseTiktokHtml() {
        Logs.d(JS_TAG, "process ins html=" + url);
        NetRequest request = NetManager.builder().url(url).build();
        request.enqueue(new RequestCallback() {
            @Override
            public void onSuccess(String result, String method) {
                if (isFinishing()) return;
                // The first result from TiktokParser is downloaded as the video; a null or empty
                // result shows the type 2 dialog.
                ArrayList<String> data = TiktokParser.parse(result);
                showLoading();
                if (data != null && data.size() != 0) {
                    downloadVideo(data.get(0));
                } else {
                    Logs.d(JS_TAG, "parse tiktok html error");
                    showErrorDialog(getString(R.string.da), 2);
                }
            }

            @Override
            public void onFailure(NetRequest request, Exception e, String statusCode) {
                if (isFinishing()) return;
                Logs.d(JS_TAG, "parse html error=" + e.getLocalizedMessage());
                downloading = false;
                showErrorDialog(getString(R.string.da), 2);
            }
        });
    }

    private void loadAd() {
        // Nothing happens when the preference flag is set, when there is no container, or when an
        // ad is already meant to be showing.
        if (Prefs.getBoolean(PREF_AD_REMOVED, false)) return;
        if (adContainer == null) return;
        if (adShown) return;
        adShown = true;
        // Prefers the manager's freshly loaded ad and destroys a different one held before, so at
        // most one NativeAd is kept.
        NativeAd ad = AdManager.getInstance().getLoadedAd();
        if (ad != null && ad.isLoaded()) {
            if (adView != ad && adView != null) {
                adView.destroy();
            }
            adView = ad;
        }
        if (adView != null && adView.isLoaded()) {
            // A stale ad is destroyed and a reload is requested; the new ad arrives through
            // adLoadCallback, which shows it because adShown is still true.
            if (adView.isStale()) {
                adView.destroy();
                adView = null;
                AdManager.getInstance().load();
            } else {
                showAd(adView);
            }
        } else {
            AdManager.getInstance().load();
        }
    }

    private void showAd(NativeAd ad) {
        if (adContainer == null) return;
        View view = ad.getAdView();
        if (view == null) return;
        // If the ad view already sits in adContainer, it is only made visible; otherwise it is
        // detached from its old parent first, because a View can have only one parent and addView
        // would throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            if (parent == adContainer) {
                adContainer.setVisibility(View.VISIBLE);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                AdManager.getInstance().onAdShown(ad);
                return;
            }
            parent.removeView(view);
        }
        adContainer.removeAllViews();
        adContainer.addView(view, ad.getLayoutParams());
        adContainer.setVisibility(View.VISIBLE);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        // Reports each display to AdManager, on both the reuse path and the re-attach path.
        AdManager.getInstance().onAdShown(ad);
    }

    private void showErrorDialog(String message, int type) {
        // Non-cancelable, so the user must pick close or feedback, and both end the screen.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.e2, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(dialogView)
                .show();
        dialogView.findViewById(R.id.ku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing downloading before onBackPressed makes it take the no-confirm branch
                // and finish with RESULT_CANCELED.
                if (dialog != null) {
                    dialog.dismiss();
                }
                downloading = false;
                onBackPressed();
            }
        });
        dialogView.findViewById(R.id.a1i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isFinishing()) {
                    FeedBackActivity.start(DownloadingActivity.this);
                    finish();
                }
            }
        });
        TextView infoText = dialogView.findViewById(R.id.a1w);
        if (!TextUtils.isEmpty(message)) {
            infoText.setText(message);
        }
        // Type 2 logs DownloadFailed_Error and any other positive type logs Processing_Error; zero
        // or below logs nothing.
        if (type > 0) {
            String flowName = getFlowName();
            String eventKey = type == 2 ? "DownloadFailed_Error" : "Processing_Error";
            AnalyticsLogger.logEvent(flowName, eventKey);
            AnalyticsLogger.logFlowEvent(flowName, eventKey);
        }
    }

    private void downloadAudio(final String audioUrl) {
        // JavascriptInterface methods run on a WebView background thread, so the work is posted to
        // the toolbar's queue to run on the main thread.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // An empty URL does nothing and leaves downloading unchanged.
                if (TextUtils.isEmpty(audioUrl)) return;
                handler.removeMessages(WHAT_DIALOG_404);
                downloading = true;
                showLoading();
                // Downloaded beside the videos: the mp3 made from it goes to the output folder,
                // which would otherwise be the download's own path.
                String dir = FileNameUtils.getDownloadDirectory(DownloadingActivity.this).getAbsolutePath()
                        + File.separator + "DownloadVideo";
                // The file gets an .mp3 name right away, e.g. "tiktok_<millis>.mp3"; convertToMp3
                // later writes its output to a cache directory under the same base name.
                String name = (isInstagram() ? "ins_" : "tiktok_") + System.currentTimeMillis() + ".mp3";
                if (fileNameText != null) {
                    fileNameText.setText(name);
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", getHomeUrl());
                // Non-Instagram downloads also send the WebView's cookies for the home URL and the
                // same user agent, so the request carries the page session; Instagram gets only
                // the Referer.
                if (!isInstagram()) {
                    String cookie = CookieManager.getInstance().getCookie(getHomeUrl());
                    if (!TextUtils.isEmpty(cookie)) {
                        headers.put("Cookie", cookie);
                    }
                    headers.put("User-Agent", userAgent);
                }
                // Tagged with TAG_PROCESS so onDestroy cancels it; the cast is needed because url
                // returns the builder's base type.
                DownloadRequest req = (DownloadRequest) NetManager.builder().tag(TAG_PROCESS)
                        .headers(headers)
                        .url(audioUrl);
                NetRequest request = req.build();
                request.enqueue(new DownloadCallback(dir, name));
            }
        });
    }

    private void tryDownloadTiktok() {
        Logs.printInfo(JS_TAG, "try Download Tiktok, isDownloading=" + downloading);
        // Needs an author id, at least one stored URL and no running route; if any is missing,
        // getTk may still find a match later from the page HTML.
        if (TextUtils.isEmpty(pendingKey) || audioUrls.isEmpty() || downloading) {
            return;
        }
        String downloadUrl = "";
        Set<Map.Entry<String, String>> entrySet = audioUrls.entrySet();
        // Linear scan for the entry whose key equals pendingKey; with no match, downloadUrl stays
        // empty and nothing is started.
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            if (pendingKey.equals(key)) {
                downloadUrl = entry.getValue();
                Logs.printInfo(JS_TAG, "downloadUrl=" + downloadUrl);
                break;
            }
        }
        if (TextUtils.isEmpty(downloadUrl)) return;
        downloadAudio(downloadUrl);
    }

    private String getHomeUrl() {
        // Used as the Referer and as the cookie source; Douyin or TikTok is chosen by whether the
        // current link contains douyin.com.
        if (isInstagram()) {
            return "https://www.instagram.com/";
        }
        return url.contains("douyin.com") ?
                "https://www.douyin.com/" : "https://www.tiktok.com/";
    }

    private void downloadVideo(String url) {
        // Same DownloadVideo directory that downloadAudio uses.
        String dir = FileNameUtils.getDownloadDirectory(this).getAbsolutePath() + File.separator +
                "DownloadVideo";
        String name = createVideoFileName();
        // With the timeout removed, a slow download is no longer cut off after three minutes.
        handler.removeMessages(WHAT_DIALOG_404);
        if (fileNameText != null) {
            // Shows the name the mp3 will have: "tiktok_<millis>.mp4" is displayed as
            // "tiktok_<millis>.mp3".
            fileNameText.setText(name.replace("mp4", "mp3"));
        }
        Map<String, String> headers = new HashMap<>();
        // Only a Referer header here, with no cookie or user agent, unlike downloadAudio.
        headers.put("Referer", getHomeUrl());
        DownloadRequest req = (DownloadRequest) NetManager.builder().tag(TAG_PROCESS)
                .headers(headers)
                .url(url);
        NetRequest request = req.build();
        request.enqueue(new DownloadCallback(dir, name));
    }

    private String getFlowName() {
        // Analytics flow name: sourceType 8 logs under IGAudioFlow and every other value under
        // TiktokAudioFlow.
        return sourceType == 8 ? "IGAudioFlow" : "TiktokAudioFlow";
    }

    /**
     * Expects a percentage from 0 to 100, fed by DownloadCallback and set to 100 once conversion
     * succeeds.
     */
    private void updateProgress(int progress) {
        if (progressLabel != null) {
            progressLabel.setText(progress + "%");
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void convertToMp3(File file) {
        Map<String, String> info = FfmpegAudioHelper.getVideoInfo(file.getAbsolutePath());
        // The value read from the info map must parse to a non-negative number; a null map or a
        // missing or unparsable entry (default -1) rejects the file with the type 2 dialog.
        long audioStream = info == null ? -1L : NumberUtils2.parseLong(info.get("1UgQUfkN"), -1L);
        if (audioStream < 0) {
            downloading = false;
            showErrorDialog(getString(R.string.da), 2);
            return;
        }
        V2MBean bean = new V2MBean();
        bean.setFilePath(file.getAbsolutePath());
        // Output goes to the Instagram or TikTok cache directory under the downloaded file's base
        // name, e.g. "tiktok_<millis>.mp4" becomes "<dir>/tiktok_<millis>.mp3".
        String dir = isInstagram() ? CacheDirs.getInsDirectory() : CacheDirs.getTiktokDirectory();
        String name = FileNameUtils.stripExtension(file.getName());
        String audioPath = dir + File.separator + name + ".mp3";
        Logs.d(JS_TAG, "audio path=" + audioPath);
        bean.setOutPath(audioPath);
        bean.setType(sourceType);
        bean.setSourcePath("libmp3lame");
        bean.setOutputPath("128000");
        bean.setTitle("44100");
        bean.setAlbum("2");
        // A result of 0 counts as success; downloading is cleared before the check, so after a
        // failure the back button needs no confirmation.
        int result = FfmpegAudioHelper.videoToMp3(bean);
        Logs.d(JS_TAG, "convert mp3 result=" + result);
        downloading = false;
        if (result == 0) {
            String flowName = getFlowName();
            AnalyticsLogger.logEvent(flowName, "AudioConvertSuccess");
            AnalyticsLogger.logFlowEvent(flowName, "AudioConvertSuccess");
            // The downloaded source is deleted only after a successful conversion; on failure it
            // stays in DownloadVideo.
            boolean deleted = CacheDirs.deleteFile(file.getAbsolutePath());
            Logs.d(JS_TAG, "delete video file result=" + deleted);
            updateProgress(100);
            finishWithResult(audioPath);
        } else {
            showErrorDialog(getString(R.string.da), 2);
        }
    }

    private void initAd() {
        // Every ad method checks this container for null, so a layout without it turns all ad
        // handling off.
        adContainer = findViewById(R.id.bc);
        if (adContainer == null) return;
        // The listener registered here is removed in releaseAd; both sit behind the same container
        // check, so they stay paired.
        AdManager.getInstance().addListener(adLoadCallback);
        AdManager.getInstance().load();
    }

    private void releaseAd() {
        if (adContainer == null) return;
        adContainer.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        AdManager.getInstance().removeListener(adLoadCallback);
    }

    private String createVideoFileName() {
        return (isInstagram() ? "ins_" : "tiktok_") +
                System.currentTimeMillis() + ".mp4";
    }

    private class JsBridge {
        private final Activity activity;

        public JsBridge(Activity activity) {
            this.activity = activity;
        }

        /**
         * Receives JSON page data from the page script; any parse error is swallowed, so malformed
         * or unknown data stores nothing and triggers no download.
         */
        @JavascriptInterface
        public void tk(String json) {
            try {
                handleTkJson(json);
                tryDownloadTiktok();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stores the author id and the music url from either page data format
        private void handleTkJson(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            // Shape one reads itemInfo.itemStruct.author.uniqueId and music.playUrl; shape two
            // reads item_info.item_basic, with the creator id under playlist.creator or directly
            // under creator, and the first entry of music.basic.music_play.play_url.
            if (jsonObject.has("itemInfo")) {
                JSONObject itemInfo = jsonObject.getJSONObject("itemInfo");
                JSONObject itemStruct = itemInfo.getJSONObject("itemStruct");
                JSONObject author = itemStruct.getJSONObject("author");
                String id = author.getString("uniqueId");
                JSONObject music = itemStruct.getJSONObject("music");
                String audioUrl = music.getString("playUrl");
                // audioUrls is static, so entries outlive this activity for the life of the
                // process; a repeated id replaces the earlier URL.
                audioUrls.put(id, audioUrl);
                Logs.d(JS_TAG, "id=" + id + ",audioUrl=" + audioUrl);
            } else if (jsonObject.has("item_info")) {
                JSONObject itemInfo = jsonObject.getJSONObject("item_info");
                JSONObject itemBasic = itemInfo.getJSONObject("item_basic");
                String id = "";
                if (itemBasic.has("playlist")) {
                    Logs.d(JS_TAG, "json has playlist tag");
                    JSONObject playlist = itemBasic.getJSONObject("playlist");
                    JSONObject creator = playlist.getJSONObject("creator");
                    JSONObject base = creator.getJSONObject("base");
                    id = base.getString("unique_id");
                } else if (itemBasic.has("creator")) {
                    Logs.d(JS_TAG, "json has creator tag");
                    JSONObject creator = itemBasic.getJSONObject("creator");
                    JSONObject base = creator.getJSONObject("base");
                    id = base.getString("unique_id");
                }
                JSONObject music = itemBasic.getJSONObject("music").getJSONObject("basic")
                        .getJSONObject("music_play");
                JSONArray urlArray = music.getJSONArray("play_url");
                // Only the first URL of play_url is kept; an empty array throws and is swallowed
                // in tk.
                audioUrls.put(id, (String) urlArray.get(0));
                Logs.d(JS_TAG, "id=" + id + ",audioUrl=" + urlArray.get(0));
            }
        }

        @JavascriptInterface
        public void getTk(String html) {
            // Gets the innerHTML sent by the injected script and picks the first stored entry
            // whose author id appears anywhere in that text.
            if (activity == null || TextUtils.isEmpty(html)) return;
            if (downloading) return;
            Logs.printInfo(JS_TAG, "getTk html=" + html);
            String downloadUrl = "";
            try {
                Set<Map.Entry<String, String>> entrySet = audioUrls.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    if (html.contains(key)) {
                        downloadUrl = entry.getValue();
                        Logs.printInfo(JS_TAG, "downloadUrl=" + downloadUrl);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                // Sending WHAT_DIALOG_500 instead of calling showErrorDialog keeps the dialog on
                // the main thread; it shows as a type 2 error.
                handler.sendEmptyMessage(WHAT_DIALOG_500);
            } else {
                downloadAudio(downloadUrl);
            }
        }

        @JavascriptInterface
        public void getUrl(String info, final String url) {
            Logs.d(JS_TAG, "getUrl isDownloading=" + downloading + "\nurl=" + url);
            // Accepts only http(s) or blob URLs reported by the page, and only while no route is
            // running.
            if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) return;
            if (!(url.startsWith("http") || url.startsWith("blob"))) return;
            if (downloading) return;
            Logs.d(JS_TAG, "getUrl title=" + info + ",\nurl=" + url);
            // Clears the pending injection and the timeout together, then claims the route before
            // posting the work.
            handler.removeCallbacksAndMessages(null);
            downloading = true;
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    // A blob: URL exists only inside the page and cannot be fetched, so the
                    // GraphQL route is used; any other URL is downloaded directly.
                    if (url.startsWith("blob")) {
                        fetchInsVideo();
                    } else {
                        showLoading();
                        downloadVideo(url);
                    }
                }
            });
        }
    }

    /**
     * Saves into the directory and file name given to FileDownloadCallback, reports progress, and
     * hands the finished file to convertToMp3.
     */
    private class DownloadCallback extends FileDownloadCallback {

        /**
         * @param outputPath   the directory to save the file in.
         * @param outputFileId the name of the saved file.
         */
        public DownloadCallback(String outputPath, String outputFileId) {
            super(outputPath, outputFileId);
        }

        @Override
        public void onProgress(float progress, long completed, String method) {
            if (isFinishing()) return;
            // Progress arrives as a fraction, so 0.425 becomes 42 after the int cast truncates it.
            updateProgress((int) (progress * 100));
        }

        @Override
        public void onSuccess(File file, String method) {
            if (isFinishing()) return;
            Logs.d(JS_TAG, "download finish path=" + file.getAbsolutePath());
            // convertToMp3 may already have finished the activity, and VideoDownloaded is logged
            // afterwards whether or not conversion succeeded.
            convertToMp3(file);
            String flowName = getFlowName();
            AnalyticsLogger.logEvent(flowName, "VideoDownloaded");
            AnalyticsLogger.logFlowEvent(flowName, "VideoDownloaded");
        }

        @Override
        public void onFailure(NetRequest request, Exception e, String method) {
            if (isFinishing()) return;
            Logs.d(JS_TAG, "download file error=" + e.getLocalizedMessage());
            downloading = false;
            showErrorDialog(getString(R.string.da), 2);
        }
    }

    /**
     * Takes each newly loaded ad unless the slot is showing one that was clicked, or one that is
     * still loaded and not stale.
     */
    private final AdLoadCallback<NativeAd> adLoadCallback = new AdLoadCallback<NativeAd>() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            if (adContainer == null) return;
            if (adShown) {
                if (adView != null && (adView.isClicked() ||
                        (adView.isLoaded() && !adView.isStale()))) {
                    return;
                }
            }
            // Destroys the replaced ad so only the newest one is held.
            if (adView != null && adView != ad) {
                adView.destroy();
            }
            adView = ad;
            // Shows the ad only while the screen wants one; otherwise it is kept for the next
            // loadAd.
            if (adShown) {
                showAd(adView);
            }
        }
    };
}
