/*
 * Returns the RemoteAction a RecoverableSecurityException offers so the user can grant access.
 */
package unnamed;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public final class SecurityActions {
    public static RemoteAction getUserAction(RecoverableSecurityException exception) {
        return exception.getUserAction();
    }
}
