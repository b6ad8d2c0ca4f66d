package jp.elvevio.cradle.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cradleが開いた画面のリクエストコードと結果の受け手を結びつける。
 */
public final class ActivityResultRegistry {

    private static final ActivityResultRegistry INSTANCE = new ActivityResultRegistry();

    private final AtomicInteger nextCode = new AtomicInteger(0x4300);
    private final Map<Integer, CradleSupport> entries = new ConcurrentHashMap<>();

    private ActivityResultRegistry() {}

    public static ActivityResultRegistry getInstance() {
        return INSTANCE;
    }

    /** 登録して新しいリクエストコードを返す。 */
    public int register(CradleSupport entry) {
        int code = nextCode.getAndIncrement();
        entries.put(code, entry);
        return code;
    }

    public CradleSupport get(int requestCode) {
        return entries.get(requestCode);
    }
}
