/*
 * Base for editor screens working on one media bean of type BEAN, which a share intent can supply
 * either as a file path or as a content Uri to copy later. onResume sends the user back to the
 * picker when the source is missing or gone. prepareSource copies a pending Uri to a temp file,
 * probes it with FfmpegAudioHelper on a background thread and posts the result to onFileReady on
 * the main thread. detectAudioParams probes several files and reports the highest sample rate and
 * bitrate within caps, and getDebugInfo builds a short file summary for feedback.
 */
package com.torsavia.videotomp3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.ShareEntryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.CacheDirs;
import unnamed.FeedbackHelper;
import unnamed.FfmpegAudioHelper;
import unnamed.FileNameUtils;
import unnamed.FormatUtils;
import unnamed.NumberUtils2;
import unnamed.ToastUtils;

public abstract class BaseEditActivity<BEAN extends BaseMediaBean>
        extends BaseBannerAdActivity
        implements FeedbackHelper.InfoProvider {

    /**
     * Matches any one of * \ / " : ? < > |.
     */
    private static final Pattern invalidCharPattern;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        invalidCharPattern = Pattern.compile("[*\\\\/\":?<>|]");
    }

    protected BEAN media;

    /**
     * Set by getDebugInfo; on the next resume the screen then closes to the picker without the
     * missing-file toast.
     */
    protected boolean infoRequested;

    /**
     * When true, returnToPicker only finishes instead of starting the picker.
     */
    public boolean fromShare;

    private ProgressDialog progressDialog;

    /**
     * Content Uri waiting to be copied; prepareSource copies it to a temp file on first use and
     * clears it.
     */
    protected Uri pendingUri;

    /**
     * Returns an error message, or null for a valid name; e.g. "" gives the empty-name message and
     * "a?b" the message listing the forbidden characters.
     */
    public static CharSequence validateFileName(Context context, CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return context.getString(R.string.g5);
        }

        if (invalidCharPattern.matcher(name).find()) {
            return context.getString(R.string.n5, "*\\/\":?<>|");
        }

        return null;
    }

    /**
     * Does nothing when a bean already exists. A path wins over the Uri, and the Uri is kept
     * pending only when there is no path. Returns false when both are missing.
     */
    private boolean initBeanFromShare(Uri uri, String path, String type) {
        if (media != null) {
            return false;
        }

        BEAN bean = createMediaBean();
        if (!TextUtils.isEmpty(type)) {
            String extension = FileNameUtils.getExtension(type);
            bean.setExtension(extension);
        }

        if (TextUtils.isEmpty(path)) {
            if (uri == null) {
                return false;
            }

            pendingUri = uri;
            media = bean;
            return true;
        }

        bean.setFilePath(path);
        media = bean;
        return true;
    }

    protected abstract BEAN createMediaBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareEntryUtil.ShareEntryBean shareBean = null;
        Intent intent = getIntent();

        if (intent != null) {
            // The share entry is read from the extra "1bgBlQBF"; without it media stays null and
            // onResume returns to the picker.
            shareBean = intent.getParcelableExtra("1bgBlQBF");
        }

        if (shareBean != null) {
            if (initBeanFromShare(shareBean.uri, shareBean.path, shareBean.mimeType)) {
                fromShare = true;
            }
        }
    }

    @Override
    protected boolean shouldScheduleFinishAd() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Types 4 and 5 (merge, mix) and 10 (the converter, whose files are in its own list)
        // skip the source check and always stay.
        if (media != null
                    && (media.getType() == 4
                    || media.getType() == 5
                    || media.getType() == 10)) {
            return;
        }

        // Stays when the bean has a pending Uri or a valid file, unless debug info was requested.
        if (!infoRequested
                    && media != null
                    && (pendingUri != null || CacheDirs.isValidFile(media.getFilePath()))) {
            return;
        }

        // With a bean but no valid source, the toast is shown only when debug info was not
        // requested; media is cleared either way before leaving.
        if (media != null) {
            if (!infoRequested) {
                ToastUtils.show(R.string.g6);
            }

            media = null;
        }

        returnToPicker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("NRbpWkys", media);
    }

    /**
     * The picker gets this class name plus a copy of the current extras. With the "tduDNDCH" extra
     * set, or for shared media, the screen only finishes.
     */
    protected void returnToPicker() {
        Intent intent = new Intent(this, PickerActivity.class)
                                .putExtra("r6hXyxYb", getClass().getName());

        if (!getIntent().getBooleanExtra("tduDNDCH", false) && !fromShare) {
            if (getIntent() != null) {
                intent.putExtras(getIntent());
            }

            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /** Back was pressed; by default this returns to the picker. */
    public void onExitRequested() {
        returnToPicker();
    }

    /** Closes the editor (newer editors return their result here). */
    public void finishWithResult() {
        finish();
    }

    /** Probes the source off the main thread; the info string arrives in onFileReady. */
    public void loadMediaInfo() {
        prepareSource();
    }

    /** Takes the probed info string of the source (the newer editors' onFileReady). */
    public void loadAudioInfo(String info) {
    }

    /** Told when the editor's preview starts or stops playing. */
    public void onPlaybackChanged(boolean playing) {
    }

    /** Opens the result page for a queued task; label names the tool, e.g. "Cutter". */
    public void openSaveResult(BaseMediaBean bean, String label, boolean finishChain, boolean online) {
        FinishActivity.launch(this, bean, label, finishChain);
    }

    /**
     * The single button closes the dialog and returns to the picker.
     */
    public void showLeaveDialog() {
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(R.string.dn)
                .setPositiveButton(R.string.kt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (!isFinishing()) {
                            returnToPicker();
                        }
                    }
                })
                .show();
    }

    /**
     * Output looks like "name:a.mp3,size:2048,exist:true,duration:" followed by the duration, then
     * whatever appendExtraInfo adds. Returns null when there is no file path.
     */
    @Override
    public final String getDebugInfo() {
        infoRequested = true;
        if (media == null || media.getFilePath() == null) {
            return null;
        }

        File file = new File(media.getFilePath());
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("name:").append(file.getName()).append(",")
            .append("size:").append(String.valueOf(file.length())).append(",")
            .append("exist:").append(file.exists()).append(",")
            .append("duration:").append(media.getDuration());

        appendExtraInfo(messageBuilder);
        return messageBuilder.toString();
    }

    protected void appendExtraInfo(StringBuilder sb) {
    }

    protected void openResultPage(BaseMediaBean bean, String outPath) {
        openFinishActivity(bean, outPath, false);
    }

    /**
     * Copies into a temp file in the cache dir named from the Uri, always ending in ".mp4".
     * Returns null when the Uri is null, the copy fails or any exception is thrown.
     */
    private String copyUriToTempFile(Uri uri) {
        if (uri == null) {
            return null;
        }

        try {
            File cacheDir = new File(CacheDirs.getCacheDir());
            if (!cacheDir.exists()) {
               cacheDir.mkdirs();
            }

            File tempFile = File.createTempFile(
                        FileNameUtils.toFileName(uri.toString()), ".mp4", cacheDir
            );

            if (FormatUtils.copyToFile(getApplicationContext(), uri, tempFile.getAbsolutePath())) {
                return tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * One non-cancelable dialog is made once and reused by prepareSource and detectAudioParams,
     * whose posted results dismiss it.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.hr));
        }

        progressDialog.show();
    }

    /**
     * Subclasses can override this or loadAudioInfo; by default the probe result goes straight to
     * loadAudioInfo.
     */
    protected void onFileReady(String path) {
        loadAudioInfo(path);
    }

    /**
     * Needs a bean with either a path or a pending Uri, otherwise the leave dialog shows. The
     * thread reads the media field once, so a later change to the field does not affect the
     * running job.
     */
    protected void prepareSource() {
        if (media == null
                    || (media.getFilePath() == null && pendingUri == null)) {
            showLeaveDialog();
            return;
        }

        showProgress();

        new Thread() {
            @Override
            public void run() {
                BEAN media = BaseEditActivity.this.media;
                if (media == null) {
                    return;
                }

                String mediaPath = media.getFilePath();
                // A failed copy stores a null path on the bean, and the result passed on becomes
                // null.
                if (TextUtils.isEmpty(mediaPath)
                            && pendingUri != null) {
                    mediaPath = copyUriToTempFile(pendingUri);

                    media.setFilePath(mediaPath);
                    pendingUri = null;
                }

                final String result = !TextUtils.isEmpty(mediaPath) ?
                                              FfmpegAudioHelper.queryMediaInfo(mediaPath, false) : null;

                // Post the result to the main thread
                if (!isFinishing()) {
                    MyApplication.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                onFileReady(result);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * An empty or null list reports 44100 and 128000 at once without a thread. Otherwise each file
     * is probed and the largest values win; e.g. 44100 and 96000 Hz give 96000, capped to 48000,
     * and bitrates 128000 and 384000 give 320000.
     */
    protected void detectAudioParams(ArrayList<String> videoPaths) {
        if (videoPaths == null
                    || videoPaths.size() <= 0) {
            onEncodeParamsReady(String.valueOf(44100), String.valueOf(128000));
            return;
        }

        showProgress();

        new Thread() {
            @Override
            public void run() {
                int frequency = 0;
                int bitrate = 0;

                for (String videoPath : videoPaths) {
                    // Empty paths and failed probes are skipped; when every file is skipped, both
                    // values stay 0 and the defaults apply.
                    if (TextUtils.isEmpty(videoPath)) {
                        continue;
                    }

                    String result = FfmpegAudioHelper.queryMediaInfo(videoPath, true);
                    if (TextUtils.isEmpty(result)) {
                        continue;
                    }

                    Map<String, String> audioParams = FfmpegAudioHelper.parseKeyValues(result);

                    {
                        int tempFrequency = NumberUtils2.parseInt(
                                  audioParams.get("BPvnLrNG"), 0
                          );

                        Log.i("audioParam", "tempFrequency=" + tempFrequency
                                                    + ", frequency=" + frequency);
                        frequency = Math.max(frequency, tempFrequency);
                    }

                    {
                        int tempBitrate = NumberUtils2.parseInt(
                                  audioParams.get("wOwYbNVc"), 0
                          );

                        Log.i("audioParam", "tempBitrate=" + tempBitrate + ", bitrate=" + bitrate);
                        bitrate = Math.max(bitrate, tempBitrate);
                    }
                }

                if (frequency == 0) {
                    frequency = 44100;
                } else if (frequency > 48000) {
                    frequency = 48000;
                }

                if (bitrate == 0) {
                    bitrate = 128000;
                } else if (bitrate > 320000) {
                    bitrate = 320000;
                }

                final int finalFrequency = frequency,
                                  finalBitrate = bitrate;

                if (!isFinishing()) {
                    MyApplication.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                onEncodeParamsReady(String.valueOf(finalFrequency), String.valueOf(finalBitrate));
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Hook for subclasses; receives the sample rate and bitrate as decimal strings, e.g. "44100"
     * and "128000".
     */
    protected void onEncodeParamsReady(String frequency, String bitrate) {
    }
}
