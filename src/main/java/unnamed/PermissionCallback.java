package unnamed;

/**
 * Receives a page's runtime-permission results.
 */
public interface PermissionCallback {
    void onRequestPermissionsResult(int requestCode, int[] grantResults);
}
