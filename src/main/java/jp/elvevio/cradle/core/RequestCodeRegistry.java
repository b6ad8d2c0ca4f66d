/*
 * Hands out increasing request codes from a per-registry start value and maps each code to its
 * entry. AtomicInteger and ConcurrentHashMap let task threads register while the UI thread looks
 * up results.
 */
package jp.elvevio.cradle.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cradleが出した要求をリクエストコードで引けるようにする。
 */
abstract class RequestCodeRegistry<T> {

    private final AtomicInteger nextCode;
    private final Map<Integer, T> entries = new ConcurrentHashMap<>();

    RequestCodeRegistry(int firstCode) {
        nextCode = new AtomicInteger(firstCode);
    }

    /** 登録して新しいリクエストコードを返す。 */
    public int register(T entry) {
        int code = nextCode.getAndIncrement();
        // Nothing here removes an entry, so get keeps returning the same entry for a code.
        entries.put(code, entry);
        return code;
    }

    public T get(int requestCode) {
        return entries.get(requestCode);
    }
}
