/*
 * Receives the outcome of a permission request that a task registered.
 */
package jp.elvevio.cradle.core;

/**
 * パーミッション要求の結果を受け取る。
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
