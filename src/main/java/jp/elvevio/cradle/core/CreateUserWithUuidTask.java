/*
 * Registers a user under a caller-supplied UUID and stores the returned seuid under SEUID through
 * CreateUserTask.register; it needs no existing user and no permission.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.conf.ConfigKeys;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * 指定した UUID でユーザーを作成する。
 */
class CreateUserWithUuidTask extends CradleTask {

    private final String uuid;

    CreateUserWithUuidTask(CradleDelegate delegate, String uuid) {
        super(delegate);
        this.uuid = uuid;
    }

    @Override
    boolean requiresUser() {
        return false;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        // A null or empty uuid ends as ILLEGAL_ARGUMENT_ERROR before any request is sent.
        requireText(uuid, "uuid");
        return CreateUserTask.register(uuid, ConfigKeys.SEUID);
    }
}
