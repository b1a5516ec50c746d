/*
 * Fills a banner with an app promotion instead of a network ad. loadBanner reads options from
 * localExtras, gets recommendation JSON through AppUtils and builds a view for one randomly picked
 * entry. Parsed entries live in a static list that all instances share: each pick removes its
 * entry, and the JSON is parsed again only once the list is empty. Text is set at once, while the
 * icon and cover bitmaps are decoded from local files on background threads and applied through a
 * main-looper Handler. A click opens the entry's market URL and reports the click; onInvalidate
 * detaches the view and drops the entry.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cc.promote.utils.AppUtils;
import unnamed.BitmapUtils;
import unnamed.CoverSizeChangeListener;
import unnamed.DisplayUtils;
import unnamed.PackageChecker;
import unnamed.RecommendAd;

public class RecommendNativeBanner extends CustomEventBanner {
    private CustomEventBannerListener mBannerListener;

    private FrameLayout nativeAdView;
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    private int width = -1;
    private int height = -1;
    private boolean loadCover;
    private String mopubAdId = null;
    private Context context;
    private CoverSizeChangeListener coverSizeChangeListener;

    /**
     * Static, so entries not yet shown by one banner are served to the next; it is refilled only
     * in fetchRecommend and only when empty.
     */
    private static ArrayList<RecommendAd> randomList = new ArrayList<>();
    /**
     * Entry currently shown; the click listener and both decoder threads read it, and onInvalidate
     * clears it.
     */
    private RecommendAd selfAd;
    /**
     * Created in loadBanner from the context's main looper; decoder threads post their view
     * updates through it.
     */
    private Handler uiHandler;

    /**
     * Reads only LayoutId for the layout. Casts are direct, so a wrong type throws
     * ClassCastException and a null int or boolean throws on unboxing; loadCover stays false when
     * adLoadCover is absent.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("LayoutId"))
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");

            if (localExtras.containsKey("adWidth")) {
                width = (int) localExtras.get("adWidth");
            }
            if (localExtras.containsKey("adHeight")) {
                height = (int) localExtras.get("adHeight");
            }
            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (boolean) localExtras.get("adLoadCover");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeChangeListener) localExtras.get("coverSizeListener");
            }
        }
    }

    //获取推荐apk列表
    private RecommendAd fetchRecommend(String recommend) {
        // Each JSON item becomes a RecommendAd unless its package is installed or filtered by
        // AppUtils. A JSON error keeps the items parsed before it. If the list stays empty,
        // whatever selfAd already holds is returned, which is null on a fresh instance.
        if (randomList.isEmpty()) {
            try {
                JSONArray array = new JSONArray(recommend);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject curObj = array.getJSONObject(i);
                    // A missing package becomes an empty string, which still goes through both
                    // checks.
                    String pkg = curObj.optString("package", "");

                    if (PackageChecker.getInstance().isInstalled(context, pkg)) {
                        //Ignore the installed apps
                        continue;
                    }

                    if (AppUtils.isFiltered(context, pkg, 1)) {
                        //Ignore the filtered packages
                        continue;
                    }

                    RecommendAd recommendAd = new RecommendAd();
                    recommendAd.packageName = pkg;
                    recommendAd.marketUrl = curObj.optString("market_url", "");
                    recommendAd.appName = curObj.optString("app_name", "");
                    recommendAd.appDes = curObj.optString("app_des", "");
                    recommendAd.appIcon = curObj.optString("app_icon", "");
                    recommendAd.action = curObj.optString("action", "");
                    recommendAd.appCover = curObj.optString("app_cover", "");

                    // Items with an empty cover path are dropped, even when loadCover is false.
                    if (!recommendAd.appCover.equals("")) {
                        randomList.add(recommendAd);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (randomList.size() > 0) {
            // With 3 entries, nextInt(3) picks index 0, 1 or 2 and that entry is removed. The next
            // call picks from the 2 left, and the JSON is parsed again only after all three have
            // been shown.
            Random random = new Random();
            int i = random.nextInt(randomList.size());
            selfAd = randomList.get(i);
            randomList.remove(selfAd);
        }

        return selfAd;
    }

    /**
     * Fails with NETWORK_NO_FILL when no entry is available; otherwise reports the built view, or
     * INTERNAL_ERROR if building returned null.
     */
    private void loadRecommend(String recommend) {
        selfAd = fetchRecommend(recommend);
        if (selfAd == null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }

        //1：加载View
        View view = loadView();
        if (view != null) {
            //2：加载完成
            if (mBannerListener != null) {
                mBannerListener.onBannerLoaded(view);
            }
        } else {
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Builds the view synchronously from the text fields of selfAd and returns it before either
     * image is loaded, so images appear later when their threads finish. Returns null if inflation
     * fails or wiring throws.
     */
    private View loadView() {
        nativeAdView = new FrameLayout(context);

        //获取view
        View views = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            views = inflater.inflate(AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (views == null) {
            return null;
        }

        try {
            //取出控件
            final TextView title = views.findViewById(R.id.admob_native_title);
            TextView desc = views.findViewById(R.id.admob_native_desc);
            View btn = views.findViewById(R.id.admob_native_btn);
            final ImageView iconImageView = views.findViewById(R.id.admob_native_icon);
            final ImageView coverImageView = views.findViewById(R.id.admob_native_cover);

            //赋值
            if (title != null) {
                // The name is parsed as HTML; an empty name hides the title instead.
                if (TextUtils.isEmpty(selfAd.appName)) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setText(Html.fromHtml(selfAd.appName));
                }
            }

            if (desc != null) {
                if (TextUtils.isEmpty(selfAd.appDes)) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(selfAd.appDes);
                }
            }

            // The button may be any view, and its text is set only if it is a TextView; an empty
            // action is set as-is.
            if (btn != null && btn instanceof TextView) {
                ((TextView) btn).setText(selfAd.action);
            }

            // appIcon is used as a local file path; if no file exists, nothing is posted and the
            // view keeps whatever the layout gave it.
            if (iconImageView != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            File filePath = new File(selfAd.appIcon);
                            if (filePath.exists()) {
                                // decodeFile returns null when the file cannot be decoded, which
                                // leads to the icon being hidden on the main thread.
                                final Bitmap app_icon_bitmap = BitmapFactory.decodeFile(selfAd.appIcon);
                                // Views are changed only inside the posted runnable, which runs on
                                // the main looper.
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (iconImageView == null) {
                                            return;
                                        }
                                        try {
                                            if (app_icon_bitmap != null && !app_icon_bitmap.isRecycled()) {
                                                if (iconImageView != null) {
                                                    iconImageView.setImageBitmap(app_icon_bitmap);
                                                }
                                                if (iconImageView.getVisibility() != View.VISIBLE) {
                                                    iconImageView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                iconImageView.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // The cover is decoded only when adLoadCover was true.
            if (coverImageView != null && loadCover) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            File filePath = new File(selfAd.appCover);
                            if (filePath.exists()) {
                                int width = context.getResources().getDisplayMetrics().widthPixels;
                                int height = context.getResources().getDisplayMetrics().widthPixels;
                                final Bitmap coverBitmap = BitmapUtils.decodeSampledBitmap(width,
                                        height, selfAd.appCover, Bitmap.Config.RGB_565);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (coverImageView == null) {
                                            return;
                                        }
                                        try {
                                            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                                                if (coverImageView != null) {
                                                    // The listener is given the decoded bitmap's width
                                                    // and height before the bitmap is set on the view.
                                                    if (coverSizeChangeListener != null) {
                                                        coverSizeChangeListener.onSizeChanged(coverImageView, coverBitmap.getWidth(), coverBitmap.getHeight());
                                                    }
                                                    coverImageView.setImageBitmap(coverBitmap);
                                                }
                                                if (coverImageView.getVisibility() != View.VISIBLE) {
                                                    coverImageView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // A failed cover decode leaves the view INVISIBLE,
                                                // so it keeps its space, whereas a failed icon
                                                // becomes GONE.
                                                coverImageView.setVisibility(View.INVISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            //添加到布局中
            nativeAdView.addView(views, new FrameLayout.LayoutParams(width, height));

            // The whole inflated layout is clickable. The click first targets the store app
            // package and, if that start throws, retries without a package. A click is reported
            // whenever selfAd is set, even when both starts fail.
            views.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfAd != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (mBannerListener != null) {
                            mBannerListener.onBannerClicked();
                        }
                    }
                }
            });

            return nativeAdView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole load runs synchronously inside this call; an empty recommendation string fails
     * with ADAPTER_CONFIGURATION_ERROR before any Handler is created.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        height = DisplayUtils.dpToPx(context, 50);
        checkLocalExtras(localExtras);

        String recommend = AppUtils.getRecommendData(context);
        if (TextUtils.isEmpty(recommend)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (context != null) {
            uiHandler = new Handler(context.getMainLooper());
        }
        loadRecommend(recommend);
    }

    /**
     * The entry was already removed from the shared list, so it is not shown again until the list
     * is refilled. Clearing selfAd makes later clicks on a retained view do nothing.
     */
    @Override
    protected void onInvalidate() {
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }

        selfAd = null;
    }
}
