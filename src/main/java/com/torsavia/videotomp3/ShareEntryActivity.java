package com.torsavia.videotomp3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torsavia.videotomp3.utils.ShareEntryUtil;

/**
 * Receives an audio file shared or opened from another app (ACTION_SEND / ACTION_VIEW) and opens
 * the cutter on it: the file goes in a ShareEntryBean (extra "1bgBlQBF"), which BaseEditActivity
 * turns into the editor's media; a content URI is copied by the editor before probing.
 */
public class ShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                uri = intent.getData();
            }
        }
        if (uri != null) {
            ShareEntryUtil.ShareEntryBean bean = new ShareEntryUtil.ShareEntryBean();
            bean.uri = uri;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                bean.path = uri.getPath();
            }
            bean.mimeType = intent.getType();
            if (TextUtils.isEmpty(bean.mimeType)) {
                bean.mimeType = getContentResolver().getType(uri);
            }
            Intent editor = new Intent(this, AudioCutterNewActivity.class)
                    .putExtra("1bgBlQBF", bean)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(editor);
        }
        finish();
    }
}
