package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    private final DocumentFile parent;

    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    /**
     * Creates a DocumentFile for the document tree rooted at the given treeUri.
     *
     * @param treeUri for the content tree.
     * @return document file representing the tree root.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        // The tree URI yields its root document id, and the document URI built from it addresses
        // that root.
        String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
        Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, treeDocId);
        // The root has no parent.
        return new TreeDocument(null, context, docUri);
    }

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract DocumentFile createDirectory(String displayName);

    public abstract boolean isDirectory();

    /** Returns the first child whose name equals displayName, or null if there is none. */
    public DocumentFile findFile(String displayName) {
        // Linear scan with an exact, case-sensitive match. A null displayName throws
        // NullPointerException; children with a null name never match.
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    public abstract String getName();

    public abstract boolean renameTo(String displayName);

    public abstract DocumentFile[] listFiles();
}
