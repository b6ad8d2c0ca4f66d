package jp.elvevio.sushiCamera.bridge;

/**
 * The interface to be implemented by Java objects which shall function as a data return path for
 * the Java-based camera.
 * (OnMediaReceived to be strictly public for Unity posting call-back)
 */
public interface NativeCameraMediaReceiver {
    /**
     * Indicates the absolute file path of the captured media file.
     * A failure is signaled by an empty file path.
     * @param path absolute file path, or empty on failure
     */
    void OnMediaReceived(String path);
}
