/*
 * Process-wide singleton registry that maps request codes, counted upward from 0x4300, to the
 * CradleSupport holding each opened screen's result handler.
 */
package jp.elvevio.cradle.core;

/**
 * Cradleが開いた画面のリクエストコードと結果の受け手を結びつける。
 */
public final class ActivityResultRegistry extends RequestCodeRegistry<CradleSupport> {

    private static final ActivityResultRegistry INSTANCE = new ActivityResultRegistry();

    private ActivityResultRegistry() {
        super(0x4300);
    }

    public static ActivityResultRegistry getInstance() {
        return INSTANCE;
    }
}
