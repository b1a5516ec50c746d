/*
 * Drives a RecyclerView list of output media files for an OutputActivity: one header row, then one
 * row per file. A full bind draws the cover, name and summary, plus either a progress view for
 * pending items or a more button or checkbox; partial binds keyed by a byte payload refresh only
 * the progress, the inline player or the new badge. The header, the checkboxes, share and delete
 * all share the selection state: selectMode, selectedPaths keyed by file path, and selectedSize.
 * Rename, delete and cover tasks may need storage permission, so the host must pass its activity
 * results to onActivityResult. setMode should run before attach, and release ends the inline
 * player.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.AudioPlayerActivity;
import com.torsavia.videotomp3.player.BackgroundPlayer;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * 输出文件列表适配器。
 */
public class OutputFileAdapter extends HeaderAdapter<RecyclerView.ViewHolder, Object, OutputFileBean, Void> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, InlinePlayer.Callback<OutputFileBean> {

    /*列表内的播放控制*/
    private InlinePlayer<OutputFileBean> loader;

    /*宿主*/
    private OutputActivity activity;
    private LinearLayoutManager layoutManager;

    /*进入多选模式：标志位，已选路径集合，已选大小总计*/
    private boolean selectMode;
    /**
     * Keyed by file path, so two rows with the same path count as one selection. Every add and
     * remove checks the set's return value before changing selectedSize, which keeps the two in
     * step.
     */
    private Set<String> selectedPaths = new HashSet<>();
    /**
     * Sum of getSize() over the selected items, shown in the header in selection mode.
     */
    private long selectedSize;

    /**
     * Number of non-pending items, counted in setItems. It is the denominator of the header's
     * "selected/total" text and decides whether select-all shows as checked.
     */
    private int totalCount;

    /*标识当前屏幕的视频/音频*/
    private boolean videoMode;

    /**
     * The one task whose progress bindProgress draws. Rows of other converting items keep whatever
     * their progress views last showed.
     */
    private TaskManager.Task conversionTask;
    /**
     * Type code passed on to the file tasks, the folder-name lookup and the activity callbacks.
     * Type 6 hides the header and gets no label; types 6, 7 and 8 also post an OutputChangedEvent
     * after changes.
     */
    private byte fileType;
    private String typeLabel;

    /**
     * Adapter position, header included, of the row whose cover is being replaced. It is -1 when
     * no cover change is pending.
     */
    private int coverPosition;


    public boolean isVideoMode() {
        return videoMode;
    }


