/*
 * Binder that carries a playlist and the current track between its holder and callers through
 * plain get and set fields. getPlaylist returns the stored list itself, so changes made through it
 * are visible to every holder of the binder.
 */
package unnamed;

import android.os.Binder;

import com.torsavia.videotomp3.bean.PlayListBean;

import java.util.ArrayList;

public class PlaylistBinder extends Binder {

    private ArrayList<PlayListBean> playlist;
    private PlayListBean currentTrack;

    public ArrayList<PlayListBean> getPlaylist() {
        return playlist;
    }

    public PlayListBean getCurrentTrack() {
        return currentTrack;
    }

    public void setPlaylist(ArrayList<PlayListBean> playlist) {
        this.playlist = playlist;
    }

    public void setCurrentTrack(PlayListBean currentTrack) {
        this.currentTrack = currentTrack;
    }

}
