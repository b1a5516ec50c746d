/*
 * Shows the language names as a single-choice list whose positions line up one-to-one with
 * LANGUAGE_TAGS, and checks the row whose tag equals the saved one. Tapping a different row saves
 * that tag, re-applies the locale and rebuilds the screen. Both the on-screen back button and the
 * back action go through handleBackPressed.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.utils.LanguagePrefs;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Settings: the app language (stored through LanguagePrefs, applied by MyApplication). The home
 * screen closes itself when it opens settings, so leaving settings opens it again.
 */
public class SettingsActivity extends BaseActivity {

    /** Language tags offered; "" follows the system language. */
    private static final String[] LANGUAGE_TAGS = {"", "en", "de", "es", "fr", "it", "pt", "ru", "tr", "ar", "hi", "in", "ja", "ko", "zh"};
    /**
     * Must keep the same length and order as LANGUAGE_TAGS, because a list position is used
     * directly as a tag index; for example, position 3 shows "Español" and saves "es".
     */
    private static final String[] LANGUAGE_NAMES = {"System default", "English", "Deutsch", "Español", "Français", "Italiano",
            "Português", "Русский", "Türkçe", "العربية", "हिन्दी", "Bahasa Indonesia", "日本語", "한국어", "中文"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        ListView list = findViewById(R.id.settings_language_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, LANGUAGE_NAMES));
        String current = LanguagePrefs.getLanguage(this);
        // The tags are distinct, so at most one row gets checked, and a saved value that matches
        // no tag leaves every row unchecked.
        for (int i = 0; i < LANGUAGE_TAGS.length; i++) {
            if (LANGUAGE_TAGS[i].equals(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the language already saved returns here, so the screen is not rebuilt
                // when nothing changed.
                if (LANGUAGE_TAGS[position].equals(LanguagePrefs.getLanguage(SettingsActivity.this))) {
                    return;
                }
                LanguagePrefs.setLanguage(SettingsActivity.this, LANGUAGE_TAGS[position]);
                // The order matters: the new tag is saved first, then the locale is applied, and
                // only then is the activity recreated, so the rebuilt screen comes after the
                // change.
                MyApplication.getInstance().initLocale(SettingsActivity.this);
                // Recreated so its texts come from the new locale's resources.
                recreate();
            }
        });
    }

    @Override
    public void handleBackPressed() {
        // The back button calls this too, so both ways out start the home screen before finishing
        // this one.
        startActivity(new Intent(this, NewMainActivity.class));
        finish();
    }
}
