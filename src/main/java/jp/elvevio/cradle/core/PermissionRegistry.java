package jp.elvevio.cradle.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * パーミッション要求のリクエストコードと要求を結びつける。
 */
public final class PermissionRegistry {

    private static final PermissionRegistry INSTANCE = new PermissionRegistry();

    private final AtomicInteger nextCode = new AtomicInteger(0x4400);
    private final Map<Integer, PermissionRequest> requests = new ConcurrentHashMap<>();

    private PermissionRegistry() {}

    public static PermissionRegistry getInstance() {
        return INSTANCE;
    }

    /** 登録して新しいリクエストコードを返す。 */
    public int register(PermissionRequest request) {
        int code = nextCode.getAndIncrement();
        requests.put(code, request);
        return code;
    }

    public PermissionRequest get(int requestCode) {
        return requests.get(requestCode);
    }
}
