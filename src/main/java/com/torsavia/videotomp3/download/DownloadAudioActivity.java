/*
 * Screen for downloading audio from a pasted or copied link and for managing the audio files
 * already downloaded for the current source type. onCreate binds the views, reads the source type
 * from the intent and starts an asynchronous load through ItemLoader. ItemsLoader posts the result
 * into audioItems and refreshes DownloadListAdapter. A valid link starts DownloadingActivity with
 * request code 52130, and the saved file comes back through onActivityResult, where it is put at
 * the top of the list. After a resume, a delayed clipboard check may offer a matching link, unless
 * shouldRefreshOnResume was cleared because this screen had just launched something. Rename and
 * delete tasks are kept in fields so that permission results in onActivityResult can reach them.
 */
package com.torsavia.videotomp3.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.feedback.FeedBackActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AdManager;
import unnamed.AnalyticsLogger;
import unnamed.ItemLoader;
import unnamed.OutputFileBean;
import unnamed.ClipboardUtils;
import unnamed.AudioConstants;
import unnamed.FileDeleteTask;
import unnamed.DisplayUtils;
import unnamed.ExternalStorageDialog;
import unnamed.FileNameUtils;
import unnamed.FooterViewHolder;
import unnamed.FormatUtils;
import unnamed.ItemPopup;
import unnamed.LinkHistory;
import unnamed.MenuItem2;
import unnamed.NumberUtils2;
import unnamed.PermissionUtils;
import unnamed.Prefs;
import unnamed.FileRenameTask;
import unnamed.RingtoneUtils;
import unnamed.InlinePlayer;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.OutputChangedEvent;

/**
 * Handles clicks on the page-level views that bindViews wires up; clicks on list rows go to the
 * adapter's own listener.
 */
