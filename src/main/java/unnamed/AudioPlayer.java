/*
 * Plays one audio clip placed on a shared timeline with an Android MediaPlayer, translating
 * between timeline time and the clip's own position. The clip occupies startDuration up to
 * startDuration + duration, currentDuration is the timeline position, and the player position is
 * their difference. preparePlayer creates the player and prepares it asynchronously; onPrepared
 * applies the volume and seeks, and onSeekComplete starts or pauses according to pendingResume.
 * While playing, ProgressHandler calls syncProgress every 37 ms to push the timeline position to
 * the listener, and the chain ends once the player is paused, released or gone. The PlayerControls
 * methods, called by a manager on timeline events, drive seeks, pauses and restarts.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.lang.ref.WeakReference;

public class AudioPlayer implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
      MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
      MediaPlayer.OnErrorListener, PlayerControls {
   private final PlayerListener listener;
   /**
    * Timeline offset where the clip begins; player position 0 corresponds to this value.
    */
   private int startDuration;
   /**
    * Clip length on the timeline, taken from the media duration and changed by setSongDuration;
    * when it is shorter than the media, syncProgress pauses the player on reaching it.
    */
   private int duration;
   /**
    * Written only by the constructor; while true, preparePlayer creates no MediaPlayer, so the
    * instance never gets a player.
    */
   private boolean deferred;
   /**
    * Whether playback should start once the next seek completes; onSeekComplete consumes and
    * clears it.
    */
   private boolean pendingResume;
   private MediaPlayer player;
   private MultiSelectMediaInfo mediaInfo;
   private ProgressHandler progressHandler;
   private final int playerIndex;
   /**
    * Set by resetPosition so that the next onSeekComplete only clears it instead of pausing or
    * resuming.
    */
   private boolean seeking;
   private float volume = 1.0F;
   private boolean volumeSet = false;
   /**
    * Current timeline position in the same units as startDuration; onCompletion sets it one past
    * the end to mark the clip finished.
    */
   private int currentDuration;
   private boolean completed;
   /**
    * Set true only in onPrepared and false only in preparePlayer; most player calls are skipped
    * while it is false.
    */
   private boolean prepared;
   /**
    * Gate for the progress ticker: while true, ProgressHandler neither syncs nor reschedules; only
    * startPlayback clears it.
    */
   private boolean released;

   public AudioPlayer(MultiSelectMediaInfo mediaInfo, int playerIndex, boolean deferred, PlayerListener listener) {
      this.mediaInfo = mediaInfo;
      this.listener = listener;
      this.playerIndex = playerIndex;
      this.duration = (int) mediaInfo.getDuration();
      this.seeking = false;
      this.deferred = deferred;
      this.pendingResume = false;
      // Preparation starts at once with startDuration still 0, so onPrepared uses whatever offset
      // and position have been set by the time it runs.
      this.preparePlayer();
   }

   private void releasePlayer() {
      if (this.player != null) {
         // stop can throw when the player's state does not allow it, such as before preparation
         // finishes; catching it keeps release and the null reset running.
         try {
            this.player.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.player.release();
         this.player = null;
      }

   }

   private void startProgressUpdates() {
      if (this.progressHandler == null) {
         this.progressHandler = new ProgressHandler(this);
      }
      // Clearing queued ticks first keeps a single tick chain alive; without it each call would
      // add another 37 ms loop. The first tick comes after 100 ms.
      this.progressHandler.removeMessages(0);
      this.progressHandler.sendEmptyMessageDelayed(0, 100L);
   }

   private void stopProgressUpdates() {
      if (this.progressHandler == null) {
         return;
      }
      this.progressHandler.removeMessages(0);
   }

   /**
    * Example: startDuration 5000 and player position 1200 give currentDuration 6200, which is
    * reported to the listener as the scroll position. For a clip whose duration is below the media
    * length, reaching that duration pauses the player instead of reporting.
    */
   private void syncProgress() {
      if (this.prepared && this.mediaInfo != null && this.isPlaying()) {
         int position = this.player.getCurrentPosition();
         if (this.duration <= 0) {
            return;
         }
         if (position < 0) {
            position = 0;
         }
         if (this.duration < this.mediaInfo.getDuration() && position >= this.duration) {
            this.stopIfPlaying();
            return;
         }
         if (position > this.duration) {
            return;
         }
         this.currentDuration = this.startDuration + position;
         StringBuilder sb = new StringBuilder();
         sb.append(this.logTag());
         sb.append("syncProgress, player=");
         sb.append(position);
         sb.append(", current=");
         sb.append(this.currentDuration);
         sb.append(", start=");
         sb.append(this.startDuration);
         Logs.d("AMixPlayer", sb.toString());
         if (this.listener != null) {
            this.listener.onPlayerSeekScroll(this.currentDuration, this.playerIndex);
         }
      }

   }

   private String logTag() {
      StringBuilder sb = new StringBuilder();
      sb.append("player-");
      sb.append(this.playerIndex);
      sb.append(" ");
      return sb.toString();
   }

   private void recreatePlayer() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("create new player");
      Logs.d("AMixPlayer", sb.toString());
      this.releasePlayer();
      this.preparePlayer();
   }

   /**
    * Converts the timeline position to a player position, falling back to 0 outside the clip.
    * Example: currentDuration 6200, startDuration 5000 and duration 3000 give 1200;
    * currentDuration 9000 gives 4000, which is not below 3000, so 0.
    */
   private int getPlayerDuration() {
      int position = this.currentDuration - this.startDuration;
      if (position <= 0 || position >= this.duration) {
         position = 0;
      }

      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("playerDuration=");
      sb.append(position);
      sb.append(", currentDuration=");
      sb.append(this.currentDuration);
      Logs.d("AMixPlayer", sb.toString());
      return position;
   }

   /**
    * Marks the player unprepared and the ticker stopped first, even when no player is built. A new
    * player is created only when none exists and the instance is not deferred; on a setup
    * exception the partly built player is released and left null, which refreshPlayback later
    * treats as a reason to recreate.
    */
   private void preparePlayer() {
      this.released = true;
      this.prepared = false;
      if (!this.deferred && this.player == null) {
         if (this.mediaInfo == null) {
            return;
         }

         if (this.progressHandler == null) {
            this.progressHandler = new ProgressHandler(this);
         }

         try {
            this.player = new MediaPlayer();
            this.player.setDataSource(this.mediaInfo.getFilePath());
            this.player.setOnPreparedListener(this);
            this.player.setOnSeekCompleteListener(this);
            this.player.setOnErrorListener(this);
            this.player.setOnCompletionListener(this);
            this.player.setOnInfoListener(this);
            this.player.prepareAsync();
         } catch (Exception e) {
            e.printStackTrace();
            if (this.player != null) {
               this.player.release();
               this.player = null;
            }
         }
      }

   }

   /**
    * Clamps the stored volume to the range 0 to 1; for example 1.5 gives 1 and -0.2 gives 0.
    */
   private float getClampedVolume() {
      float min = (float)0.0;
      float clamped = min;
      if (!(this.volume <= min)) {
         clamped = Math.min(this.volume, (float)1.0);
      }

      return clamped;
   }

   private void pausePlayback() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("pause play");
      Logs.d("AMixPlayer", sb.toString());
      if (this.player == null) {
         return;
      }

      // Pausing needs the player to be both playing and prepared; the ticker is stopped in either
      // case.
      if (this.player.isPlaying() && this.prepared) {
         this.released = true;
         this.player.pause();
         if (this.listener != null) {
            this.listener.onPlayingStateChanged(false);
         }
      }

      this.stopProgressUpdates();
   }

   private void startPlayback() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("start play");
      Logs.d("AMixPlayer", sb.toString());
      if (this.player == null) {
         return;
      }

      // Playback starts only while the timeline position lies inside the clip; outside it neither
      // the player nor the ticker starts. Example: start 5000 with duration 3000 accepts 5000
      // through 4999 past it, that is up to 7999.
      if (this.currentDuration >= this.startDuration && this.currentDuration < this.getEndDuration()) {
         if (!this.player.isPlaying() && this.prepared) {
            this.completed = false;
            this.released = false;
            this.player.start();
            if (this.listener != null) {
               this.listener.onPlayingStateChanged(true);
            }
         }

         this.startProgressUpdates();
      }
   }

   /**
    * Acts as a toggle: it pauses if playing and otherwise starts. It does nothing past the clip
    * end (checked only for a positive duration) or before the preload start; since && binds
    * tighter than ||, the preload check applies whatever the duration.
    */
   private void updatePlayback() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("currentDuration=");
      sb.append(this.currentDuration);
      sb.append(", startDuration=");
      sb.append(this.startDuration);
      Logs.d("AMixPlayer", sb.toString());
      if (this.duration > 0 && this.currentDuration > this.getEndDuration() || this.currentDuration < this.getPreloadStart()) {
         return;
      }

      if (this.prepared) {
         if (this.isPlaying()) {
            this.pausePlayback();
         } else {
            this.startPlayback();
         }
      }

   }

   /**
    * Swaps in new media: duration, volume and volumeSet return to their defaults, and the old
    * player is released before a new one is prepared.
    */
   public void setMediaInfo(MultiSelectMediaInfo mediaInfo) {
      this.mediaInfo = mediaInfo;
      this.duration = (int) mediaInfo.getDuration();
      this.volume = (float)1.0;
      this.volumeSet = false;
      this.releasePlayer();
      this.preparePlayer();
   }

   public void setCurrentDuration(int currentDuration) {
      this.currentDuration = currentDuration;
      StringBuilder sb = new StringBuilder();
      sb.append("update currentDuration=");
      sb.append(this.currentDuration);
      Logs.d("AMixPlayer", sb.toString());
   }

   /**
    * The new length moves getEndDuration, the position mapping in getPlayerDuration and the pause
    * point in syncProgress.
    */
   public void setSongDuration(int duration) {
      this.duration = duration;
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("set song duration=");
      sb.append(duration);
      Logs.d("AMixPlayer", sb.toString());
   }

   /**
    * Changing the offset does not seek; a later refresh or drag-finish call remaps the player
    * position.
    */
   public void setStartDuration(int startDuration) {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("startDuration=");
      sb.append(this.startDuration);
      sb.append(", after startDuration=");
      sb.append(startDuration);
      Logs.d("AMixPlayer", sb.toString());
      this.startDuration = startDuration;
      sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("update startDuration=");
      sb.append(startDuration);
      Logs.d("AMixPlayer", sb.toString());
   }

   /**
    * With no player (never built, failed setup, or dropped after an error) it rebuilds one;
    * otherwise it toggles play and pause through updatePlayback.
    */
   public void refreshPlayback() {
      if (this.player != null) {
         this.updatePlayback();
      } else {
         this.recreatePlayer();
      }

   }

   /**
    * Stores the drop position and whether to resume, then seeks to the mapped offset so that
    * onSeekComplete starts or pauses. Without a player a new one is prepared and onPrepared does
    * the seek; a player still preparing only receives the stored values.
    */
   public void onViewDragFinish(int position, boolean resume) {
      this.currentDuration = position;
      this.pendingResume = resume;
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("viewDragFinish, currentDuration=");
      sb.append(position);
      sb.append(", start=");
      sb.append(this.startDuration);
      sb.append(", end=");
      sb.append(this.getEndDuration());
      Logs.d("AMixPlayer", sb.toString());
      if (this.player != null) {
         if (this.prepared) {
            position = this.getPlayerDuration();
            if (position >= 0) {
               this.player.seekTo(position);
            }

            this.stopProgressUpdates();
         }
      } else {
         this.recreatePlayer();
      }

   }

   @Override
   public void resetToStart(boolean resume) {
      // Rewinds to timeline position 0. A prepared player is paused and seeked to 0, and its seek
      // completion honours resume; an existing unprepared player is left to finish preparing.
      this.currentDuration = 0;
      this.completed = false;
      this.pendingResume = resume;
      if (!this.prepared) {
         if (this.player == null) {
            this.recreatePlayer();
         }
      } else {
         this.pausePlayback();
         if (this.prepared) {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
               mediaPlayer.seekTo(0);
            }
         }
      }
   }

   @Override
   public void refresh() {
      this.refreshPlayback();
   }

   @Override
   public void onDragFinish() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("onDragFinish, duration=");
      sb.append(this.currentDuration);
      sb.append(", startDuration=");
      sb.append(this.startDuration);
      Logs.d("AMixPlayer", sb.toString());
      if (this.player != null) {
         if (this.prepared) {
            this.player.seekTo(this.getPlayerDuration());
            this.stopProgressUpdates();
         }
      } else {
         this.recreatePlayer();
      }

   }

   /**
    * The manager moved the timeline elsewhere: record the position, clear completion and pause
    * without seeking.
    */
   @Override
   public void onManagerProgressChanged(int position) {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("onManagerProgressChanged, duration=");
      sb.append(position);
      sb.append(", startDuration=");
      sb.append(this.startDuration);
      Logs.d("AMixPlayer", sb.toString());
      this.completed = false;
      this.currentDuration = position;
      this.stopIfPlaying();
   }

   /**
    * Starts this clip when the shared timeline reaches it while idle. A position in the 200-unit
    * window before the clip is raised to startDuration: start 5000 and position 4850 (preload
    * start 4800) give currentDuration 5000 and player position 0. Position 0, a completed clip,
    * running playback or a position outside preload start to end are ignored.
    */
   @Override
   public void onManagerSeek(int position) {
      if (position > 0 && !this.completed && !this.isPlaying() && position >= this.getPreloadStart() && position < this.getEndDuration()) {
         this.currentDuration = Math.max(position, this.startDuration);
         this.refreshPlayback();
      }

   }

   /**
    * When the previous volume was 0 the player is first set back to full volume; the new value is
    * then applied clamped only if prepared, and otherwise onPrepared applies it. volumeSet records
    * that a caller chose a volume, and setMediaInfo clears it.
    */
   public void setVolume(float volume) {
      MediaPlayer mediaPlayer = this.player;
      if (mediaPlayer != null && this.volume == (float)0.0) {
         mediaPlayer.setVolume((float)1, (float)1);
      }

      this.volume = volume;
      this.volumeSet = true;
      mediaPlayer = this.player;
      if (mediaPlayer != null && this.prepared) {
         mediaPlayer.setVolume(this.getClampedVolume(), this.getClampedVolume());
      }

   }

   /**
    * Moves both offset and position to 0; the seeking flag makes the resulting seek completion
    * neither pause nor resume.
    */
   public void resetPosition() {
      this.startDuration = 0;
      this.currentDuration = 0;
      if (this.prepared) {
         MediaPlayer mediaPlayer = this.player;
         if (mediaPlayer != null) {
            this.seeking = true;
            mediaPlayer.seekTo(0);
         }
      }

   }

   public int getEndDuration() {
      return this.startDuration + this.duration;
   }

   /**
    * The clip is reachable from 200 before its start (the char literal is 200), clamped at 0:
    * start 150 gives 0 and start 5000 gives 4800.
    */
   public int getPreloadStart() {
      return Math.max(this.startDuration - '\u00c8', 0);
   }

   public int getStartDuration() {
      return this.startDuration;
   }

   /**
    * Setting currentDuration one past the end makes isCompleted true and keeps startPlayback's
    * range check from restarting; the player is rewound to 0 and the listener gets the past-end
    * position.
    */
   @Override
   public void onCompletion(MediaPlayer mediaPlayer) {
      this.completed = true;
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("player completion");
      Logs.d("AMixPlayer", sb.toString());
      if (this.player != null) {
         this.currentDuration = this.getEndDuration() + 1;
         this.stopProgressUpdates();
         if (this.prepared) {
            mediaPlayer = this.player;
            if (mediaPlayer != null) {
               mediaPlayer.seekTo(0);
            }
         }

         if (this.listener != null) {
            this.listener.onPlayCompletion(this.currentDuration);
            this.listener.onPlayingStateChanged(false);
         }
      }

   }

   /**
    * Drops the player so the next refresh or drag rebuilds it; returning true marks the error as
    * handled, so MediaPlayer does not go on to call OnCompletionListener.
    */
   @Override
   public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      this.releasePlayer();
      return true;
   }

   @Override
   public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
      return false;
   }

   @Override
   public void onPrepared(MediaPlayer mediaPlayer) {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("player onPrepared, tag=");
      sb.append(this.logTag());
      sb.append(", startDuration=");
      sb.append(this.startDuration);
      sb.append(", endDuration=");
      sb.append(this.getEndDuration());
      Logs.d("AMixPlayer", sb.toString());
      if (this.player != null) {
         // A volume chosen before preparation takes effect here, and the seek target comes from
         // the timeline position current at this moment.
         this.prepared = true;
         this.player.setVolume(this.getClampedVolume(), this.getClampedVolume());
         int position = this.getPlayerDuration();
         // A fresh player is already at 0, so it seeks only for a positive offset or a pending
         // resume, which onSeekComplete then starts.
         if (position > 0 || this.pendingResume) {
            this.player.seekTo(position);
         }
      }

   }

   /**
    * Settles state after a seek. A seek from resetPosition only clears the flag. Otherwise a
    * pending resume starts playback, still subject to startPlayback's range check, and without one
    * any running playback is paused.
    */
   @Override
   public void onSeekComplete(MediaPlayer mediaPlayer) {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("seekComplete, currentDuration=");
      sb.append(this.currentDuration);
      sb.append(", startDuration=");
      sb.append(this.startDuration);
      sb.append(", endDuration=");
      sb.append(this.getEndDuration());
      sb.append(", isClearStatus=");
      sb.append(this.seeking);
      Logs.d("AMixPlayer", sb.toString());
      if (this.player != null && !this.seeking) {
         if (!this.pendingResume && this.isPlaying()) {
            this.pausePlayback();
         }

         if (this.pendingResume) {
            this.pendingResume = false;
            this.startPlayback();
         }
      } else {
         this.seeking = false;
      }

   }

   public float getVolume() {
      return this.volume;
   }

   public boolean isVolumeSet() {
      return this.volumeSet;
   }

   /**
    * Finished when the completion callback fired or the position lies past the clip end.
    */
   public boolean isCompleted() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.logTag());
      sb.append("isCompletion=");
      sb.append(this.completed);
      sb.append(", currentDuration=");
      sb.append(this.currentDuration);
      sb.append(", endDuration=");
      sb.append(this.getEndDuration());
      Logs.d("AMixPlayer", sb.toString());
      return this.completed || this.currentDuration > this.getEndDuration();
   }

   public boolean isPlaying() {
      MediaPlayer mediaPlayer = this.player;
      return mediaPlayer != null && mediaPlayer.isPlaying();
   }

   public void stopIfPlaying() {
      if (this.isPlaying()) {
         this.pausePlayback();
      }

   }

   /**
    * Removes every queued tick and drops the handler before releasing the player, so no tick runs
    * against it afterwards; a later startProgressUpdates builds a new handler.
    */
   public void release() {
      Handler handler = this.progressHandler;
      if (handler != null) {
         handler.removeCallbacksAndMessages(null);
         this.progressHandler = null;
      }

      this.releasePlayer();
      this.released = true;
   }

   /**
    * Posts the progress ticks on the looper of the thread that created it, through the no-argument
    * Handler constructor. The weak reference lets the player be collected while ticks are queued;
    * a cleared reference, a missing player or the released flag ends the 37 ms chain, because
    * nothing is rescheduled.
    */
   private static class ProgressHandler extends Handler {
      private WeakReference<AudioPlayer> owner;

      ProgressHandler(AudioPlayer audioPlayer) {
         this.owner = new WeakReference<>(audioPlayer);
      }

      @Override
      public void handleMessage(Message message) {
         AudioPlayer audioPlayer = owner.get();
         if (audioPlayer != null) {
            if (audioPlayer.player == null) {
               return;
            }

            if (audioPlayer.released) {
               return;
            }

            audioPlayer.syncProgress();
            sendEmptyMessageDelayed(0, 37L);
         }

      }
   }
}
