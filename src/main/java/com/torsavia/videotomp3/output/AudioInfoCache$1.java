/*
 * Subclasses Gson's TypeToken so the Map<String, AudioInfo> type argument is kept at runtime.
 */
package com.torsavia.videotomp3.output;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import unnamed.AudioInfo;

class AudioInfoCache$1 extends TypeToken<Map<String, AudioInfo>> {
    public AudioInfoCache$1() {}
}