public class DownloadAudioActivity extends BaseBannerAdActivity
implements View.OnClickListener{

    private Context context;
    private Toolbar toolbar;
    /**
     * Chooses the link rule, the titles and the analytics labels. Type 7 and type 8 each accept
     * their own domain substrings. For -1, the fallback when the extra is missing, neither link
     * check passes; the title and hint use the non-7 resources, while the analytics labels use the
     * non-8 ones.
     */
    private byte sourceType;
    private TextView listTitle;
    private EditText urlInput;
    private TextView downloadButton;
    private ImageView clearIcon;
    private View emptyStateView;
    /**
     * Starts true, so the first onResume schedules a clipboard check. It is set false just before
     * this screen launches another activity or takes a download result, which makes the next
     * onResume skip one check and set it back to true.
     */
    private boolean shouldRefreshOnResume = true;

    /**
     * Kept while a rename runs so that codes 52131 and 52133 in onActivityResult reach it;
     * onFailed and onRenamed clear it.
     */
    private FileRenameTask renameTask;
    /**
     * Kept while a delete runs. onActivityResult checks it before renameTask, so a pending delete
     * receives a 52131 result. onSuccess and onFailed clear it.
     */
    private FileDeleteTask deleteTask;
    private DownloadListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter. It is null before the first load and after an empty load, which
     * makes the adapter report zero rows, footer included. ItemsLoader replaces it as a whole; a
     * finished download is inserted at index 0.
     */
    private List<OutputFileBean> audioItems;
    private AlertDialog linkDialog;
    private TextView linkDialogText;
    /**
     * Created on the first load and reused for every later reload.
     */
    private ItemsLoader listLoader;
    /**
     * Paths downloaded while this screen is open, in the order they arrived, handed to
     * OutputActivity. It stays null until the first download succeeds.
     */
    private ArrayList<String> outputPaths;

    /**
     * Clears the resume flag first so that coming back from the output screen does not run the
     * clipboard check. It is reached from the list title only when storage permission is held,
     * either at once or later through onRequestPermissionsResult with code 1.
     */
    private void openOutputFolder() {
        shouldRefreshOnResume = false;
        OutputActivity.start(context, true, sourceType, outputPaths);
        String flow = getFlowName();
        AnalyticsLogger.logEvent(flow, "Click_OutputFolder");
        AnalyticsLogger.logFlowEvent(flow, "Click_OutputFolder");
    }

    /**
     * urlWatcher calls this with whether the input has text, and bindViews calls it with false to
     * set the first state. The clear icon changes drawable along with the button, because onClick
     * gives that icon two roles: on non-empty text it clears, on empty text it pastes.
     */
    private void updateDownloadButton(boolean enabled) {
        downloadButton.setBackgroundResource(
                enabled ? R.drawable.dh : R.drawable.d4
        );
        downloadButton.setEnabled(enabled);
        clearIcon.setImageResource(
                enabled ? R.drawable.kh : R.drawable.jq
        );

        // The margin params are changed in place: 8dp right and bottom when enabled, 4dp
        // otherwise. When enabled, 4dp left and top padding is added too. The cast expects the
        // icon's parent to supply margin layout params.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) clearIcon.getLayoutParams();

        params.rightMargin = enabled ?
                DisplayUtils.dpToPx(context, 8) :
                DisplayUtils.dpToPx(context, 4);
        params.bottomMargin = enabled ?
                DisplayUtils.dpToPx(context, 8) :
                DisplayUtils.dpToPx(context, 4);

        int t = enabled ? DisplayUtils.dpToPx(context, 4) : 0;
        int l = enabled ? DisplayUtils.dpToPx(context, 4) : 0;
        clearIcon.setPadding(l, t, 0, 0);
    }

    /**
     * Logs the popup event. On the first call it builds the dialog; later calls only replace the
     * shown text and show it again. One dialog instance therefore serves every offered link until
     * onDestroy dismisses it.
     */
    private void showLinkPopup(String url) {
        String flow = getFlowName();
        AnalyticsLogger.logEvent(flow, "LinkYouCopied_Popup");
        AnalyticsLogger.logFlowEvent(flow, "LinkYouCopied_Popup");

        if (linkDialog == null) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.dy, null, false);

            // One listener serves both buttons: ku only closes the popup, and a0t closes it and
            // downloads. The download reads urlInput, not the popup text; the clipboard check sets
            // both to the same extracted link before the popup appears.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    if (id == R.id.ku) {
                        if (linkDialog != null) {
                            linkDialog.dismiss();
                        }
                    } else if (id == R.id.a0t) {
                        if (linkDialog != null) {
                            linkDialog.dismiss();
                        }
                        String url = urlInput.getText().toString().trim();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        // Request code 52130 brings the finished file's path back to
                        // onActivityResult.
                        DownloadingActivity.start(DownloadAudioActivity.this,
                                url, sourceType, 52130);

                        String flow = getFlowName();
                        AnalyticsLogger.logEvent(flow, "Click_Download_OnPopup");
                        AnalyticsLogger.logFlowEvent(flow, "Click_Download_OnPopup");
                    }
                }
            };

            view.findViewById(R.id.ku).setOnClickListener(click);
            view.findViewById(R.id.a0t).setOnClickListener(click);

            linkDialogText = view.findViewById(R.id.a0s);

            linkDialog = new AlertDialog.Builder(context).create();
            int padding = DisplayUtils.dpToPx(context, 24);
            // Gives 24dp of side spacing. The transparent window background leaves only the
            // inflated layout's own background visible.
            linkDialog.setView(view, padding, 0, padding, 0);
            Objects.requireNonNull(linkDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (linkDialogText != null) {
            linkDialogText.setText(url);
        }
        linkDialog.show();
    }

    /**
     * Hides the list title and shows the empty view. The ViewStub is inflated only on the first
     * call, because the stub is replaced once inflated; later calls reuse the stored view. The
     * title text is set again on every call.
     */
    private void showEmptyState() {
        if (listTitle != null) {
            listTitle.setVisibility(View.GONE);
        }
        if (emptyStateView == null) {
            ViewStub stub = findViewById(R.id.xl);
            emptyStateView = stub.inflate().findViewById(R.id.gu);
        }
        TextView title = emptyStateView.findViewById(R.id.a1c);
        if (title != null) {
            title.setText(R.string.dh);
        }
        if (emptyStateView != null &&
                emptyStateView.getVisibility() != View.VISIBLE) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new dialog on every call. ku only closes it. a1i closes it and opens the feedback
     * screen, clearing the resume flag so the return skips the clipboard check. An empty message
     * leaves the layout's default text in place.
     */
    private void showErrorDialog(String message) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.e2, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .show();
        layout.findViewById(R.id.ku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        layout.findViewById(R.id.a1i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isFinishing()) {
                    shouldRefreshOnResume = false;
                    FeedBackActivity.start(DownloadAudioActivity.this);
                }
            }
        });
        TextView messageView = layout.findViewById(R.id.a1w);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    /**
     * Returns whether storage permission is already held. If it is not, it starts the system
     * request or the settings dialog and returns false, so the caller's action continues only in
     * onRequestPermissionsResult with the same code. The system request is used while the pref has
     * never been set to 1 or while a rationale should be shown.
     */
    private boolean checkStoragePermission(int code) {
        boolean hasPermission = PermissionUtils.isGranted(
                MyApplication.getAppContext(), PermissionUtils.getStoragePermission());
        if (!hasPermission) {
            boolean firstRequest = (Prefs.getInt(
                    "firstRequestStoragePermission", 0) != 1);
            // Once asked before and no rationale is shown, the settings route is used
            if (firstRequest || shouldShowRequestPermissionRationale(
                    PermissionUtils.getStoragePermission())) {
                PermissionUtils.request(this, code, true);
            } else {
                PermissionUtils.openSettingsDialog(this,
                        null, true, code);
            }
        }
        return hasPermission;
    }

    /**
     * Source type 8 gets one flow label; every other value, -1 included, gets the other.
     */
    private String getFlowName() {
        return sourceType == 8 ?
                "IGAudioFlow" : "TiktokAudioFlow";
    }

    /**
     * When the text does not already start with "http", everything before the last "http" is cut
     * off, and text after the link is kept. For example, "see http1 now" gives "http1 now", and
     * "abc http1 http2" gives "http2". Empty or null input, input starting with "http", and input
     * without "http" are returned unchanged.
     */
    private String extractUrl(String input) {
        if (!TextUtils.isEmpty(input) && !input.startsWith("http")) {
            int start = input.lastIndexOf("http");
            if (start != -1) {
                input = input.substring(start);
            }
        }
        return input;
    }

    @Override
    protected boolean shouldScheduleFinishAd() {
        return true;
    }

    /**
     * Puts the source type and the flag into the intent under fixed keys. applyIntentSettings
     * reads the type back, using -1 when it is missing.
     */
    public static void launch(Context context, byte sourceType, boolean fromAudio) {
        Intent intent = new Intent(context, DownloadAudioActivity.class);
        intent.putExtra("fu8o0l4D", sourceType);
        intent.putExtra("f2fom04C", fromAudio);
        context.startActivity(intent);
    }

    /**
     * Reverses showEmptyState. emptyStateView is still null if the stub has never been inflated,
     * hence the null check.
     */
    private void showList() {
        if (listTitle != null) {
            listTitle.setVisibility(View.VISIBLE);
        }
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after bindViews because it writes to the toolbar and the input field. It ends by
     * starting the first list load.
     */
    private void applyIntentSettings() {
        sourceType = getIntent().getByteExtra("fu8o0l4D", (byte) -1);
        toolbar.setTitle(getString(sourceType == 7 ?
                R.string.pi : R.string.gs));
        // The ce string is used as a format pattern, with the name resource chosen by source type
        // inserted into it.
        urlInput.setHint(String.format(getString(R.string.ce), getString(
                sourceType == 7 ? R.string.ph : R.string.gr)));

        loadDownloads();
    }

    /**
     * The watcher is attached before updateDownloadButton(false), so the button starts disabled
     * until text appears. The adapter is created here, before any load, because ItemsLoader.run
     * does nothing while the adapter is null.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.zv);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.l9).setOnClickListener(this);
        listTitle = findViewById(R.id.a29);
        listTitle.setOnClickListener(this);
        clearIcon = findViewById(R.id.ky);
        clearIcon.setOnClickListener(this);
        downloadButton = findViewById(R.id.a1a);
        downloadButton.setOnClickListener(this);
        urlInput = findViewById(R.id.h7);
        urlInput.addTextChangedListener(urlWatcher);
        updateDownloadButton(false);

        RecyclerView recyclerView = findViewById(R.id.u9);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads the whole list asynchronously; the result arrives in ItemsLoader.onLoaded and
     * replaces audioItems. It is called after onCreate, after a successful delete and on every
     * OutputChangedEvent.
     */
    private void loadDownloads() {
        if (listLoader == null) {
            listLoader = new ItemsLoader(this);
        }
        ItemLoader.load(listLoader, null, -1L, sourceType,
                0, null);
    }

    /**
     * Codes 52131 to 52133 are permission round trips. A pending delete task takes precedence:
     * 52132 is its delete access result, and 52131 goes to it whenever it exists. Without a delete
     * task, 52133 goes to the rename task's write access and 52131 to its storage access. Code
     * 52130 with RESULT_OK is a finished download.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 52131 || requestCode == 52132 || requestCode == 52133) {
            if (deleteTask != null) {
                if (requestCode == 52132) {
                    deleteTask.onDeleteAccessResult(resultCode);
                } else {
                    deleteTask.onStorageAccessResult(resultCode, data);
                }
            } else if (renameTask != null) {
                if (requestCode == 52133) {
                    renameTask.requestWriteAccess((Activity) context,
                            resultCode, 52133);
                } else {
                    renameTask.onStorageAccessResult(resultCode, data);
                }
            }
        } else if (requestCode == 52130 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // Once a result intent exists, the flag is cleared even if the path turns out to be
            // unusable, so the coming onResume skips the clipboard check.
            shouldRefreshOnResume = false;

            String path = data.getStringExtra("fu4crl0X");
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                return;
            }

            // Runs the media scan on the new file and records its path in LinkHistory. The input
            // is emptied because its link has been used.
            RingtoneUtils.scanMediaFile(this, path);
            if (!LinkHistory.getInstance().contains(path)) {
                LinkHistory.getInstance().add(path);
            }
            if (urlInput != null) {
                urlInput.setText("");
            }

            if (outputPaths == null) {
                outputPaths = new ArrayList<>();
            }
            outputPaths.add(path);

            // The new row goes to index 0 marked as new, so its badge shows until the row is
            // clicked. The list is updated only while the adapter exists, which is not the case
            // after onDestroy.
            final OutputFileBean item = ItemLoader.createItem(file);
            item.setNew(true);
            if (adapter != null) {
                if (audioItems == null) {
                    audioItems = new ArrayList<>();
                }
                audioItems.add(0, item);
                adapter.notifyDataSetChanged();
                showList();
                SnackbarUtils.showSnackbar(context,
                        getString(R.string.db));
            }
        }
    }

    /**
     * Page-level clicks. ky fills an empty input from the clipboard, using an empty string when
     * there is nothing, and clears a non-empty input. l9 opens the help screen. a29 opens the
     * output folder after the permission check. a1a validates the link and downloads it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ky) {
            String text = "";
            if (TextUtils.isEmpty(urlInput.getText().toString())) {
                text = ClipboardUtils.getClipboardText(context);
            }
            urlInput.setText(text);
        } else if (id == R.id.l9) {
            DownloadAudioFAQActivity.start(this, sourceType);

            String flow = getFlowName();
            AnalyticsLogger.logEvent(flow, "Click_HowtoUse");
            AnalyticsLogger.logFlowEvent(flow, "Click_HowtoUse");
        } else if (id == R.id.a29) {
            if (checkStoragePermission(1)) {
                openOutputFolder();
            }
        } else if (id == R.id.a1a) {
            String url = urlInput.getText().toString().trim();
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // Matches the trimmed raw input before extraction, using case-sensitive substring
            // tests, so the domain may appear anywhere in pasted share text. Type 7 accepts either
            // of two domains, type 8 a third one, and any other type always falls to the error
            // branch.
            if ((sourceType == 7 &&
                    (url.contains("tiktok.com") || url.contains("douyin.com")))
                    || (sourceType == 8 &&
                    url.contains("instagram.com"))) {
                // Only the part from the last "http" onward is sent on, so text in front of the
                // link is dropped.
                final String link = extractUrl(url);
                DownloadingActivity.start(DownloadAudioActivity.this,
                        link, sourceType, 52130);

                String flow = getFlowName();
                AnalyticsLogger.logEvent(flow, "Click_Download_OnPage");
                AnalyticsLogger.logFlowEvent(flow, "Click_Download_OnPage");
            } else {
                showErrorDialog(getString(R.string.kd));

                String flow = getFlowName();
                AnalyticsLogger.logEvent(flow, "Link_Error");
                AnalyticsLogger.logFlowEvent(flow, "Link_Error");
            }
        }
    }

    /**
     * The isRegistered check prevents a second EventBus registration. bindViews must come before
     * applyIntentSettings, which uses the bound views and starts the first load into the adapter
     * created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.a8);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        bindViews();
        applyIntentSettings();

        initBanner();
        AdManager.getInstance().preload();
    }

    /**
     * Removes any pending clipboard check so it cannot run against a destroyed screen, and
     * dismisses the link popup if it is open. It then destroys the player. Setting adapter to null
     * makes ItemsLoader.run, onWaveDataLoaded and the download-result branch skip their list
     * updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        MyApplication.getInstance().removeCallbacks(clipboardCheckRunnable);
        if (linkDialog != null && linkDialog.isShowing()) {
            linkDialog.dismiss();
        }

        if (adapter != null) {
            adapter.releaseSelectionHelper();
            adapter = null;
        }
    }

    /**
     * Every pause stops inline playback and clears the selection. When the screen is finishing,
     * EventBus is released here already, so no event reaches it while it closes, and the screen
     * event is logged once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.resetSelection();
        }
        if (isFinishing()) {
            EventBus.getDefault().unregister(this);
            AnalyticsLogger.logScreen("Show/DownloadAudio");
        }
    }

    /**
     * Ignored when the screen is finishing. Any other result sets the pref to 1, which makes later
     * denials without a rationale go to the settings dialog. Code 1 is the list-title request; the
     * output folder opens when PermissionUtils.allGranted accepts the results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isFinishing()) {
            return;
        }
        Prefs.putInt("firstRequestStoragePermission", 1);
        if (requestCode == 1) {
            if (PermissionUtils.allGranted(grantResults)) {
                openOutputFolder();
            }
        }
    }

    /**
     * Removes any pending check before posting a new one 200 ms later, so several quick resumes
     * leave only one check queued. If a launch cleared the flag, this resume skips the check and
     * sets the flag back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefreshOnResume) {
            MyApplication.getInstance().removeCallbacks(clipboardCheckRunnable);
            MyApplication.getInstance().postDelayed(clipboardCheckRunnable, 200L);
        } else {
            shouldRefreshOnResume = true;
        }
    }

    /**
     * Logs a page event on every start, with the flow label and the page key chosen by source
     * type.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String flow = getFlowName();
        String key = sourceType == 8 ?
                "InstagramAudioPage" : "TiktokAudioPage";
        AnalyticsLogger.logEvent(flow, key);
        AnalyticsLogger.logFlowEvent(flow, key);
    }

    /**
     * Any OutputChangedEvent, whatever it contains, reloads the whole list on the main thread,
     * unless the screen is finishing or the adapter has been released.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaveDataLoaded(OutputChangedEvent event) {
        if (!isFinishing() && adapter != null) {
            loadDownloads();
        }
    }

    // Offers a newly copied link that matches the current source
    private final Runnable clipboardCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the clipboard when the check runs, which is after the 200 ms delay, not at
            // resume time.
            String clipboardText = ClipboardUtils.getClipboardText(context);
            if (TextUtils.isEmpty(clipboardText)) {
                return;
            }
            // Text holding a link already recorded is ignored, so the same copy is never offered twice.
            if (LinkHistory.getInstance().contains(clipboardText)) {
                return;
            }
            // Here extraction comes before the domain test, the reverse of the download button. On
            // a match the input is filled, which enables the button through urlWatcher; the link
            // is recorded and the popup is shown.
            final String url = extractUrl(clipboardText);
            if ((sourceType == 7
                    && (url.contains("tiktok.com") || url.contains("douyin.com")))
                    || (sourceType == 8
                    && url.contains("instagram.com"))) {
                if (urlInput != null) {
                    urlInput.setText(url);
                }
                LinkHistory.getInstance().add(url);
                showLinkPopup(url);
            }
        }
    };

    /**
     * Only afterTextChanged does anything. Any text, even spaces, enables the button; the click
     * handler trims the text and ignores a blank result.
     */
    private final TextWatcher urlWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            boolean hasText = !TextUtils.isEmpty(value);
            updateDownloadButton(hasText);
        }
    };

    /**
     * Views of one file row; the progress bar and the position text are shown only for the
     * selected or currently playing row.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbView;
        private final ImageView selectButton;
        private final TextView titleView;
        private final TextView detailView;
        private final View menuButton;
        private final SeekBar progressBar;
        private final TextView positionView;
        private final View newBadge;

        public ItemViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.lr);
            selectButton = view.findViewById(R.id.sz);
            titleView = view.findViewById(R.id.a21);
            detailView = view.findViewById(R.id.a18);
            menuButton = view.findViewById(R.id.di);
            progressBar = view.findViewById(R.id.t4);
            positionView = view.findViewById(R.id.t2);
            newBadge = view.findViewById(R.id.f5);
        }
    }

    /**
     * Receives ItemLoader results and applies them later through MyApplication.post. The weak
     * reference lets a pending load avoid holding on to the activity. One instance is reused, and
     * each result overwrites loadedItems, so a posted run applies whatever is stored when it runs.
     */
    private static class ItemsLoader implements ItemLoader.Callback, Runnable {
        private final WeakReference<DownloadAudioActivity> activityRef;
        private List<OutputFileBean> loadedItems;

        private ItemsLoader(DownloadAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(List<OutputFileBean> items, byte type) {
            // Results arriving after the activity has been collected are dropped without posting.
            if (activityRef.get() != null) {
                loadedItems = items;
                MyApplication.getInstance().post(this);
            }
        }

        @Override
        public void run() {
            DownloadAudioActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.adapter == null) {
                return;
            }
            // An empty or null result sets audioItems to null, so getItemCount returns 0 and no
            // footer row is left either.
            if (loadedItems == null || loadedItems.isEmpty()) {
                activity.showEmptyState();
                activity.audioItems = null;
            } else {
                activity.showList();
                activity.audioItems = loadedItems;
            }
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the files followed by one footer row. Row buttons call this adapter's onClick,
     * InlinePlayer drives playback and the progress views, and the player's onStop callback clears
     * the selection. Selection and badge changes go through Byte payloads instead of full rebinds.
     */
    private class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, InlinePlayer.Callback<OutputFileBean> {
        private final LayoutInflater inflater;
        private InlinePlayer<OutputFileBean> selectionHelper;
        private final int[] thumbnailIds;
        /**
         * Set to 70dp in the constructor; onBindViewHolder also uses it as the footer row's
         * height.
         */
        private final int thumbnailSize;
        private ProgressDialog progressDialog;
        /**
         * Path of the row whose progress views are open, compared without regard to case; null
         * when no row is selected.
         */
        private String selectedPath;

        public DownloadListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            selectionHelper = new InlinePlayer<>(this);
            // InlinePlayer plays one row at a time (single select).
            // Thumbnails cycle through these 8 drawables by row position, so row 10 uses index 2.
            thumbnailIds = new int[]{
                    R.drawable.fc, R.drawable.fd, R.drawable.fe, R.drawable.ff,
                    R.drawable.fg, R.drawable.fh, R.drawable.fi, R.drawable.fj
            };
            thumbnailSize = DisplayUtils.dpToPx(context, 70);
        }

        /**
         * Sends payload 3 only when the item is still new, so repeated clicks cause no rebind. A
         * null item is ignored.
         */
        private void clearNewFlag(OutputFileBean item, int pos) {
            if (item == null) {
                return;
            }
            if (item.isNew()) {
                item.setNew(false);
                notifyItemChanged(pos, Byte.valueOf((byte) 3));
            }
        }

        /**
         * Deletes one file through FileDeleteTask, stored in the activity's field so that
         * onActivityResult can pass permission results back. If permission is needed, API 30 and
         * up asks with code 52132; earlier versions use the storage dialog with 52131.
         */
        private void requestDelete(final String path) {
            deleteTask = new FileDeleteTask(Arrays.asList(path), -1,
                    new FileDeleteTask.Callback() {
                        @Override
                        public void onPermissionRequired() {
                            dismissProgress();
                            if (deleteTask != null) {
                                if (Build.VERSION.SDK_INT >= 30) {
                                    deleteTask.requestDeleteAccess(
                                            (Activity) context, 52132);
                                } else {
                                    deleteTask.requestStorageAccess(
                                            new ExternalStorageDialog.ActivityHolder(
                                                    (Activity) context), 52131);
                                }
                            }
                        }
                        @Override
                        public void onStart() {
                            showProgress(R.string.cw, true);
                        }
                        @Override
                        public void onSuccess() {
                            // Removes rows whose path matches exactly, including case, unlike
                            // indexOfPath. It then reloads from storage anyway, and that load
                            // replaces audioItems when it arrives.
                            deleteTask = null;
                            dismissProgress();
                            if (audioItems != null) {
                                Iterator<OutputFileBean> iter = audioItems.iterator();
                                while (iter.hasNext()) {
                                    OutputFileBean current = iter.next();
                                    if (path.equals(current.getPath())) {
                                        iter.remove();
                                    }
                                }
                            }
                            HashSet<String> deleted = new HashSet<>();
                            deleted.add(path);
                            ToastUtils.show(R.string.d1);
                            loadDownloads();
                        }
                        @Override
                        public void onFailed() {
                            // Clears the field so that later permission results are not routed to
                            // a finished task.
                            deleteTask = null;
                            dismissProgress();
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.cx)
                                    .setMessage(R.string.cy)
                                    .setPositiveButton(R.string.kt, null)
                                    .show();
                        }
                    });
            deleteTask.start(true);
        }

        /**
         * Linear search that ignores case. It returns -1 for an empty path, a null or empty list,
         * or no match. For example, with rows [a, B], the path "b" gives 1.
         */
        private int indexOfPath(String path) {
            if (TextUtils.isEmpty(path) || audioItems == null ||
                    audioItems.size() == 0) {
                return -1;
            }
            int index = -1;
            for (OutputFileBean it : audioItems) {
                index++;
                if (path.equalsIgnoreCase(it.getPath())) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Builds a new details dialog on every call from the item's fields, and hides six rows of
         * the layout.
         */
        private void showDetails(OutputFileBean item) {
            if (item == null) {
                return;
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.e8, null, false);
            ((TextView) layout.findViewById(R.id.a4e)).setText(item.getName());

            ((TextView) layout.findViewById(R.id.a4d))
                    .setText(new File(item.getPath()).getParent());
            TextView sizeView = layout.findViewById(R.id.a4g);
            // The part in brackets always uses US grouping, whatever the device locale; 1536000
            // bytes reads "1,536,000 bytes". The part before it comes from NumberUtils2.
            sizeView.setText(String.format(Locale.ENGLISH, "%s (%s bytes)",
                    NumberUtils2.formatFileSize(item.getSize()),
                    NumberFormat.getNumberInstance(Locale.US).format(item.getSize())));

            ((TextView) layout.findViewById(R.id.a48))
                    .setText(DateFormat.getDateInstance(DateFormat.FULL).format(
                            new Date(item.getDate())));
            ((TextView) layout.findViewById(R.id.a4b))
                    .setText(FormatUtils.formatDuration(item.getDuration()));

            String unknown = context.getString(R.string.pu);
            // The format row is the file extension followed by the item's format detail in
            // brackets. The channel name is indexed with getChannelMode() & 1, so only the lowest
            // bit chooses between two names: mode 2 gives index 0 and mode 3 gives index 1. A
            // bitrate of 0 or less shows the unknown string.
            String format = String.format(Locale.ENGLISH, "%s (%s)",
                    FileNameUtils.getExtension(item.getName()), item.getFormatDetail());
            ((TextView) layout.findViewById(R.id.a49)).setText(format);
            ((TextView) layout.findViewById(R.id.a46)).setText(item.getQualityInfo());
            ((TextView) layout.findViewById(R.id.a47))
                    .setText(AudioConstants.CHANNEL_NAMES[item.getChannelMode() & 1]);
            ((TextView) layout.findViewById(R.id.a4_))
                    .setText(item.getBitrate() > 0 ? String.valueOf(item.getBitrate()) : unknown);

            layout.findViewById(R.id.ms).setVisibility(View.GONE);
            layout.findViewById(R.id.mt).setVisibility(View.GONE);
            layout.findViewById(R.id.n_).setVisibility(View.GONE);
            layout.findViewById(R.id.n6).setVisibility(View.GONE);
            layout.findViewById(R.id.nb).setVisibility(View.GONE);
            layout.findViewById(R.id.nc).setVisibility(View.GONE);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.gq)
                    .setView(layout)
                    .setPositiveButton(R.string.kt, null)
                    .show();
        }

        /**
         * Permission needs come back on code 52133 (write access, API 30 and up) or 52131 (earlier
         * versions). On success the tagged item receives the new path and file name in place and
         * the whole list rebinds; the list is not reloaded.
         */
        private void startRename(final OutputFileBean item) {
            renameTask = new FileRenameTask(item.getPath(), item, -1,
                    new FileRenameTask.Callback() {
                        @Override
                        public void onPermissionRequired() {
                            dismissProgress();
                            if (renameTask != null) {
                                if (Build.VERSION.SDK_INT >= 30) {
                                    renameTask.requestWriteAccess((Activity) context, -1, 52133);
                                } else {
                                    renameTask.requestStorageAccess(
                                            new ExternalStorageDialog.ActivityHolder(
                                                    (Activity) context), 52131);
                                }
                            }
                        }
                        @Override
                        public void onFailed() {
                            renameTask = null;
                            dismissProgress();
                            ToastUtils.show(R.string.n3);
                        }
                        @Override
                        public void onStart() {
                            showProgress(R.string.n2, true);
                        }
                        @Override
                        public void onRenamed(String oldPath, String newPath, Object tag) {
                            renameTask = null;
                            dismissProgress();
                            OutputFileBean updated = (OutputFileBean) tag;
                            if (updated != null) {
                                updated.setPath(newPath);
                                updated.setName(new File(newPath).getName());
                            }
                            notifyDataSetChanged();
                        }
                    });
            renameTask.show((Activity) context);
        }

        /**
         * Maps popup item ids to actions; any id not listed does nothing. Cases 1002, 1004 and
         * 1005 hand off to another screen or app, so they clear the resume flag first, which keeps
         * the clipboard check from running on return. Case 1001 leaves the flag set.
         */
        private void showItemMenu(View anchor, final OutputFileBean item, final int pos) {
        	ItemPopup popup = new ItemPopup(anchor.getContext(),
                    anchor, ItemPopup.buildMainItems());
            popup.setListener(new ItemPopup.OnItemClickListener() {
                @Override public void onItemClick(MenuItem2 menuItem) {
                    switch (menuItem.getItemId()) {
                        case 1001:
                        	RingtoneUtils.setRingtone(DownloadAudioActivity.this.context,
                            		item.getPath(), -1);
                        	break;
                        case 1002:
                        {
                        	DownloadAudioActivity.this.shouldRefreshOnResume = false;
                        	// The cutter receives a flow label chosen by source type: 8 gets one
                        	// label and every other value gets the other.
                        	String flow = sourceType == 8 ? "InstagramDownload" : "TiktokDownload";
                        	AudioCutterNewActivity.start(context, item.getPath(), true, false, flow);
                        }
                        break;
                        case 1004:
                        	DownloadAudioActivity.this.shouldRefreshOnResume = false;
                        	FormatUtils.openWith(DownloadAudioActivity.this.context, item.getPath(), "audio/*");
                        	break;
                        case 1005:
                        	DownloadAudioActivity.this.shouldRefreshOnResume = false;
                        	FormatUtils.share(DownloadAudioActivity.this.context, item.getPath(), "audio/*", "");
                        	break;
                        case 1007:
                            startRename(item);
                            break;
                        case 1008:
                        	DownloadListAdapter.this.showDetails(item);
                        	break;
                        case 1009:
                            DownloadListAdapter.this.confirmDelete(item.getPath());
                            break;
                        default:
                			break;
                	}
                }
            });
        }

        /**
         * Worked cases, starting with nothing selected. Tapping A selects A with payload 1.
         * Tapping A again sends payload 2 to A and clears the selection. With A selected, tapping
         * B sends payload 2 to A and payload 1 to B. Nothing happens while the list is empty.
         */
        private void toggleSelection(final OutputFileBean item, int pos) {
            if (audioItems == null || audioItems.size() == 0) {
                return;
            }
            if (selectedPath != null) {
                int oldIdx = indexOfPath(selectedPath);
                if (oldIdx != -1) {
                    notifyItemChanged(oldIdx, Byte.valueOf((byte) 2));
                }
            }
            if (!item.getPath().equalsIgnoreCase(selectedPath)) {
                selectedPath = item.getPath();
                notifyItemChanged(pos, Byte.valueOf((byte) 1));
            } else {
                selectedPath = null;
            }
        }

        /**
         * Player callback: clears the selected path when playback stops; no rebind is requested
         * here.
         */
        @Override
        public void onStop() {
            selectedPath = null;
        }

        /**
         * One row more than there are files, for the footer; 5 files make 6 rows, and the row at
         * position 5 is the footer.
         */
        @Override
        public int getItemCount() {
            return audioItems != null ? audioItems.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int pos) {
            // The position equal to the file count is the footer (type 2). This is reached only
            // when getItemCount is above 0, so audioItems is not null here.
            return pos == audioItems.size() ? 2 : 1;
        }

        /**
         * The delete starts only from the positive button. Before requestDelete runs, the player
         * is told to stop this path.
         */
        public void confirmDelete(final String path) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.d0)
                    .setMessage(R.string.cz)
                    .setPositiveButton(R.string.cw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            d.dismiss();
                            if (selectionHelper != null) {
                                selectionHelper.stopPath(path);
                            }
                            requestDelete(path);
                        }
                    })
                    .setNegativeButton(R.string.b0, null)
                    .show();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // Skips binding entirely while the screen is finishing.
            if (isFinishing()) {
                return;
            }
            // The footer gets only a height and visibility; it has no item data.
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder foot = (FooterViewHolder) holder;
                foot.footerView.setVisibility(View.VISIBLE);
                foot.footerView.getLayoutParams().height = thumbnailSize;
                return;
            }
            ItemViewHolder vh = (ItemViewHolder) holder;
            OutputFileBean item = audioItems.get(pos);
            vh.thumbView.setImageResource(thumbnailIds[pos % thumbnailIds.length]);
            // The select button carries the item and the position, which onClick reads back, and
            // the row's progress and position views; the same button is handed to the player.
            vh.selectButton.setOnClickListener(this);
            vh.selectButton.setTag(item);
            vh.selectButton.setTag(R.id.yb, Integer.valueOf(pos));
            vh.selectButton.setTag(R.id.yc, vh.progressBar);
            vh.selectButton.setTag(R.id.yf, vh.positionView);
            vh.titleView.setText(item.getName());
            vh.menuButton.setTag(item);
            vh.menuButton.setTag(R.id.yb, Integer.valueOf(pos));
            vh.menuButton.setOnClickListener(this);
            vh.detailView.setText(FormatUtils.formatDuration(item.getDuration()));
            vh.detailView.append(" | ");
            vh.detailView.append(NumberUtils2.formatFileSize(item.getSize()));
            vh.newBadge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            // Progress views open for the selected path or for the player's current item. This
            // full bind passes false as the player's last argument; payload 1 passes true.
            if (item.getPath().equalsIgnoreCase(selectedPath) || selectionHelper.isCurrent(item)) {
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.positionView.setVisibility(View.VISIBLE);
                selectionHelper.bind(
                        vh.selectButton, vh.progressBar, vh.positionView, item, false);
            } else {
                vh.progressBar.setVisibility(View.GONE);
                vh.positionView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos, List<Object> payloads) {
            // Applies each Byte payload to a file row in order, and skips payloads of other types.
            // An empty payload list or a footer row falls back to the full bind through the base
            // method.
            if (payloads != null && !payloads.isEmpty() && holder instanceof ItemViewHolder) {
                ItemViewHolder vh = (ItemViewHolder) holder;
                OutputFileBean item = audioItems.get(pos);
                for (Object pl : payloads) {
                    if (pl instanceof Byte) {
                        // 1: selected, 2: deselected, 3: no longer new
                        byte code = (Byte) pl;
                        if (code == 1) {
                            vh.progressBar.setVisibility(View.VISIBLE);
                            vh.positionView.setVisibility(View.VISIBLE);
                            InlinePlayer<OutputFileBean> helper = selectionHelper;
                            if (helper != null) {
                                helper.bind(vh.selectButton,
                                        vh.progressBar, vh.positionView, item, true);
                            }
                        } else if (code == 2) {
                            vh.progressBar.setVisibility(View.GONE);
                            vh.positionView.setVisibility(View.GONE);
                            vh.selectButton.setImageResource(R.drawable.mk);
                            // Deselecting stops the player as a whole, not just this row, through
                            // clearAnimations.
                            clearAnimations();
                        } else if (code == 3) {
                            vh.newBadge.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                super.onBindViewHolder(holder, pos, payloads);
            }
        }

        @Override
        public void onItemChanged(OutputFileBean oldItem, OutputFileBean newItem) {
        }

        /**
         * Shared by the menu and select buttons, which both carry the item and position tags.
         * After either one, the row's new badge is cleared.
         */
        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag(R.id.yb);
            OutputFileBean item = (OutputFileBean) view.getTag();
            if (item == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.di) {
                showItemMenu(view, item, pos);
            } else if (id == R.id.sz) {
                // The player handles the click first, then the selection toggles. If the tapped
                // row is the first visible row and more than one row is visible, the list is
                // scrolled to it; rows further down stay where they are.
                InlinePlayer<OutputFileBean> helper = selectionHelper;
                if (helper != null) {
                    helper.onClick(view);
                }
                toggleSelection(item, pos);
                int itemIdx = indexOfPath(item.getPath());
                int first = layoutManager.findFirstVisibleItemPosition();
                if (first == itemIdx &&
                        first != layoutManager.findLastVisibleItemPosition()) {
                    layoutManager.scrollToPosition(itemIdx);
                }
            }
            clearNewFlag(item, pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 from getItemViewType gets the footer layout; every other type gets a file
            // row.
            if (viewType == 2) {
                View footer = inflater.inflate(R.layout.d2, parent, false);
                return new FooterViewHolder(footer);
            }
            View item = inflater.inflate(R.layout.em, parent, false);
            return new ItemViewHolder(item);
        }

        /**
         * Called from onPause: stops playback and forgets the selected path.
         */
        public void resetSelection() {
            clearAnimations();
            selectedPath = null;
        }

        /**
         * Only hides the one shared dialog; showProgress reuses it.
         */
        public void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Stops the player if it still exists; after releaseSelectionHelper this does nothing.
         */
        public void clearAnimations() {
            InlinePlayer<OutputFileBean> helper = selectionHelper;
            if (helper != null) {
                helper.stop();
            }
        }

        /**
         * Called from onDestroy. Nulling the field makes every later player call in this adapter
         * that checks for null a no-op.
         */
        public void releaseSelectionHelper() {
            InlinePlayer<OutputFileBean> helper = selectionHelper;
            if (helper != null) {
                helper.destroy();
                selectionHelper = null;
            }
        }

        /**
         * Creates one non-cancelable, indeterminate dialog on first use and reuses it after that;
         * only the message changes. With dots set to true, "..." is appended, so R.string.cw
         * appears with trailing dots. Nothing is shown while the screen is finishing.
         */
        public void showProgress(int strId, boolean dots) {
            if (isFinishing()) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            String msg = getString(strId);
            String fullMsg = dots ? msg + "..." : msg;
            progressDialog.setMessage(fullMsg);
            progressDialog.show();
        }
    }
}
