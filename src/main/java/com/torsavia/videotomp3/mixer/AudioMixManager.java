/*
 * Lays out a multi-clip audio mixing timeline and keeps it in step with playback. It puts one
 * waveform view and one tag icon in the bound containers for each clip, and maps milliseconds to
 * pixels. At zoom 1 the longest clip spans half the screen; each zoom step multiplies that scale.
 * Scrolls, seeks, drags and completions arrive through the listener callbacks. They update the
 * shared playhead time (currentDuration) and scroll offset, then fan out to every registered
 * player and to playbackController. playbackController is given the time spans that no enabled
 * clip covers. bindViews must run before setMediaList; addClip, removeClip and replaceClip then
 * keep the totals, widths and gaps current.
 */
package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AudioPlayer;
import unnamed.DisplayUtils;
import unnamed.DurationRange;
import unnamed.FormatUtils;
import unnamed.MathUtils2;
import unnamed.MixCallback;
import unnamed.GapPlayer;
import unnamed.PlayerControls;
import unnamed.PlayerListener;
import unnamed.ToastUtils;

public class AudioMixManager implements AudioMixSeekBar.ScrollListener, AudioMixView.OnItemSelectListener, PlayerListener {
    private static final String TAG = "AMixPlayManager";

    /**
     * Per-step zoom factors indexed by zoomIndex; index 0 is the unzoomed state. The running
     * products from index 1 are 2, 3, 4 and 5, so each zoomIn step widens the timeline to the next
     * whole multiple of its base width.
     */
    private static final float[] ZOOM_SCALES = {1, 2, 1.5f, 4f / 3, 1.25f};

    /**
     * Tag icon backgrounds indexed by clip tag. There are four entries, matching the four tags
     * that initState puts in freeTags.
     */
    private static final int[] BACKGROUND_RES = new int[]{
            R.drawable.d7, R.drawable.d8, R.drawable.d9, R.drawable.d_
    };

    private Context context;
    /**
     * Players added through addPlayer. Each entry is cast to AudioPlayer in pauseAll, resumeAll,
     * onPlayCompletion, onPlayingStateChanged and onTouchRelease, so only AudioPlayer instances
     * may be registered.
     */
    private List<PlayerControls> players;
    /**
     * Clip views in insertion order. removeClip assumes tagContainer holds the matching tag icons
     * at the same positions.
     */
    private List<AudioMixView> views;
    private LinearLayout clipContainer;
    private LinearLayout tagContainer;
    private AudioMixSeekBar seekBar;
    private TimelineView timeline;
    private MixCallback listener;
    /**
     * Built with this manager as its PlayerListener. It receives the gap ranges from
     * updatePlayableRanges and is paused, seeked and restarted alongside the clip players.
     */
    private GapPlayer playbackController;

    /**
     * Tags not yet used by a clip, in the order they became free. New clips take the head of the
     * list and removed clips append their tag to the end.
     */
    private List<Integer> freeTags;
    private String selectedAudioPath;
    /**
     * Tag of the clip that volume, replace and remove act on. It is compared with each view's
     * getVieTag, not with the view's list position.
     */
    private int selectedTag;
    /**
     * Sum of all clip durations in milliseconds, as if the clips were laid end to end. It sets
     * maxEndWidth, the widest span the clips can occupy.
     */
    private long totalDuration;
    /**
     * Duration of the longest single clip in milliseconds. It anchors perSecondWidth and is the
     * value setListener reports.
     */
    private long maxDuration;
    /**
     * Latest end time among the clips, or the shorter clip's length in A/B play mode. togglePlay
     * restarts from zero once the playhead reaches it.
     */
    private int maxEndDuration;
    private float halfScreenWidth;
    /**
     * Pixels per millisecond at the current zoom, equal to halfScreenWidth / maxDuration times the
     * running zoom product.
     */
    private float perSecondWidth;

    /**
     * Timeline width in pixels: maxEndWidth plus twice halfScreenWidth.
     */
    private int totalViewWidth;
    /**
     * Pixel width of totalDuration. It is passed to every clip view as its right-hand translation
     * limit.
     */
    private int maxEndWidth;
    /**
     * Seek bar scroll offset in pixels for the playhead. New clip views start at this offset, and
     * zooming or rescaling recomputes it from currentDuration.
     */
    private int dragOffset = 0;
    /**
     * Playhead time in milliseconds, shared by every scroll, seek and completion path.
     */
    private int currentDuration;

    private int bottomMargin;
    private int clipHeight;
    private int timelineHeight;

    /**
     * The one clip whose dragging is disabled by updateDragLock, or null when none is locked.
     */
    private AudioMixView lockedView;
    private int tagImageSize;

    /**
     * Factor of the step at zoomIndex. zoomOut divides by it before stepping back, which undoes
     * the matching zoomIn.
     */
    private float currentScale = 1;
    /**
     * Running product of applied zoom factors. addClip and replaceClip reapply it when they
     * rebuild perSecondWidth from a new maxDuration.
     */
    private int totalZoomScale = 1;
    private int zoomIndex = 0;

    private String lastPath;

    /**
     * Passed to FormatUtils.formatTime when onPlayerSeekScroll builds the string it hands to
     * getScrollXForDuration.
     */
    private boolean snapEnabled = true;

    public AudioMixManager(Context context) {
        this.context = context;
        initState();
    }

    /**
     * 初始化参数
     */
    private void initState() {

        // initState runs only from the constructor, so release does not recreate these lists or
        // the controller.
        playbackController = new GapPlayer(this);
        freeTags = new ArrayList<>();
        // Fills freeTags with 0 to 3, one per entry in BACKGROUND_RES.
        for (int i = 0; i < 4; i++) {
            freeTags.add(i);
        }
        players = new ArrayList<>();
        views = new ArrayList<>();
        selectedTag = 0;
        selectedAudioPath = "";
        totalZoomScale = 1;
        currentScale = 1;
        zoomIndex = 0;
        currentDuration = 0;
        lastPath = "";
    }