    /**
     * Also drops any pending cover target, because a position from the previous mode would point
     * at the wrong list.
     */
    public void setMode(boolean videoMode, byte type) {
        this.videoMode = videoMode;
        this.fileType = type;
        coverPosition = -1;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onItemChanged(OutputFileBean oldItem, OutputFileBean newItem) {

    }

    /**
     * fileType must already be set through setMode, because the folder label is looked up only
     * here.
     */
    public void attach(OutputActivity activity, LinearLayoutManager layoutManager) {
        loader = new InlinePlayer<>(this);
        this.activity = activity;
        this.layoutManager = layoutManager;

        if (fileType != 6) {
            this.typeLabel = CacheDirs.getFolderName(fileType);
        }
        // Registering a header makes every file row sit one position below its data index, which
        // positionOfId and applyCover rely on.
        setHeader(new Object()); //标记一个页眉
    }

    /**
     * After this, stopLoading is a no-op and isActivityAlive returns false, so pending task
     * callbacks return early.
     */
    public void release() {
        loader.destroy();
        loader = null;
        activity = null;
    }

    /**
     * The header view is tagged with its select-all checkbox, so tapping the row reaches the
     * CheckBox branch of onClick and toggles it. The row is clickable only in selection mode.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        HeaderHolder header = new HeaderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dk, parent, false));
        header.itemView.setTag(header.selectAll);//点击会选中
        header.itemView.setOnClickListener(this);
        return header;
    }

    /**
     * The row layout is picked from videoMode when the holder is created, so the mode must be set
     * before the list is first laid out.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(videoMode ? R.layout.dl : R.layout.dj, parent, false));
        holder.moreButton.setOnClickListener(this);
        return holder;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderHolder header = (HeaderHolder) holder;
        // In normal mode the header shows only the type label, and only when the list has data;
        // the select-all box stays invisible but keeps its space.
        if (!selectMode) {    //普通模式头部显示当前类型的数量
            if (fileType == 6) {
                //该类型不显示头部
                header.sizeText.setVisibility(View.GONE);
                header.selectAll.setVisibility(View.GONE);
                header.countText.setVisibility(View.GONE);
                header.itemView.setClickable(false);
            } else {
                //顶部显示
                if (getDataCount() > 0) {
                    header.countText.setText(header.itemView.getResources().getString(R.string.nu, typeLabel));
                } else {
                    header.countText.setText(null);
                }
                header.sizeText.setVisibility(View.GONE);
                header.selectAll.setVisibility(View.INVISIBLE);
                header.itemView.setClickable(false);
            }
        } else {  //多选模式头部显示当前选中项的数量，以及总大小
            header.countText.setVisibility(View.VISIBLE);
            header.sizeText.setVisibility(View.VISIBLE);
            header.selectAll.setVisibility(View.VISIBLE);

            //先移除监听，避免 setChecked 触发 onCheckedChanged
            header.selectAll.setOnCheckedChangeListener(null);

            // All non-pending items are selected exactly when the set size equals totalCount. For
            // example, 3 of 3 checks the box and 2 of 3 clears it.
            header.selectAll.setChecked(totalCount == selectedPaths.size());
            header.countText.setText(String.format(Locale.ENGLISH, "%d/%d", selectedPaths.size(), totalCount));
            header.sizeText.setText(activity.getString(R.string.jy, StringUtils.formatSize(selectedSize)));

            header.itemView.setClickable(true);
        }
        // Re-attached only after setChecked, so rebinding never runs onCheckedChanged and never
        // rewrites the selection.
        header.selectAll.setOnCheckedChangeListener(this);
    }

    /**
     * Views are recycled, so every branch resets the background, visibility, tags and listeners it
     * relies on; otherwise a row would keep state from the item it showed before.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        // If Glide cannot load the path, it falls back to a BitmapSource for the same path. The
        // cached image is keyed on RingtoneUtils.getMediaSource for the path, so a changed value
        // forces a reload instead of reusing the old cover.
        final OutputFileBean item = getItem(position);
        //封面图加载
        Glide.with(activity).load(item.getPath())
                .dontAnimate().centerCrop().error(Glide.with(activity).load(new BitmapSource(item.getPath())))
                .signature(RingtoneUtils.getMediaSource(item.getPath())).placeholder(R.drawable.q9).into(itemHolder.icon);

        itemHolder.title.setText(item.getName());    //文件名
        // The new badge is hidden during selection and reappears once selection ends and the list
        // is fully rebound.
        itemHolder.newBadge.setVisibility(item.isNew() && !isSelectionMode() ? View.VISIBLE : View.GONE);

        itemHolder.moreButton.setTag(R.id.yb, position); //菜单按钮tag用于控制弹出
        itemHolder.itemLayout.setTag(R.id.yb, position); //背景tag用于控制调转

        // Pending rows get no click or long-press listener and no checkbox. They cannot be opened,
        // selected or put into a menu, and the only control is the cancel button set up in
        // bindProgress.
        if (item.isPending()) {    //文件正在执行操作
            bindProgress(itemHolder, item);

            if (selectMode) {
                itemHolder.itemView.setBackgroundColor(0xFF23232E);
            } else {
                itemHolder.itemView.setBackground(null); //空可以清空选中样式，因为是复用的
            }

            itemHolder.checkBox.setVisibility(View.GONE);
            itemHolder.moreButton.setVisibility(View.GONE);
            if (!videoMode) {
                itemHolder.playerLayout.setVisibility(View.GONE);
            }

            itemHolder.itemLayout.setOnClickListener(null);
            itemHolder.itemLayout.setOnLongClickListener(null);
        } else {    //正常模式
            itemHolder.progressLayout.setVisibility(View.GONE);
            itemHolder.cancelButton.setVisibility(View.GONE);
            itemHolder.subtitle.setVisibility(View.VISIBLE);
            itemHolder.subtitle.setText(item.getSummary());
            // Quality info is appended to the summary, e.g. "summary | quality". Nothing is added
            // when it is null.
            if (item.getQualityInfo() != null) {
                itemHolder.subtitle.append(" | ");
                itemHolder.subtitle.append(item.getQualityInfo());
            }

            itemHolder.itemView.setBackground(null);

            itemHolder.playerLayout.setVisibility(View.GONE);

            // The row layout's tag selects what onClick does. In selection mode it is the
            // CheckBox, so a tap toggles the checkbox; in normal mode it is the item, so a tap
            // opens the player.
            if (selectMode) {   //多选时控制选择按钮显隐，隐藏更多按钮
                itemHolder.moreButton.setVisibility(View.GONE);
                itemHolder.checkBox.setVisibility(View.VISIBLE);

                //多选框tag放入数据对象
                itemHolder.checkBox.setTag(item);

                // The listener is cleared before setChecked so restoring a recycled checkbox's
                // state does not add or remove paths. It is attached again below.
                itemHolder.checkBox.setOnCheckedChangeListener(null);
                itemHolder.checkBox.setChecked(selectedPaths.contains(item.getPath()));

                itemHolder.itemLayout.setTag(itemHolder.checkBox);
                itemHolder.moreButton.setTag(null);

            } else {    //更多按钮显示
                itemHolder.moreButton.setVisibility(View.VISIBLE);
                itemHolder.checkBox.setVisibility(View.GONE);

                itemHolder.checkBox.setTag(null);
                itemHolder.itemLayout.setTag(item);
                itemHolder.moreButton.setTag(item);
            }

            //绑定监听
            itemHolder.itemLayout.setOnLongClickListener(this);
            // Listeners are bound after the tags, so any later event sees this item's tags.
            itemHolder.checkBox.setOnCheckedChangeListener(this);
            itemHolder.itemLayout.setOnClickListener(this);
        }
    }

    /**
     * Holds the header views: the select-all checkbox, whose id onCheckedChanged checks, and the
     * count and size labels.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {

        final CheckBox selectAll;
        final TextView countText;

        final TextView sizeText;

        HeaderHolder(View view) {
            super(view);
            selectAll = view.findViewById(R.id.e_);
            countText = view.findViewById(R.id.zq);
            sizeText = view.findViewById(R.id.zp);
        }
    }

    /**
     * Holds the views of one file row, including the inline player controls that payload binds 4
     * and 5 show or hide.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final CheckBox checkBox;
        final View moreButton;
        final View progressLayout;
        final View playerLayout;
        final ProgressBar progressBar;
        final TextView progressText;

        final ImageView playButton;
        final TextView timeText;
        final SeekBar seekBar;

        final View itemLayout;
        final View cancelButton;
        final View newBadge;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.rd);
            subtitle = view.findViewById(R.id.wi);
            checkBox = view.findViewById(R.id.eb);
            moreButton = view.findViewById(R.id.di);

            progressLayout = view.findViewById(R.id.v6);
            playerLayout = view.findViewById(R.id.t1);
            progressBar = view.findViewById(R.id.v9);
            progressText = view.findViewById(R.id.va);

            playButton = view.findViewById(R.id.sz);
            timeText = view.findViewById(R.id.t3);
            seekBar = view.findViewById(R.id.t4);

            itemLayout = view.findViewById(R.id.ki); //用于设置长按和点击事件
            cancelButton = view.findViewById(R.id.v5);
            newBadge = view.findViewById(R.id.f5);
        }
    }

    /**
     * Used for pending items by both the full bind and payload 1. Converting items show a progress
     * bar; other pending items show a fixed status string in the subtitle instead.
     */
    private void bindProgress(ItemHolder h, OutputFileBean item) {
        if (item.isConverting()) {
            h.progressLayout.setVisibility(View.VISIBLE);
            h.subtitle.setVisibility(View.GONE);

            // Only the item whose id matches the current conversion task has its bar updated.
            if (conversionTask != null && conversionTask.getId() == item.getId()) {
                // A total of zero or less leaves no ratio to compute, so the bar spins and the
                // percent label is cleared.
                boolean indeterminate = conversionTask.getTotal() <= 0;
                if (!indeterminate) {
                    // Worked example: progress 30 of total 120 gives round(30 * 100 / 120) = 25,
                    // shown as "25%". A progress of 0 or less is drawn as 0.
                    int p = conversionTask.getProgress() > 0 ? Math.round(conversionTask.getProgress() * 100f / conversionTask.getTotal()) : 0;
                    // The result is clamped to 0..100, so a progress reported past the total still
                    // draws a full bar.
                    if (p < 0) p = 0;
                    if (p > 100) p = 100;
                    h.progressBar.setIndeterminate(false);
                    h.progressBar.setProgress(p);
                    h.progressText.setText(p + "%");
                } else {
                    h.progressBar.setIndeterminate(true);
                    h.progressText.setText(null);
                }
            }
        } else {
            h.progressLayout.setVisibility(View.GONE);
            h.subtitle.setVisibility(View.VISIBLE);
            h.subtitle.setText(R.string.qr);
        }

        // The cancel button carries the item in its tag. onClick recognises it by view id and asks
        // for confirmation in confirmDeleteItem.
        h.cancelButton.setVisibility(View.VISIBLE);
        h.cancelButton.setOnClickListener(this);
        h.cancelButton.setTag(item);
    }


    //============== 选项菜单相关 ==================

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unhandled.
        if (!isActivityAlive()) {
            return false;
        }
        if (!selectMode) {
            // In normal mode the row layout's tag is the item, so the long-pressed file starts out
            // selected. A null tag starts an empty selection.
            OutputFileBean item = v.getTag() instanceof OutputFileBean ? (OutputFileBean) v.getTag() : null;
            startSelection(item);
            return true;
        }
        return false;
    }

