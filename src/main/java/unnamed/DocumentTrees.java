package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Finds the document of a file inside a document tree the user granted (OPEN_DOCUMENT_TREE), for
 * deleting or renaming files the File API may not touch (removable storage before Android 11).
 */
class DocumentTrees {

    /**
     * The document URI of path inside tree, or null when path is not below the tree's root.
     * A tree "XXXX-XXXX:Music" on /storage/XXXX-XXXX covers /storage/XXXX-XXXX/Music/...
     */
    static Uri findDocument(Context context, Uri tree, String path) {
        if (tree == null || path == null) {
            return null;
        }
        try {
            String treeId = DocumentsContract.getTreeDocumentId(tree);
            String[] parts = treeId.split(":", 2);
            String volume = parts[0];
            String base = parts.length > 1 ? parts[1] : "";
            String root = "primary".equalsIgnoreCase(volume)
                    ? android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                    : "/storage/" + volume;
            String prefix = base.isEmpty() ? root : root + File.separator + base;
            if (!path.startsWith(prefix + File.separator)) {
                return null;
            }
            String relative = path.substring(root.length() + 1);
            return DocumentsContract.buildDocumentUriUsingTree(tree, volume + ":" + relative);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