    /**
     * 初始化时间轴控件
     */
    private void initTimeline(ArrayList<MultiSelectMediaInfo> mediaInfos) {

        // Reads element 0, so the list must be non-empty; setMediaList checks that. It also needs
        // halfScreenWidth already set, which is why setMediaList computes dimensions first.
        maxDuration = mediaInfos.get(0).getDuration();
        totalDuration = 0;

        for (MultiSelectMediaInfo mediaInfo : mediaInfos) {
            if (mediaInfo.getDuration() > maxDuration) {
                maxDuration = mediaInfo.getDuration();
            }
            totalDuration = totalDuration + mediaInfo.getDuration();
        }

        // The A/B-independent end starts as the longest clip, since every clip begins at time
        // zero.
        maxEndDuration = (int) maxDuration;
        // Example: a 1080 px screen gives halfScreenWidth 540. With a longest clip of 60000 ms
        // that is 0.009 px/ms, and a 30000 ms clip is 270 px wide.
        perSecondWidth = halfScreenWidth / maxDuration;
        maxEndWidth = durationToWidth(totalDuration);
        // Continuing the example, clips of 60000 and 30000 ms give maxEndWidth 810 and
        // totalViewWidth 1890.
        totalViewWidth = (int) (maxEndWidth + (halfScreenWidth * 2));

        applyTimelineSize();
        Logs.d(TAG, "init, perSecondWidth=" + perSecondWidth + ", totalWidth=" + totalViewWidth);
        Logs.d(TAG, "halfScreenWidth=" + halfScreenWidth + ", maxDuration=" +
                maxDuration + ", perSecondWidth=" + perSecondWidth);
        Logs.d(TAG, "totalViewWidth=" + totalViewWidth + ", totalDuration=" + totalDuration +
                ", maxEndWidth=" + maxEndWidth);
    }

    /**
     * 更新lockedView是否可拖拽
     *
     * @param selectedView selectedView
     */
    private void updateDragLock(AudioMixView selectedView) {
        // Counts clips that report an offset. If every clip but one has moved, the unmoved one is
        // locked against dragging, so at least one clip always stays put. Example: with three
        // clips and two moved, the third is locked; once fewer are moved, any earlier lock is
        // released.
        int unselectedViewCount = 0;
        for (AudioMixView view : views) {
            // Undoes lockOtherSelections from the long press that started this drag: every clip
            // except the dragged one can be selected again.
            if (getTagOf(selectedView) != getTagOf(view)) {
                view.setCanSelect(true);
            }

            if (view.hasOffset()) {
                unselectedViewCount++;
            }
        }

        // With a single clip, size minus one is zero. That lone clip is locked if it has no
        // offset.
        if (unselectedViewCount == views.size() - 1) {
            for (AudioMixView view : views) {
                if (!view.hasOffset()) {
                    lockedView = view;
                    view.setCanDrag(false);
                    break;
                }
            }
        } else {
            if (lockedView != null) {
                lockedView.setCanDrag(true);
                lockedView = null;
            }
        }
    }

