package com.torsavia.videotomp3.ringtone.bean;

/**
 * Posted on EventBus after a track's favorite flag was toggled.
 */
public class FavoriteChangedEvent {
}
