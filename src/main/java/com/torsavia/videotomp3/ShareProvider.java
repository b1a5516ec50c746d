package com.torsavia.videotomp3;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.torsavia.videotomp3.application.MyApplication;

import java.io.File;

/**
 * Hands the app's files to other apps as content URIs (authority "&lt;package&gt;.fileprovider",
 * paths in res/xml/share_paths.xml).
 */
public class ShareProvider extends FileProvider {

    public static Uri getUriForFile(File file) {
        Context context = MyApplication.getAppContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
