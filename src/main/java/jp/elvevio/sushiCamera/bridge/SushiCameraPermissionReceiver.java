package jp.elvevio.sushiCamera.bridge;

public interface SushiCameraPermissionReceiver {
    /** Allows to react to the completion of a camera permission request. */
    void OnPermissionResult(int permission);
}
