/*
 * Process-wide singleton holding one media receiver, so the separately started capture activity
 * can reach the bridge's callback; null until set.
 */
package jp.elvevio.sushiCamera.bridge;

public class MediaCallbackHolder {
    private static MediaCallbackHolder INSTANCE = new MediaCallbackHolder();
    private NativeCameraMediaReceiver receiver;
    public static MediaCallbackHolder getInstance(){
        return INSTANCE;
    }

    public NativeCameraMediaReceiver getReceiver(){
        return receiver;
    }
    public void setReceiver(NativeCameraMediaReceiver mr){
        receiver = mr;
    }
}
