/*
 * Process-wide singleton registry that maps request codes, counted upward from 0x4400, to pending
 * PermissionRequest entries.
 */
package jp.elvevio.cradle.core;

/**
 * パーミッション要求のリクエストコードと要求を結びつける。
 */
public final class PermissionRegistry extends RequestCodeRegistry<PermissionRequest> {

    private static final PermissionRegistry INSTANCE = new PermissionRegistry();

    private PermissionRegistry() {
        super(0x4400);
    }

    public static PermissionRegistry getInstance() {
        return INSTANCE;
    }
}
