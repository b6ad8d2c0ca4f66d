/*
 * Wraps the PermissionCallback stored in PermissionRegistry under a request code, so it can be
 * looked up when the result arrives.
 */
package jp.elvevio.cradle.core;

/**
 * Cradleが出したパーミッション要求。
 */
public final class PermissionRequest {

    private final PermissionCallback callback;

    public PermissionRequest(PermissionCallback callback) {
        this.callback = callback;
    }

    public PermissionCallback getCallback() {
        return callback;
    }
}
