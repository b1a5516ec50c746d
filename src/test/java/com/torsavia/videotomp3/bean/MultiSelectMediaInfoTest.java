/*
 * Sends a MultiSelectMediaInfo through an Intent extra, a Bundle and a Parcel and back, then
 * checks that its path, trimmed duration, delay and volume survive. A second test checks the
 * trimmed duration of an item with no range set.
 */
package com.torsavia.videotomp3.bean;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picker hands the merge and mix editors their files as a parcelled list (extra WQEMbJwu). */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectMediaInfoTest {

    @Test
    public void trimRangeAndMixSettingsSurviveTheHandOff() {
        MultiSelectMediaInfo info = new MultiSelectMediaInfo();
        info.setFilePath("/sdcard/Music/a.mp3");
        info.setDuration(9000);
        info.setWidth(2000);
        info.setHeight(5000);
        info.setDelay(1500);
        info.setVolume(0.5f);
        ArrayList<MultiSelectMediaInfo> list = new ArrayList<>();
        list.add(info);
        Intent intent = new Intent().putParcelableArrayListExtra("WQEMbJwu", list);

        Parcel parcel = Parcel.obtain();
        // Writing the extras into a Parcel and reading them back forces real parcelling; reading
        // from the Intent's Bundle alone could hand back the same object.
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class's own loader is passed so that the Bundle can recreate MultiSelectMediaInfo
        // from the parcel.
        Bundle bundle = parcel.readBundle(MultiSelectMediaInfo.class.getClassLoader());
        MultiSelectMediaInfo got = bundle.<MultiSelectMediaInfo>getParcelableArrayList("WQEMbJwu").get(0);

        assertEquals("/sdcard/Music/a.mp3", got.getFilePath());
        // The expected 3000 matches the gap between the width (2000) and the height (5000) set
        // above, not the 9000 duration.
        assertEquals(3000, got.getTrimmedDuration());
        assertEquals(1500, got.getDelay());
        assertEquals(0.5f, got.getVolume(), 0f);
    }

    @Test
    public void untrimmedItemKeepsItsWholeDuration() {
        MultiSelectMediaInfo info = new MultiSelectMediaInfo();
        info.setDuration(9000);
        assertEquals(9000, info.getTrimmedDuration());
    }
}
