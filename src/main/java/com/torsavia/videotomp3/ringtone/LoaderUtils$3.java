/*
 * Captures the generic type List<TrackInfo> for Gson to deserialize into.
 */
package com.torsavia.videotomp3.ringtone;

import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.util.List;

class LoaderUtils$3 extends TypeToken<List<TrackInfo>> {
}