    /**
     * 刷新每个剪辑波形位置
     */
    private void refreshClips(boolean isChangeMaxDuration, boolean needResetPlayer) {

        // Clips with zero or negative duration are skipped. For the others the right-hand limit is
        // refreshed, and they are resized and repositioned when the pixel scale changed.
        if (views == null) {
            return;
        }

        for (AudioMixView view : views) {
            if (view.getDuration() <= 0) {
                continue;
            }
            // maxEndWidth is recomputed by callers before this runs, so every clip gets the new
            // right-hand limit.
            view.setEndTranslationX(maxEndWidth);
            // Only a change of perSecondWidth needs a new width and translation. The translation
            // comes from the clip's player start time, so its time position is kept.
            if (isChangeMaxDuration) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = durationToWidth(view.getDuration());
                view.setLayoutParams(layoutParams);
                view.offsetTranslation(durationToWidth(view.getPlayerStartDuration()));
            }

            // No caller in this class passes true, so resetPlayer is not reached from here.
            if (needResetPlayer) {
                view.resetPlayer();
            }
        }

    }

    /**
     * Called on long press so that only the pressed clip stays selectable. updateDragLock lifts
     * this after the drag ends.
     */
    private void lockOtherSelections(AudioMixView view) {
        for (AudioMixView aView : views) {
            if (getTagOf(view) != getTagOf(aView)) {
                aView.setCanSelect(false);
            }
        }
    }

    /**
     * 设置时间轴尺寸
     */
    private void applyTimelineSize() {
        // Creates fresh layout params with timelineHeight. setTimelineWidth instead reuses the
        // existing params and changes only the width.
        if (timeline != null) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(totalViewWidth, timelineHeight);
            timeline.setLayoutParams(params);
            timeline.setDuration(maxDuration);
        }
    }

    /**
     * 设置播放时间显示
     *
     * @param duration 毫秒
     */
    private void setSeekTimeText(int duration) {
        if (seekBar != null) {
            seekBar.setTimeText(duration);
        }
    }

    /**
     * After a zoom the playhead stays on currentDuration: its label shows that time and the seek
     * bar is scrolled to the new width of it once the wider or narrower timeline is laid out.
     */
    private void keepPlayheadTime() {
        setSeekTimeText(currentDuration);
        dragOffset = durationToWidth(currentDuration);
        if (seekBar != null) {
            // Posted so the scroll lands after the timeline's new width is laid out. Scrolling
            // immediately could be clamped to the old, narrower content.
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    if (seekBar != null) {
                        seekBar.scrollTo(dragOffset, 0);
                    }
                }
            });
        }
    }

    /**
     * Requires the timeline to already have layout params, which setMediaList provides through
     * applyTimelineSize.
     */
    private void setTimelineWidth(int w) {
        if (timeline != null) {
            ViewGroup.LayoutParams layoutParams = timeline.getLayoutParams();
            layoutParams.width = w;
            timeline.setLayoutParams(layoutParams);
            timeline.setDuration(maxDuration);
        }
    }

    /**
     * 创建clip
     *
     * @param context   上下文
     * @param mediaInfo MultiSelectMediaInfo
     * @return AudioMixView
     */
    private AudioMixView createClipView(Context context, MultiSelectMediaInfo mediaInfo, int tag, boolean disable) {
        AudioMixView mixView = new AudioMixView(context);
        // Width truncates toward zero. At 0.009 px/ms a 45555 ms clip gets 410 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (perSecondWidth * mediaInfo.getDuration()), clipHeight);
        params.bottomMargin = bottomMargin;
        mixView.setLayoutParams(params);
        mixView.setDisable(disable);
        mixView.bind(mediaInfo, tag, this);
        mixView.setOnItemSelectListener(this);
        // New clips start at the current playhead position (dragOffset in pixels and
        // currentDuration in ms), not at time zero.
        mixView.setStartTranslation(dragOffset, currentDuration);
        mixView.setEndTranslationX(maxEndWidth);
        // Registered in views here, so callers must not add it again. Callers still add it to
        // clipContainer themselves.
        views.add(mixView);
        return mixView;
    }

    private TagImageView createTagView(Context context, int tag, boolean disable) {
        TagImageView imageView = new TagImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagImageSize, tagImageSize);
        params.bottomMargin = bottomMargin;
        imageView.setLayoutParams(params);
        imageView.setTagDrawable(R.drawable.k9);
        imageView.setDisable(disable);
        // The tag indexes BACKGROUND_RES directly, so valid tags are 0 to 3.
        imageView.setBackgroundResource(BACKGROUND_RES[tag]);
        return imageView;
    }

    /**
     * 获取空闲的 index
     *
     * @return int
     */
    private int getFirstFreeTag() {
        // Returns the oldest free tag. Example: after setMediaList with two clips freeTags is [2,
        // 3]; removing tag 0 makes it [2, 3, 0], so the next addClip still gets tag 2.
        return freeTags.get(0);
    }

    /**
     * 获取tag
     *
     * @param view AudioMixView
     * @return int tag
     */
    private int getTagOf(AudioMixView view) {
        // Tags identify clips; list positions shift after removals.
        return view.getVieTag();
    }

    /**
     * 查找可播放的区间
     */
    private void updatePlayableRanges() {
        // Finds the time spans that no enabled clip covers and hands them to playbackController.
        // With one clip or none the controller gets null.
        if (views == null || views.size() <= 1) {
            playbackController.setRanges(null);
            return;
        }

        // ranges holds each enabled clip's span; ranges2 receives the merged, non-overlapping
        // spans.
        ArrayList<DurationRange> ranges = new ArrayList<>();
        ArrayList<DurationRange> ranges2;

        // Disabled clips are left out, so their time counts as uncovered.
        for (AudioMixView view : views) {
            if (view.isDisabled()) {
                continue;
            }
            ranges.add(new DurationRange(view.getPlayerStartDuration(), view.getPlayerEndDuration()));
        }

        // If every clip is disabled, this returns without touching the controller's current
        // ranges.
        if (ranges.size() <= 0) {
            return;
        }

        Logs.d(TAG, "----------start find duration----------");

        int rangeStartMin;
        // Sorting by start lets one forward pass merge overlaps and lets the gap pass read
        // consecutive merged spans in order.
        Collections.sort(ranges, new Comparator<DurationRange>() {
            @Override
            public int compare(DurationRange o1, DurationRange o2) {
                return Integer.compare(o1.start, o2.start);
            }
        });

        for (DurationRange range2 : ranges) {
            Logs.d(TAG, range2.toString());
        }

        // After the sort the first start is already the minimum, so the leading gap is known here.
        rangeStartMin = ranges.get(0).start;
        ranges2 = new ArrayList<>();
        ArrayList<Integer> rangeIndexes = new ArrayList<>();

        DurationRange pendingRange;
        DurationRange anotherRange;
        // rangeIndexes marks spans already absorbed into a merge so later passes skip them.
        for (int i = 0; i < ranges.size(); i++) {
            pendingRange = ranges.get(i);
            int j;
            if (rangeStartMin > pendingRange.start) {
                rangeStartMin = pendingRange.start;
            }

            if (rangeIndexes.contains(i)) {
                continue;
            }

            // Only later ranges are joined into this one (sorted by start, so an equal start
            // overlaps too); earlier ones have had their turn.
            for (j = i + 1; j < ranges.size(); j++) {
                if (rangeIndexes.contains(j)) {
                    continue;
                }

                if (i != j) {
                    anotherRange = ranges.get(j);
                    // pendingRange grows as spans merge, so chains merge too. Example: [0,5000],
                    // [4000,7000] and [6500,9000] become one [0,9000].
                    if (pendingRange.end >= anotherRange.start) {
                        rangeIndexes.add(i);
                        rangeIndexes.add(j);
                        DurationRange range = new DurationRange();
                        range.start = pendingRange.start;
                        if (pendingRange.end >= anotherRange.end) {
                            range.end = pendingRange.end;
                        } else {
                            range.end = anotherRange.end;
                        }
                        pendingRange = range;
                    }
                }
            }

            // A span that overlapped nothing is still added here on its own.
            ranges2.add(pendingRange);

        }

        Logs.d(TAG, "----------find result----------");
        ArrayList<DurationRange> playableRanges = new ArrayList<>();

        // Time before the earliest clip start is a gap. Example: the earliest clip starts at 3000
        // ms, so [0, 3000] is added.
        if (rangeStartMin > 0) {
            Logs.d(TAG, "add start duration={0, " + rangeStartMin + "}");
            playableRanges.add(new DurationRange(0, rangeStartMin));
        }

        // Gaps between clips exist only when at least two merged spans remain.
        if (ranges2.size() > 1) {
            for (DurationRange range : ranges2) {
                Logs.d(TAG, range.toString());
            }

            int i = 0;
            while (i < ranges2.size()) {
                DurationRange range = ranges2.get(i);
                i++;
                if (i >= ranges2.size()) {
                    break;
                }
                DurationRange range2 = ranges2.get(i);
                Logs.d(TAG, "find play duration={" +
                        range.end + ", " + range2.start + "}");

                // Each gap runs from one merged span's end to the next span's start. Example:
                // merged [0,8000] and [10000,12000] give the gap [8000, 10000].
                playableRanges.add(new DurationRange(range.end, range2.start));
            }
        }

        // When no gap is found the controller's ranges are cleared.
        if (playableRanges.size() > 0) {
            playbackController.setRanges(playableRanges);
            playbackController.seekTo(currentDuration);
            playbackController.applyRanges();
        } else {
            playbackController.setRanges(null);
        }
        Logs.d(TAG, "----------finish find----------");
    }

    private void resetIfFinished() {

        if (views == null || views.size() <= 0) {
            return;
        }

        // The end is taken over all views, disabled ones included, unlike updatePlayableRanges.
        int endDuration = 0;
        for (AudioMixView aView : views) {
            if (endDuration < aView.getPlayerEndDuration()) {
                endDuration = aView.getPlayerEndDuration();
            }
        }

        Logs.d(TAG, "if need reset, currentDuration=" +
                currentDuration + ", maxEndDuration=" + endDuration);

        // The playhead at or past the last end restarts playback from zero with auto-play.
        if (currentDuration >= endDuration) {
            restartPlayback();
        }

    }

    /**
     * Sets maxEndDuration to the latest end, or 0 when there are no views. This replaces any
     * shorter value that setPlayMode set for A/B mode.
     */
    private int updateMaxEndDuration() {
        int endDuration = 0;
        if (views != null) {
            for (AudioMixView aView : views) {
                if (endDuration < aView.getPlayerEndDuration()) {
                    endDuration = aView.getPlayerEndDuration();
                }
            }
        }

        maxEndDuration = endDuration;
        return maxEndDuration;
    }

    public float getSelectedVolume() {
        if (views == null) {
            return 1;
        }

        // Defaults to 1 when no view has the selected tag or the view reports a negative volume.
        float volume = 1;
        for (AudioMixView view : views) {
            if (selectedTag == view.getVieTag()) {
                volume = view.getVolume();
                break;
            }
        }

        if (volume < 0) {
            volume = 1;
        }

        return volume;
    }

    public String getSelectedAudioPath() {
        return selectedAudioPath;
    }

    /***************************************************
     init method
     ***************************************************/

    /**
     * 设置音频列表
     *
     * @param mediaInfos 音频列表
     */
    public void setMediaList(ArrayList<MultiSelectMediaInfo> mediaInfos) {

        // Does nothing until bindViews has supplied clipContainer. An empty or null list is
        // ignored.
        if (mediaInfos == null || mediaInfos.size() <= 0 || clipContainer == null) {
            return;
        }

        // These sizes and halfScreenWidth must be set before initTimeline, which reads
        // halfScreenWidth.
        bottomMargin = DisplayUtils.dpToPx(context, 8f);
        clipHeight = DisplayUtils.dpToPx(context, 40f);
        timelineHeight = DisplayUtils.dpToPx(context, 30f);
        halfScreenWidth = DisplayUtils.getScreenWidth(context) / 2f;
        tagImageSize = (int) context.getResources().getDimension(R.dimen.it);

        initTimeline(mediaInfos);

        for (int i = 0; i < mediaInfos.size(); i++) {
            MultiSelectMediaInfo mediaInfo = mediaInfos.get(i);
            // Invalid clips are still shown, but disabled, and are left out of gap finding and
            // getMediaInfos.
            boolean disable = isInvalidInfo(mediaInfo);
            AudioMixView mixView = createClipView(context, mediaInfo, i, disable);
            clipContainer.addView(mixView);
            // The first clip starts selected. selectedTag is already 0 from initState, which
            // matches its tag.
            if (i == 0) {
                mixView.setHasSelected(true);
                selectedAudioPath = mediaInfo.getFilePath();

            }
            if (tagContainer != null) {
                TagImageView imageView = createTagView(context, i, disable);
                tagContainer.addView(imageView);
            }
            // Removes by value (boxed Integer), not by index, so tag i leaves freeTags.
            freeTags.remove((Integer) i);
        }
    }


    /**
     * 绑定view
     *
     * @param seekBar       AudioMixSeekBar
     * @param clipContainer LinearLayout
     * @param tagContainer  LinearLayout
     * @param timelineView  TimelineView
     */
    public void bindViews(AudioMixSeekBar seekBar,
                          LinearLayout clipContainer,
                          LinearLayout tagContainer,
                          TimelineView timelineView) {
        this.seekBar = seekBar;
        this.clipContainer = clipContainer;
        this.tagContainer = tagContainer;
        this.timeline = timelineView;
        // Aligns the seek bar's line top with the timeline's time scale top when both views are
        // present.
        if (seekBar != null && timelineView != null) {
            seekBar.setLineTop(timelineView.getTimeScaleTop());
        }
        // Scroll and touch-release events from the seek bar come back to onScrolled and
        // onTouchRelease.
        seekBar.setPlayerSeekDragListener(this);
    }

    public boolean isInvalidInfo(MultiSelectMediaInfo info) {
        // A clip is invalid when its info is null, its duration is zero or negative, or its target
        // path is empty.
        return info == null || info.getDuration() <= 0 || TextUtils.isEmpty(info.getTargetPath());
    }

    /**
     * 暂停所有播放
     */
    public void pauseAll() {
        // Stops each registered player that is playing, then pauses the gap controller.
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                PlayerControls player = players.get(i);
                if (player == null) {
                    continue;
                }
                ((AudioPlayer) player).stopIfPlaying();
            }
        }
        if (playbackController != null) {
            playbackController.pause();
        }
    }

    /**
     * 释放所有播放器
     */
    public void resumeAll() {
        // Releases every registered player and the gap controller; nothing here starts playback.
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                PlayerControls player = players.get(i);
                if (player == null) {
                    continue;
                }
                ((AudioPlayer) player).release();
            }
        }
        if (playbackController != null) {
            playbackController.release();
        }
    }

    /**
     * 切换播放
     */
    public void togglePlay() {

        Logs.d(TAG, "player toggle, currentDuration=" +
                currentDuration + ", maxEndDuration=" + maxEndDuration);

        // At or past the end, playback restarts from zero instead of continuing. Otherwise each
        // player is refreshed and the controller plays.
        if (currentDuration >= maxEndDuration) {
            restartPlayback();
            return;
        }

        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                PlayerControls player = players.get(i);
                if (player == null) {
                    continue;
                }
                player.refresh();
            }
        }

        if (playbackController != null) {
            playbackController.play();
        }
    }

    /**
     * 释放资源
     */
    public void release() {

        // The controller, lists, seek bar listener and references are dropped. The instance is not
        // usable afterwards, because initState does not run again.
        if (playbackController != null) {
            playbackController.release();
            playbackController = null;
        }

        if (players != null) {
            players.clear();
            players = null;
        }

        if (views != null) {
            views.clear();
            views = null;
        }

        if (seekBar != null) {
            seekBar.clearListener();
            seekBar = null;
        }

        if (listener != null) {
            listener = null;
        }

        if (clipContainer != null) {
            clipContainer = null;
        }

        if (lockedView != null) {
            lockedView = null;
        }
    }

    /**
     * 将player添加至队列
     *
     * @param player PlayerControls
     */
    public void addPlayer(PlayerControls player) {
        // Null and already registered players are ignored, so each player appears at most once.
        if (player == null) {
            return;
        }

        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /***************************************************
     public method
     ***************************************************/

    /**
     * 删除 AudioMixView
     */
    public void removeClip() {
        if (views == null || views.size() <= 0) {
            return;
        }

        Logs.d(TAG, "======remove Audio Clip======");
        Logs.d(TAG, "remove index=" + selectedTag);
        // The tag returns to the end of freeTags before the view is found. This happens even if no
        // view carries selectedTag.
        freeTags.add(selectedTag);

        int removePosition = -1;
        AudioMixView removeView = null;
        // Finds the view by tag; its list position is used for the matching tag icon.
        for (int i = 0; i < views.size(); i++) {
            AudioMixView view = views.get(i);
            if (selectedTag == view.getVieTag()) {
                removePosition = i;
                removeView = view;
                break;
            }
        }

        Logs.d(TAG, "remove view position=" + removePosition);

        if (removePosition != -1) {
            views.remove(removePosition);
            // Relies on tag icons sharing positions with views, because both are added in the same
            // order.
            tagContainer.removeViewAt(removePosition);
            updatePlayableRanges();
        }

        if (removeView != null) {
            // maxDuration is not recomputed, so the pixel scale stays as it was even if the
            // longest clip is removed.
            totalDuration = totalDuration - removeView.getDuration();
            maxEndWidth = durationToWidth(totalDuration);
            totalViewWidth = (int) (maxEndWidth + (halfScreenWidth * 2));
            setTimelineWidth(totalViewWidth);
            // Only right-hand limits change here; widths stay because perSecondWidth did not
            // change.
            refreshClips(false, false);
            clipContainer.removeView(removeView);
            if (listener != null) {
                listener.onClipCountChanged(clipContainer.getChildCount());
            }

            seekBar.setShowCenterText(clipContainer.getChildCount() == 0);

        }

        // Removing the clip that ended last may leave the playhead past the new end, which
        // triggers a restart.
        resetIfFinished();
        if (listener != null) {
            listener.setMaxDuration(updateMaxEndDuration());
        }

        // Selection moves to the first remaining clip, and selectedTag and selectedAudioPath
        // follow it.
        if (views.size() >= 1) {
            AudioMixView audioMixView = views.get(0);
            audioMixView.setHasSelected(true);
            selectedTag = audioMixView.getVieTag();
            selectedAudioPath = audioMixView.getAudioPath();
        }
        Logs.d(TAG, "removeAudioClip, totalViewWidth=" +
                totalViewWidth + ", totalDuration=" + totalDuration);
    }

    /**
     * 音频替换
     *
     * @param mediaInfo 新的音频
     */
    public void replaceClip(MultiSelectMediaInfo mediaInfo, MultiSelectMediaInfo replacedInfo) {
        if (mediaInfo == null || views == null) {
            return;
        }

        Logs.d(TAG, "======replace Audio Clip======");
        Logs.d(TAG, "replace audio path=" + mediaInfo.getFilePath());

        // Finds the selected view by tag and, in the same pass, the longest duration among the new
        // clip and all other clips.
        AudioMixView selectedView = null;
        // Starts from the new clip's duration so a longer replacement can become the new maximum.
        long maxDuration = mediaInfo.getDuration();
        for (int i = 0; i < views.size(); i++) {
            AudioMixView aView = views.get(i);
            if (selectedTag == aView.getVieTag()) {
                selectedView = aView;
            } else if (maxDuration < aView.getDuration()) {
                maxDuration = aView.getDuration();
            }
        }

        if (selectedView == null) {
            return;
        }

        long oldDuration = selectedView.getDuration();
        // The view is re-enabled or disabled according to the new info before it takes it.
        selectedView.setDisable(isInvalidInfo(mediaInfo));
        selectedView.setMediaInfo(mediaInfo);
        selectedAudioPath = mediaInfo.getFilePath();
        Logs.d(TAG, "new max duration=" + maxDuration + ", old max duration=" + this.maxDuration);
        Logs.d(TAG, "old totalDuration=" + totalDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);

        boolean isChangeMaxDuration;
        // A new longest duration rebuilds perSecondWidth with the current zoom product, and every
        // clip is resized in refreshClips. Example: clips of 60000 and 30000 ms; replacing the
        // first with 45000 ms makes 45000 the maximum, so all views rescale.
        if (maxDuration != this.maxDuration) {
            this.maxDuration = maxDuration;
            perSecondWidth = halfScreenWidth / maxDuration;
            perSecondWidth = MathUtils2.scaleUp(perSecondWidth, totalZoomScale);
            isChangeMaxDuration = true;
            if (seekBar != null) {
                seekBar.scrollTo(durationToWidth(currentDuration), 0);
            }
        } else {
            isChangeMaxDuration = false;
            // Same scale: only the replaced clip's width changes.
            ViewGroup.LayoutParams layoutParams = selectedView.getLayoutParams();
            layoutParams.width = durationToWidth(mediaInfo.getDuration());
            selectedView.setLayoutParams(layoutParams);
        }

        // Example: replacing 60000 ms with 45000 ms gives a difference of -15000, so a 90000 ms
        // total becomes 75000.
        long durationDiff = mediaInfo.getDuration() - oldDuration;
        totalDuration = totalDuration + durationDiff;
        maxEndWidth = durationToWidth(totalDuration);
        totalViewWidth = (int) (maxEndWidth + (halfScreenWidth * 2));

        setTimelineWidth(totalViewWidth);

        refreshClips(isChangeMaxDuration, false);

        Logs.d(TAG, "new totalDuration=" + totalDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);

        // Gaps are recomputed after widths and positions settle, then the playhead is checked
        // against the new end.
        updatePlayableRanges();
        resetIfFinished();

        if (listener != null) {
            listener.setMaxDuration(updateMaxEndDuration());
        }
    }

    /**
     * 重新播放，将player都设置到时间起点
     */
    public void restartPlayback() {
        resetPlayback(true);
    }

    /**
     * @param needRestart need auto restart after reset
     */
    public void resetPlayback(boolean needRestart) {
        // The playhead, label and scroll all go to zero before the players and controller are
        // reset.
        currentDuration = 0;
        setSeekTimeText(0);
        if (this.seekBar != null) {
            seekBar.scrollTo(0, 0);
        }

        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                PlayerControls player = players.get(i);
                if (player == null) {
                    continue;
                }
                // Each player returns to its start and auto-plays only when needRestart is true.
                player.resetToStart(needRestart);
            }
        }

        if (playbackController != null) {
            // Paused and seeked first, so without a restart the controller stays stopped at zero.
            playbackController.pause();
            playbackController.seekTo(0);
            if (needRestart) {
                playbackController.restart();
            }
        }
    }

    public int getScrollXForDuration(long duration, String path) {

        // The path argument only updates lastPath; the returned offset depends on duration alone.
        if (path != null) {
            if (!lastPath.equals(path)) {
                lastPath = path;
            }
        }

        return durationToWidth(duration);

    }

    public void setPlayMode(int mode) {

        // Mode 1 is A/B play and needs exactly two clips. Any other clip count only resets the
        // playhead, without auto-play.
        if (mode == 1) {
            if (views != null && views.size() == 2) {
                AudioMixView leftView = views.get(0);
                AudioMixView rightView = views.get(1);
                leftView.resetTranslation();
                rightView.resetTranslation();
                long d1 = leftView.getDuration();
                long d2 = rightView.getDuration();
                // The shorter clip plays first (type 1 from 0). The longer one is type 2 starting
                // at the shorter length, and the end becomes that length. Example: 20000 and 50000
                // ms give maxEndDuration 20000, and the right clip is typed (2, 20000). With equal
                // lengths the right clip is treated as the shorter one.
                if (d1 < d2) {
                    maxEndDuration = (int) d1;
                    leftView.setPlayType(1, 0);
                    rightView.setPlayType(2, d1);
                    // The longer clip's selection range covers 0 to the shorter clip's pixel
                    // width.
                    rightView.setSelectionRange(0, leftView.getWidth());
                } else {
                    maxEndDuration = (int) d2;
                    rightView.setPlayType(1, 0);
                    leftView.setPlayType(2, d2);
                    leftView.setSelectionRange(0, rightView.getWidth());
                }
                Logs.d(TAG, "set mode max duration=" + maxEndDuration);
            }
            // Any other mode value clears A/B play.
            resetPlayback(false);
        } else {
            clearPlayMode();
        }

    }

    /***************************************************
     setter
     ***************************************************/
    public void setListener(MixCallback listener) {
        this.listener = listener;
        if (listener != null) {
            // Reports the longest clip duration cast to int, not maxEndDuration.
            listener.setMaxDuration((int) maxDuration);
        }
    }

    /**
     * 将player移除队列
     *
     * @param player PlayerControls
     */
    public void removePlayer(PlayerControls player) {
        if (players == null || player == null) {
            return;
        }

        if (players.contains(player)) {
            players.remove(player);
        }
    }

    /**
     * 放大波形
     */
    public void zoomIn() {
        Logs.d(TAG, "==========zoomIn==========");

        // At the last step the index is put back and nothing changes. When the index reaches the
        // last step, the listener is told that the zoom limit has been hit.
        zoomIndex++;
        if (zoomIndex >= ZOOM_SCALES.length) {
            zoomIndex = ZOOM_SCALES.length - 1;
            return;
        }

        if (zoomIndex == ZOOM_SCALES.length - 1) {
            if (listener != null) {
                listener.setZoomLimit(true);
            }
        }

        Logs.d(TAG, "currentScale=" + currentScale + ", totalZoomScale="
                + totalZoomScale + ", perSecondWidth=" + perSecondWidth + ", currentDuration=" + currentDuration);
        Logs.d(TAG, "currentDuration=" + currentDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);

        // The step factor scales totalZoomScale and perSecondWidth; totals and widths then follow
        // from the new scale. Example: from index 1 (product 2) to index 2, the factor 1.5 makes
        // the product 3.
        currentScale = ZOOM_SCALES[zoomIndex];
        totalZoomScale = MathUtils2.multiply(totalZoomScale, currentScale);
        perSecondWidth = MathUtils2.scaleUp(perSecondWidth, currentScale);
        maxEndWidth = durationToWidth(totalDuration);
        totalViewWidth = (int) (maxEndWidth + (halfScreenWidth * 2));

        setTimelineWidth(totalViewWidth);

        if (timeline != null) {
            timeline.zoomIn(currentScale);
        }

        // Runs before the clip widths change, so the playhead keeps its time while its pixel
        // offset grows.
        keepPlayheadTime();

        // Each view's existing width is scaled by the same step factor, and its position is
        // adjusted by dragRight against the new maxEndWidth.
        for (AudioMixView audioMixView : views) {
            ViewGroup.LayoutParams layoutParams = audioMixView.getLayoutParams();
            layoutParams.width = MathUtils2.multiply(layoutParams.width, currentScale);
            Logs.d(TAG, "view-" + audioMixView.getVieTag() + " width=" + layoutParams.width);
            audioMixView.setLayoutParams(layoutParams);
            audioMixView.dragRight(currentScale, maxEndWidth);
        }

        Logs.d(TAG, "after zoom currentScale=" + currentScale + ", totalZoomScale="
                + totalZoomScale + ", perSecondWidth=" + perSecondWidth + ", currentDuration=" + currentDuration);
        Logs.d(TAG, "after zoom currentDuration=" + currentDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);

    }

    /**
     * 播放完所有波形回调
     */
    @Override
    public void onPlayCompletion(int duration) {
        // Players that have not completed are seeked to the reported time. If all registered
        // players are complete, the controller is paused.
        this.currentDuration = duration;
        if (players != null) {
            int count = 0;
            for (PlayerControls player : players) {
                if (player == null) {
                    continue;
                }
                AudioPlayer mediaPlayer = ((AudioPlayer) player);
                // Each entry is cast, so only AudioPlayer instances may be registered.
                if (mediaPlayer.isCompleted()) {
                    count++;
                } else {
                    player.onManagerSeek(currentDuration);
                }
            }


            Logs.d(TAG, "onPlayCompletion, duration=" +
                    duration + ", maxDuration=" + maxDuration + ", completionCount=" + count);

            // An empty players list also counts as all complete, since 0 equals size.
            if (count == players.size()) {
                playbackController.pause();
            }
        }

        // The controller is seeked, gets its ranges re-applied and is restarted whatever the
        // completion count was.
        if (playbackController != null) {
            playbackController.seekTo(currentDuration);
            playbackController.applyRanges();
            playbackController.restart();
        }
    }

    /**
     * 缩小波形
     */
    public void zoomOut() {
        // Already at the base scale: nothing changes.
        if (zoomIndex <= 0) {
            return;
        }

        Logs.d(TAG, "==========zoomOut==========");
        Logs.d(TAG, "currentScale=" + currentScale + ", totalZoomScale="
                + totalZoomScale + ", perSecondWidth=" + perSecondWidth + ", currentDuration=" + currentDuration);
        Logs.d(TAG, "currentDuration=" + currentDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);

        // Dividing by currentScale before the index drops undoes the most recent zoomIn step.
        // Example: at index 2 the product 3 divided by 1.5 gives 2, and the index becomes 1.
        totalZoomScale = MathUtils2.divideToInt(totalZoomScale, currentScale);
        perSecondWidth = MathUtils2.scaleDown(perSecondWidth, currentScale);

        maxEndWidth = durationToWidth(totalDuration);
        totalViewWidth = (int) (maxEndWidth + (halfScreenWidth * 2));

        setTimelineWidth(totalViewWidth);

        if (timeline != null) {
            timeline.zoomOut(currentScale);
        }

        // Recomputes the playhead offset from its time at the narrower scale.
        keepPlayheadTime();

        for (AudioMixView audioMixView : views) {

            ViewGroup.LayoutParams layoutParams = audioMixView.getLayoutParams();
            layoutParams.width = MathUtils2.divideToInt(layoutParams.width, currentScale);
            audioMixView.setLayoutParams(layoutParams);
            audioMixView.dragLeft(currentScale, maxEndWidth);
        }

        // Back at index 0 the listener is told the zoom limit is cleared.
        zoomIndex--;
        if (zoomIndex <= 0) {
            zoomIndex = 0;
            if (listener != null) {
                listener.setZoomLimit(false);
            }
        }

        // currentScale then matches the step at the new index, ready for the next zoomOut.
        currentScale = ZOOM_SCALES[zoomIndex];

        Logs.d(TAG, "after zoom currentScale=" + currentScale + ", totalZoomScale="
                + totalZoomScale + ", perSecondWidth=" + perSecondWidth + ", currentDuration=" + currentDuration);
        Logs.d(TAG, "after zoom currentDuration=" + currentDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);
    }

    /**
     * AudioMixView长按事件回调
     *
     * @param audioMixView AudioMixView
     */
    @Override
    public void onItemLongPress(AudioMixView audioMixView, boolean isInvalid) {
        // Other clips can't be selected while this one is held, and the gap controller pauses.
        lockOtherSelections(audioMixView);
        if (playbackController != null) {
            playbackController.pause();
        }
        // A long press on the drag-locked clip shows a message.
        if (lockedView != null && lockedView.getVieTag() == audioMixView.getVieTag()) {
            ToastUtils.show(context.getString(R.string.ir));
        }
    }

    /**
     * 根据时间戳，滚动 seekBar
     *
     * @param seekTime 毫秒
     */
    @Override
    public void onPlayerSeekScroll(int seekTime, int duration) {
        if (seekBar == null) {
            return;
        }

        // Only forward progress is applied, except a seek to 0. Example: with currentDuration
        // 5000, a seekTime of 4800 is ignored while 5200 or 0 is applied.
        if (seekTime <= currentDuration && seekTime != 0) {
            return;
        }

        // The time string is passed only to record lastPath; the scroll offset comes from
        // seekTime.
        int duration2 = getScrollXForDuration(seekTime, FormatUtils.formatTime(seekTime, snapEnabled));
        setSeekTimeText(seekTime);
        seekBar.scrollTo(duration2, 0);
        currentDuration = seekTime;

        // Keeps dragOffset in step so clips created later start at this position.
        dragOffset = durationToWidth(currentDuration);

        if (players != null) {
            for (PlayerControls player : players) {
                if (player == null) {
                    continue;
                }
                player.onManagerSeek(currentDuration);
            }
        }
    }

    @Override
    public void onPlayingStateChanged(boolean isPlaying) {

        if (isPlaying) {
            Logs.d(TAG, "has player is playing");
        } else {
            // A stop event is forwarded only when no registered player is still playing. A start
            // event is always forwarded.
            boolean has = false;
            for (PlayerControls player : players) {
                if (player == null) {
                    continue;
                }
                AudioPlayer mediaPlayer = ((AudioPlayer) player);
                has = mediaPlayer.isPlaying();
                if (has) {
                    break;
                }
            }

            Logs.d(TAG, "all player is playing=" + has);

            if (has) {
                return;
            }
        }

        // Reached either for a start or when every player has stopped.
        if (listener != null) {
            listener.onActiveChanged(isPlaying);
        }

    }

    @Override
    public void onTouchRelease() {
        Logs.d(TAG, "onPlayerSeekDragFinish");
        // Local, not the field: the latest end among the players' own end times, collected while
        // each player finishes its drag.
        int maxEndDuration = 0;
        if (players != null) {
            for (PlayerControls player : players) {
                if (player == null) {
                    continue;
                }
                player.onDragFinish();
                AudioPlayer player1 = ((AudioPlayer) player);
                if (maxEndDuration < player1.getEndDuration()) {
                    maxEndDuration = player1.getEndDuration();
                }
            }
        }

        // Ranges are re-applied once the scroll is released.
        if (playbackController != null) {
            playbackController.applyRanges();
        }

        // Releasing at or past the last player end restarts playback from zero.
        if (currentDuration >= maxEndDuration) {
            restartPlayback();
        }
    }

    @Override
    public void onItemDragEnd(AudioMixView audioMixView, AudioPlayer aPlayer) {

        // Order matters: the drag lock and gaps must reflect the new position before the player is
        // told the drag finished.
        updateDragLock(audioMixView);
        updatePlayableRanges();

        if (aPlayer != null) {
            aPlayer.onViewDragFinish(currentDuration, false);
        }

        // A moved clip may change the latest end, so the listener gets the recomputed value.
        if (listener != null) {
            listener.setMaxDuration(updateMaxEndDuration());
        }
    }

    /**
     * fakePlayer是否正在播放回调
     *
     * @param isPlaying boolean，是否正在播放
     */
    @Override
    public void onFakePlayingChanged(boolean isPlaying) {
        Logs.d(TAG, "fake player is playing=" + isPlaying);
        if (listener != null) {
            listener.onActiveChanged(isPlaying);
        }
    }

    /**
     * 拖动波形回调
     *
     * @param distance 拖动距离
     */
    @Override
    public void onScrolled(int distance) {
        // distance is the seek bar scroll in pixels. It is stored as dragOffset and converted to a
        // time rounded down to 100 ms.
        dragOffset = distance;
        // Example: a distance that converts to 11111 ms is shown and stored as 11100.
        currentDuration = dragDistanceToDuration(distance);
        setSeekTimeText(currentDuration);

        Logs.d(TAG, "onPlayerSeekDrag, dragDistance=" + distance +
                ", duration=" + currentDuration);

        if (players != null) {
            for (PlayerControls player : players) {
                if (player == null) {
                    continue;
                }
                player.onManagerProgressChanged(currentDuration);
            }

            // The gap controller is paused and moved to the new time only when the players list
            // exists.
            if (playbackController != null) {
                playbackController.pause();
                playbackController.seekTo(currentDuration);
            }
        }
    }

    /**
     * AudioMixView被点击回调
     */
    @Override
    public void onItemPressed(AudioMixView audioMixView) {
        if (audioMixView == null) {
            return;
        }
        // Records the pressed clip as selected and clears the selected flag on every other clip.
        // The listener gets the clip's volume.
        selectedAudioPath = audioMixView.getAudioPath();

        selectedTag = getTagOf(audioMixView);
        for (AudioMixView aView : views) {
            if (selectedTag != getTagOf(aView)) {
                aView.setHasSelected(false);
            }
        }

        if (listener != null) {
            listener.onVolumeChanged(audioMixView.getVolume());
        }
    }

    /**
     * 添加 AudioMixView
     *
     * @param mediaInfo 添加的音频
     */
    public void addClip(MultiSelectMediaInfo mediaInfo) {
        if (mediaInfo == null || clipContainer == null) {
            return;
        }

        Logs.d(TAG, "======add Audio Clip======");

        boolean isChangeMaxDuration;
        // A clip longer than the current maximum rebuilds perSecondWidth with the zoom product
        // kept. The playhead is then rescrolled to its time at the new scale.
        if (mediaInfo.getDuration() > this.maxDuration) {
            Logs.d(TAG, "change max duration, old perSecondWidth=" + perSecondWidth);
            maxDuration = mediaInfo.getDuration();
            perSecondWidth = halfScreenWidth / maxDuration;
            // Example: with the product 3 and a new 90000 ms maximum on a 1080 px screen, 540 /
            // 90000 = 0.006 px/ms, which is scaled to 0.018.
            perSecondWidth = MathUtils2.scaleUp(perSecondWidth, totalZoomScale);
            isChangeMaxDuration = true;
            Logs.d(TAG, "new perSecondWidth=" + perSecondWidth + ", maxDuration="
                    + maxDuration + ", totalZoomScale=" + totalZoomScale);
            // dragOffset is updated here so the new clip view below starts at the rescaled
            // playhead.
            dragOffset = durationToWidth(this.currentDuration);
            if (seekBar != null) {
                seekBar.scrollTo(dragOffset, 0);
            }
        } else {
            isChangeMaxDuration = false;
        }

        Logs.d(TAG, "old totalDuration=" + totalDuration + ", totalViewWidth="
                + totalViewWidth + ", maxEndWidth=" + maxEndWidth);

        // 计算新的 TotalDuration;
        totalDuration = totalDuration + mediaInfo.getDuration();

        // 更新 totalViewWidth
        maxEndWidth = durationToWidth(totalDuration);
        // Totals and widths are refreshed before the new view is created, so it gets the new
        // maxEndWidth limit.
        totalViewWidth = (int) (maxEndWidth + (halfScreenWidth * 2));

        setTimelineWidth(totalViewWidth);

        refreshClips(isChangeMaxDuration, false);

        Logs.d(TAG, "new totalDuration=" + totalDuration + ", totalViewWidth=" +
                totalViewWidth + ", maxEndWidth=" + maxEndWidth + ", isChangeMaxDuration=" + isChangeMaxDuration);

        boolean invalidData = isInvalidInfo(mediaInfo);

        // The tag is taken from freeTags, and freeTags.remove below marks it used.
        int index = getFirstFreeTag();
        Logs.d(TAG, "add audio clip tag=" + index);
        AudioMixView mixView = createClipView(context, mediaInfo, index, invalidData);
        clipContainer.addView(mixView);
        // The clip is selected automatically only when it is the only one.
        if (clipContainer.getChildCount() == 1) {
            mixView.setHasSelected(true);
            selectedTag = index;
            selectedAudioPath = mixView.getAudioPath();
        }
        // After adding there is always at least one child, so the center text is hidden.
        seekBar.setShowCenterText(clipContainer.getChildCount() == 0);
        updatePlayableRanges();

        if (tagContainer != null) {
            TagImageView imageView = createTagView(context, index, invalidData);
            tagContainer.addView(imageView);
            if (listener != null) {
                listener.onClipCountChanged(tagContainer.getChildCount());
            }
        }
        // Removed by value so the tag, not the position, is taken.
        freeTags.remove((Integer) index);

        if (listener != null) {
            listener.setMaxDuration(updateMaxEndDuration());
        }

        Logs.d(TAG, "totalViewWidth=" + totalViewWidth +
                ", totalDuration=" + totalDuration + ", perSecondWidth=" + perSecondWidth);
    }

    public void refreshClipPath(String path) {
        for (AudioMixView aView : views) {
            // Reloads waveform data for every clip using this path. path must be non-null.
            if (path.equals(aView.getAudioPath())) {
                aView.loadWaveData(path);
            }
        }
    }

    public void setVolume2(float volume) {
        if (views == null) {
            return;
        }
        for (AudioMixView view : views) {
            // Only the first view with the selected tag gets the volume.
            if (selectedTag == view.getVieTag()) {
                view.setVolume(volume);
                break;
            }
        }
    }

    /**
     * 取消播放音频 A/B 播放模式
     */
    public void clearPlayMode() {

        int endDuration = 0;
        AudioMixView view;
        // Every clip goes back to normal play: the first is marked selected, type and selection
        // range are cleared, and dragging is re-enabled. The latest end is collected along the
        // way.
        for (int i = 0; i < views.size(); i++) {
            view = views.get(i);
            view.setHasSelected(i == 0);
            view.setPlayType(-1, 0);
            view.setSelectionRange(-1, -1);
            view.setCanDrag(true);
            if (endDuration < view.getPlayerEndDuration()) {
                endDuration = view.getPlayerEndDuration();
            }
        }

        // Restores the true latest end after A/B mode shortened it.
        maxEndDuration = endDuration;

        Logs.d(TAG, "clear mode max duration=" + maxEndDuration);

    }

    /**
     * 拖动距离转换为时长
     *
     * @param dragDistance 拖动距离
     * @return int duration
     */
    public int dragDistanceToDuration(float dragDistance) {
        // The whole-millisecond result is truncated to a multiple of 100 by roundDown100.
        return roundDown100(MathUtils2.divideToInt(dragDistance, perSecondWidth));
    }

    /**
     * 时钟转换为view的宽度
     *
     * @param duration 当前播放位置
     * @return int width
     */
    public int durationToWidth(long duration) {
        // Zero and negative durations map to 0 pixels.
        if (duration <= 0) {
            return 0;
        }
        return MathUtils2.multiply(perSecondWidth, duration);
    }

    public List<MultiSelectMediaInfo> getMediaInfos() {
        if (views == null) {
            return null;
        }

        List<MultiSelectMediaInfo> infos = new ArrayList<>();
        // Only enabled clips with info are returned, in view order. After release the result is
        // null.
        for (AudioMixView view : views) {
            MultiSelectMediaInfo info = view.getMediaInfo();
            if (info != null) {
                if (!view.isDisabled()) {
                    infos.add(info);
                }
            }
        }

        return infos;
    }

    /**
     * 向下取整为100的倍数
     *
     * @param duration 数据
     * @return int 处理后的数据
     */
    public int roundDown100(int duration) {
        // Integer division truncates toward zero: 11199 gives 11100 and -150 gives -100.
        return duration / 100 * 100;
    }


    public int getMaxEndDuration() {
        // May be the A/B-mode end rather than the latest clip end; see setPlayMode and
        // clearPlayMode.
        return maxEndDuration;
    }
}
