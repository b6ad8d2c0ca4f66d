/*
 * Posts a PlayLog's JSON object to the play-log endpoint. A null log, such as PlayLogParser yields
 * for unreadable text, is rejected as ILLEGAL_ARGUMENT_ERROR.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.core.b.PlayLog;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * プレイログを送信する。
 */
class SendPlayLogTask extends CradleTask {

    private final PlayLog playLog;

    SendPlayLogTask(CradleDelegate delegate, PlayLog playLog) {
        super(delegate);
        this.playLog = playLog;
    }

    @Override
    byte[] run(Activity activity) throws Exception {
        requireArgument(playLog != null, "playLog");
        return request("POST", "logs/play", playLog.toJson().toString());
    }
}