    /**
     * Builds the per-item popup; mp3 files get a different item set from ItemPopup.buildFullItems.
     * itemPosition is the adapter position from the row's tag, header included.
     */
    private void showItemMenu(View parent, final OutputFileBean item, final int itemPosition) {
        boolean isMp3 = "mp3".equals(FileNameUtils.getExtension(item.getPath()));
        ItemPopup popup = new ItemPopup(parent.getContext(), parent, ItemPopup.buildFullItems(isMp3), activity.adUnlockPending);
        popup.setListener(new ItemPopup.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item2) {
                // The menu ids 1001 to 1009 are all handled in this switch; any other id does
                // nothing.
                switch (item2.getId()) {

                    case 1001:  //设置为

                        AnalyticsLogger.logEvent("OutputFolder", "SetAs"); //打点

                        RingtoneUtils.setRingtone(activity, item.getPath(), -1, "Output");
                        break;

                    // Background playback is paused before the cutter or the contact picker opens.
                    case 1002:
                        BackgroundPlayer.getInstance().pause();
                        AnalyticsLogger.logEvent("OutputFolder", "Cut");
                        AudioCutterNewActivity.start(activity, item.getPath(), true, false, "OutputFolder");
                        break;

                    case 1003:
                        BackgroundPlayer.getInstance().pause();
                        AnalyticsLogger.logEvent("OutputFolder", "Contacts");
                        activity.pickContact(item.getPath());
                        break;

                    case 1004:
                        AnalyticsLogger.logEvent("OutputFolder", "OpenWith");
                        FormatUtils.openWith(activity, item.getPath(), videoMode ? "video/*" : "audio/*");
                        break;

                    case 1005:
                        AnalyticsLogger.logEvent("OutputFolder", "Share");
                        FormatUtils.share(activity, item.getPath(), videoMode ?
                                "video/*" : "audio/*", "");
                        break;

                    case 1006: //添加封面

                        AnalyticsLogger.logEvent("OutputFolder", "Cover");
                        AnalyticsLogger.logEvent("OutputCover", "Click_Cover");

                        // Only the target row is remembered here. applyCover runs later, when the
                        // host delivers the picked image.
                        coverPosition = itemPosition;
                        activity.showPicker(fileType); //打开图片选择
                        break;

                    case 1007:
                        AnalyticsLogger.logEvent("OutputFolder", "Rename");
                        showRename(item);
                        break;

                    case 1008:
                        AnalyticsLogger.logEvent("OutputFolder", "Info");
                        showInfo(item);
                        break;

                    case 1009:
                        AnalyticsLogger.logEvent("OutputFolder", "Delete");

                        // Single delete reuses the selection delete path by making this file the
                        // only selected path, without entering selection mode.
                        selectedPaths.clear();
                        selectedPaths.add(item.getPath());
                        confirmDeleteSelected();
                        break;
                }
            }
        });
    }


    //============== 分开执行删除 ==================

    private FileDeleteTask deleteTask;

    /**
     * Reached from a pending row's cancel button. Confirming passes the item's id and path to
     * TaskManager.cancel, and the list is not changed here.
     */
    private void confirmDeleteItem(final OutputFileBean item) {
        if (item == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.b2)
                .setMessage(R.string.b1)
                .setPositiveButton(R.string.r1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (activity.isFinishing()) return;
                        TaskManager.getInstance().cancel(item.getId(), item.getPath());
                    }
                })
                .setNegativeButton(R.string.k7, null)
                .show();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public byte getFileType() {
        return fileType;
    }

    /**
     * Returns the adapter's own data list, which applyCover indexes by position.
     */
    public List<OutputFileBean> getItems() {
        return getData();
    }


    /**
     * Does nothing with an empty selection. One path goes through share and several through
     * shareAll, typed by videoMode.
     */
    public void shareSelected() {
        if (!isActivityAlive()) return;
        if (!selectedPaths.isEmpty()) {
            if (selectedPaths.size() == 1) {
                FormatUtils.share(activity, selectedPaths.iterator().next(), videoMode ? "video/*" : "audio/*", "");
            } else {
                FormatUtils.shareAll(activity, selectedPaths, videoMode ? "video/*" : "audio/*");
            }
        }
    }




    /**
     * Returns true only when a pending delete task consumes one of the three storage request
     * codes. Results for rename and cover are forwarded, but the method still returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 52131
                || requestCode == 52132
                || requestCode == 52133) {

            // The delete task takes precedence: while it is non-null, a rename task does not see
            // these results.
            if (deleteTask != null) {
                if (requestCode == 52132) {
                    deleteTask.onDeleteAccessResult(resultCode);
                } else {
                    deleteTask.onStorageAccessResult(resultCode, intent);
                }
                return true;
            }

            //处理重命名的授权回调
            if (renameTask != null) {
                // Code 52133 repeats the write-access request with the real result code. The other
                // two codes go to the storage-access handler.
                if (requestCode == 52133) {
                    renameTask.requestWriteAccess(activity, resultCode, requestCode);
                } else {
                    renameTask.onStorageAccessResult(resultCode, intent);
                }
            }
        }

        //写入封面的授权回调
        if (requestCode == 1001) {
            // Code 1001 resumes the cover save only if a CoverSaveTask was started in applyCover.
            Logs.d("addCover", "activity result code=" + resultCode);
            if (coverTask != null) {
                coverTask.onResult(activity, resultCode);
            }
        }
        return false;
    }

    /**
     * Non-null from showRename until the task reports success or failure, which is when
     * onActivityResult forwards permission results to it.
     */
    private FileRenameTask renameTask;

    /**
     * The callbacks need a live activity for progress UI, so each of them checks isActivityAlive
     * first.
     */
    private void showRename(final OutputFileBean item) {
        renameTask = new FileRenameTask(item.getPath(), item, fileType, new FileRenameTask.Callback() {
            @Override
            public void onPermissionRequired() {
                if (!isActivityAlive()) return;
                activity.dismissProgress();

                if (renameTask != null) {
                    // From API 30 (R) on, write access is requested with code 52133 and a
                    // placeholder result of -1. Older versions ask for storage access with code
                    // 52131. Both come back through onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        renameTask.requestWriteAccess(activity, -1, 52133);
                    } else {
                        renameTask.requestStorageAccess(new ExternalStorageDialog.ActivityHolder(activity), 52131);
                    }
                }
            }

            @Override
            public void onFailed() {
                // Clearing the task first stops later activity results from being routed to a
                // finished rename.
                renameTask = null;
                if (!isActivityAlive()) return;
                activity.dismissProgress();
                ToastUtils.show(R.string.n3);
            }

            @Override
            public void onStart() {
                if (!isActivityAlive()) return;
                activity.showProgress(R.string.n2, true);
            }

            // The bean passed as the tag is updated in place, so the row shows the new name
            // without reloading. The background player's queue is moved to the new path as well.
            @Override
            public void onRenamed(String original, String newPath, Object tag) {
                renameTask = null;
                if (!isActivityAlive()) return;
                activity.dismissProgress();
                OutputFileBean param = (OutputFileBean) tag;
                if (param != null) {
                    param.setPath(newPath);
                    param.setName(new File(newPath).getName());
                }
                notifyDataSetChanged();
                postUpdateEvent();
                BackgroundPlayer.getInstance().updateTrackPath(original, newPath);
            }
        });
        renameTask.show(activity);
    }


    /**
     * Pending items are not counted. For example, 5 items of which 2 are pending give a totalCount
     * of 3. A null list gives 0.
     */
    public void setItems(List<OutputFileBean> result) {
        totalCount = 0;
        if (result != null) {
            for (OutputFileBean item : result) {
                if (!item.isPending()) {
                    totalCount++;
                }
            }
        }
        setData(result);
        notifyDataSetChanged();
    }


    /**
     * Returns the adapter position, header included, of the first item with the given id. With a
     * header, data index 2 gives position 3. It returns -1 when the id is absent or there is no
     * data.
     */
    private int positionOfId(long id) {
        if (!hasData()) return -1;

        int i = -1;
        int position = -1;
        for (OutputFileBean item : getData()) {
            i++;
            if (item.getId() == id) {
                position = hasHeader() ? i + 1 : i;
                break;
            }
        }
        return position;
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    private OutputFileAdapter owner = this;

    /**
     * The changed row is rebound with payload 1, so only its progress is redrawn and the cover and
     * text are not reloaded.
     */
    public void setConversionTask(TaskManager.Task task) {
        this.conversionTask = task;
        if (this.conversionTask != null) {
            int position = positionOfId(task.getId());
            if (position != -1) {
                notifyItemChanged(position, (byte) 1);
            }
        }
    }



    /**
     * Fills the info layout, chosen by videoMode, with the file's metadata. Empty text fields show
     * the "unknown" string.
     */
    private void showInfo(final OutputFileBean item) {
        if (!isActivityAlive()) return;
        if (item == null) return;
        View v = LayoutInflater.from(activity).inflate(videoMode ? R.layout.ea : R.layout.e8, null, false);
        ((TextView) v.findViewById(R.id.a4e)).setText(item.getName());   //文件名
        ((TextView) v.findViewById(R.id.a4d)).setText(new File(item.getPath()).getParent());    //文件路径
        ((TextView) v.findViewById(R.id.a4g)).setText(String.format(Locale.ENGLISH, "%s (%s bytes)",
                StringUtils.formatSize(item.getSize()), NumberFormat.getNumberInstance(Locale.US).format(item.getSize())));//文件大小
        ((TextView) v.findViewById(R.id.a48)).setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(item.getDate())));// 日期
        ((TextView) v.findViewById(R.id.a4b)).setText(FormatUtils.formatDuration(item.getDuration()));   //时长
        // Size appears as formatted plus exact bytes with US grouping, e.g. 1234567 becomes "...
        // (1,234,567 bytes)". The channel name is picked by the low bit of the channel mode, so
        // CHANNEL_NAMES is read only at index 0 or 1. A bitrate of zero or less counts as unknown.
        String unknown = activity.getString(R.string.pu);
        ((TextView) v.findViewById(R.id.a49)).setText(String.format(Locale.ENGLISH, "%s (%s)", FileNameUtils.getExtension(item.getName()), item.getFormatDetail()));
        ((TextView) v.findViewById(R.id.a43)).setText(TextUtils.isEmpty(item.getArtist()) ? unknown : item.getArtist());
        ((TextView) v.findViewById(R.id.a44)).setText(TextUtils.isEmpty(item.getAlbum()) ? unknown : item.getAlbum());
        ((TextView) v.findViewById(R.id.a4h)).setText(TextUtils.isEmpty(item.getGenre()) ? unknown : item.getGenre());
        ((TextView) v.findViewById(R.id.a4a)).setText(TextUtils.isEmpty(item.getComposer()) ? unknown : item.getComposer());
        ((TextView) v.findViewById(R.id.a4i)).setText(TextUtils.isEmpty(item.getYear()) ? unknown : item.getYear());
        ((TextView) v.findViewById(R.id.a4j)).setText(TextUtils.isEmpty(item.getTrack()) ? unknown : item.getTrack());
        ((TextView) v.findViewById(R.id.a46)).setText(item.getQualityInfo());
        ((TextView) v.findViewById(R.id.a47)).setText(AudioConstants.CHANNEL_NAMES[item.getChannelMode() & 1]);
        ((TextView) v.findViewById(R.id.a4_)).setText(item.getBitrate() > 0 ? String.valueOf(item.getBitrate()) : unknown);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gq)
                .setView(v)
                .setPositiveButton(R.string.kt, null)
                .show();
    }

    public void stopLoading() {
        if (loader != null) {
            loader.stop();
        }
    }

    public boolean isSelectionMode() {
        return selectMode;
    }

    /**
     * Any earlier selection is discarded. The given item, if any, becomes the only selected one,
     * and its size starts the total.
     */
    public void startSelection(OutputFileBean item) {
        selectMode = true;
        selectedPaths.clear();
        selectedSize = 0;

        if (item != null && selectedPaths.add(item.getPath())) {
            selectedSize += item.getSize();
        }

        // With no host attached, the selection state still changes, but the activity and the list
        // are not refreshed.
        if (activity == null) return;
        activity.showSelectionMode(selectedPaths.size());
        notifyDataSetChanged();
    }

    /**
     * Only file types 6, 7 and 8 post OutputChangedEvent on the default EventBus after a rename or
     * delete.
     */
    private void postUpdateEvent() {
        if (fileType == 7
                || fileType == 8 || fileType == 6) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new OutputChangedEvent());
        }
    }

    /**
     * Leaving selection mode always clears the paths and the size, so the next selection starts
     * empty.
     */
    public void stopSelection() {
        selectMode = false;
        selectedPaths.clear();
        selectedSize = 0;
        if (activity == null) return;
        activity.showNormalMode();
        notifyDataSetChanged();
    }

    /**
     * Inline playback of every selected path is stopped before the delete task starts. When the
     * task succeeds, the deleted rows leave the list and the player queue.
     */
    private void deleteSelectedItems() {
        if (!isActivityAlive()) return;

        // Order matters here: rows are removed and the background player is updated while
        // selectedPaths still holds the deleted paths, and stopSelection, which clears the set,
        // runs only after that.
        final Runnable deleteTaskCallback = new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) return;

                activity.dismissProgress();
                // Matching rows are removed by iterator from the list getData returns, one pass
                // over the data.
                List<OutputFileBean> items = getData();
                if (items != null) {
                    Iterator<OutputFileBean> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        OutputFileBean item = iterator.next();
                        if (selectedPaths.contains(item.getPath())) {
                            iterator.remove();
                        }
                    }
                }

                BackgroundPlayer.getInstance().removeByPaths(selectedPaths, true);

                stopSelection();

                ToastUtils.show(R.string.d1);
                activity.reloadData();

                postUpdateEvent();
            }
        };
        // The task gets a copy, so later changes to selectedPaths do not change which files are
        // deleted.
        List<String> data = new ArrayList<>(selectedPaths);
        for (String path : data) {
            loader.stopPath(path);
        }

        deleteTask = new FileDeleteTask(data, fileType, new FileDeleteTask.Callback() {
            @Override
            public void onPermissionRequired() {
                if (!isActivityAlive()) return;
                activity.dismissProgress();
                if (deleteTask != null) {
                    // From API 30 (R) on, delete access is requested with code 52132; older
                    // versions ask for storage access with code 52131. onActivityResult routes the
                    // result back to this task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        deleteTask.requestDeleteAccess(activity, 52132);
                    } else {
                        deleteTask.requestStorageAccess(new ExternalStorageDialog.ActivityHolder(activity), 52131);
                    }
                }
            }

            @Override
            public void onStart() {
                if (!isActivityAlive()) return;
                activity.showProgress(R.string.cw, true);
            }

            @Override
            public void onSuccess() {
                // The task reference is cleared before the UI update, so onActivityResult no
                // longer routes results to it.
                deleteTask = null;
                deleteTaskCallback.run();
            }

            @Override
            public void onFailed() {
                deleteTask = null;
                if (!isActivityAlive()) return;
                activity.dismissProgress();
                // On failure, selection mode still ends and the files stay in the list; only an
                // error dialog is shown.
                stopSelection();

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.cx)
                        .setMessage(R.string.cy)
                        .setPositiveButton(R.string.kt, null)
                        .show();
            }
        });
        deleteTask.start(true);
    }


    /**
     * Asks for confirmation only when something is selected. Confirming runs deleteSelectedItems,
     * which tracks its own task.
     */
    public void confirmDeleteSelected() {
        if (!isActivityAlive()) return;
        if (!selectedPaths.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.d0)
                    .setMessage(R.string.cz)
                    .setPositiveButton(R.string.cw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AnalyticsLogger.logEvent("OutputFolder", "Delete/Yes");
                            dialogInterface.dismiss();
                            deleteSelectedItems();
                        }
                    })
                    .setNegativeButton(R.string.b0, null)
                    .show();
        }
    }

    /**
     * Handles both the header's select-all box (by view id) and the row checkboxes (by an item
     * tag). It updates the selected paths, the size and the action bar title.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (!isActivityAlive()) return;
        if (buttonView.getId() == R.id.e_) {   //控制全选
            if (isChecked) {
                // selectedSize is rebuilt from scratch because every non-pending item ends up
                // selected, including any selected before. Adding paths to the set cannot
                // duplicate them.
                selectedSize = 0;
                if (hasData()) {
                    for (OutputFileBean item : getData()) {
                        if (!item.isPending()) {
                            selectedPaths.add(item.getPath());
                            selectedSize += item.getSize();
                        }
                    }
                }
            } else {
                selectedPaths.clear();
                selectedSize = 0;
            }

            ActionBar bar = activity.actionBar;
            if (bar != null) {
                bar.setTitle(activity.getString(R.string.jy, String.valueOf(selectedPaths.size())));
            }

            // The rebind is posted rather than run inline, because RecyclerView rejects notify
            // calls made while it is computing a layout or scrolling.
            buttonView.post(new Runnable() {
                @Override
                public void run() {
                    buttonView.removeCallbacks(this);
                    notifyDataSetChanged();
                }
            });

        } else if (buttonView.getTag() instanceof OutputFileBean) {
            OutputFileBean item = (OutputFileBean) buttonView.getTag();
            String path = item.getPath();
            if (isChecked) {
                // Size changes only when the set really changes, so a repeated check or uncheck of
                // the same path leaves the total unchanged.
                if (selectedPaths.add(path)) {
                    selectedSize += item.getSize();
                }
            } else {
                if (selectedPaths.remove(path)) {
                    selectedSize -= item.getSize();
                }
            }

            ActionBar bar = activity.actionBar;
            if (bar != null) {
                bar.setTitle(activity.getString(R.string.jy, String.valueOf(selectedPaths.size())));
            }

            notifyHeaderChanged();   //全选选项重新绑定
        }
    }


    /**
     * Dispatches on the view id and the tag type. Cancel button: confirm the cancel. Item tag:
     * either the more menu or the player. CheckBox tag: toggle it, which goes on to
     * onCheckedChanged.
     */
    @Override
    public void onClick(View v) {
        if (!isActivityAlive()) return;
        if (v.getId() == R.id.v5) { //取消转换 见bindProgress
            confirmDeleteItem((OutputFileBean) v.getTag());
        } else if (v.getTag() instanceof OutputFileBean) {    //点击item
            OutputFileBean item = (OutputFileBean) v.getTag();
            // The position tag was set in onBindItemViewHolder for both the more button and the
            // row layout.
            int position = (int) v.getTag(R.id.yb);
            resetPlayingItem(item, position);
            if (v.getId() == R.id.di) { //点击更多
                showItemMenu(v, item, position);
            } else {    //进入player播放
                // The playlist leaves out pending items, so the adapter position has to be shifted
                // down by the header and by the pending rows above it to become the playlist start
                // index.
                int skip = 1;
                int index = 0;
                ArrayList<PlayListBean> playList = new ArrayList<>();
                for (OutputFileBean data : getData()) {
                    if (!data.isPending()) {
                        playList.add(AudioPlayerActivity.toPlayListBean(data));
                    } else if (index + 1 < position) {
                        ++skip;
                    }
                    index++;
                }
                // skip starts at 1 to drop the header row and grows by one for each pending item
                // above the tapped row. Example: header, two pending rows at positions 1 and 2,
                // and a tap at position 5 gives skip 3 and start index 2.
                AudioPlayerActivity.startWithPlaylist(activity, AudioPlayerActivity.toPlayListBean(item), position - skip, playList);
            }
        } else if (v.getTag() instanceof CheckBox) {   //点击复选框
            // Toggling the box fires its onCheckedChanged listener, which updates the selection.
            CheckBox box = (CheckBox) v.getTag();
            box.setChecked(!box.isChecked());
        }
    }

    /**
     * Clears the new flag the first time an item is opened. Only payload 6 is sent, so the row
     * just hides its badge.
     */
    public void resetPlayingItem(OutputFileBean data, int position) {
        if (data == null) return;
        if (data.isNew() && activity != null) {
            data.setNew(false);
            activity.removeFromSelection(data.getPath(), fileType);
            notifyItemChanged(position, (byte) 6);
        }
    }

    /**
     * A non-empty payload list skips the full bind and applies only the byte codes; payloads that
     * are not Bytes are ignored. This path casts to ItemHolder, so it is meant only for file rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final OutputFileBean item = getItem(position);
            for (Object p : payloads) {
                if (!(p instanceof Byte)) continue;
                switch ((byte) p) {
                    case 5:     //收起播放控制
                        itemHolder.playerLayout.setVisibility(View.GONE);
                        itemHolder.itemView.setBackground(null);
                        stopLoading();
                        break;
                    case 4:
                        itemHolder.playerLayout.setVisibility(View.VISIBLE);
                        loader.bind(itemHolder.playButton, itemHolder.seekBar, itemHolder.timeText, item, true);
                        itemHolder.itemView.setBackgroundColor(0xFF23232E);
                        break;
                    case 1:
                        bindProgress(itemHolder, item);
                        break;
                    case 6: //隐藏新文件标记
                        itemHolder.newBadge.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Kept so onActivityResult can pass a permission result to the save in progress.
     */
    private CoverSaveTask coverTask;

    /**
     * Writes the picked image as the cover of the row chosen from the menu. Empty input is
     * ignored.
     */
    public void applyCover(final String newCover) {    //set cover


        if (TextUtils.isEmpty(newCover)) return;

        final List<OutputFileBean> items = getItems();
        if (items != null && coverPosition >= 0 && coverPosition - 1 < items.size()) {

            // coverPosition is an adapter position that counts the header row, so one is
            // subtracted to reach the data index. Adapter position 3 maps to items.get(2).
            OutputFileBean data = items.get(coverPosition - 1);
            coverTask = new CoverSaveTask(data.getPath(), fileType, new CoverSaveTask.Callback() {
                @Override
                public void onCoverSaved(String path) {
                    if (!isActivityAlive()) return;
                    if (!TextUtils.isEmpty(path)) {
                        // The row is redrawn before the position is reset, and the reload picks up
                        // the new image through its cache key.
                        notifyItemChanged(coverPosition);
                        coverPosition = -1;

                        activity.refreshAdapters(fileType);

                        RingtoneUtils.refreshCacheStamp(path);
                        RingtoneUtils.moveThumbnail(newCover, path);
                        ActionCompleteHandler.onCompleted(activity);
                    }
                }

                @Override
                public void onCoverFailed(String path) {

                }
            });
            coverTask.start(activity, newCover);
        }
    }
}
