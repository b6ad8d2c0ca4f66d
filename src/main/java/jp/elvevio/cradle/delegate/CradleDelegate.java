package jp.elvevio.cradle.delegate;

import jp.elvevio.cradle.conf.CradleError;

/**
 * Cradleライブラリの実行結果を受け取るためのデリゲートインタフェース。
 * <p>
 * 各APIメソッドはもちろん、いくつかの共通的な処理でもこのオブジェクトを経由して
 * 処理結果を受け取ることができる。
 * </p>
 */
public interface CradleDelegate {

    /**
     * Cradle処理中のエラーを通知する。<br>
     * 
     * @param error エラー種別
     * @param message エラーメッセージ
     */
    public void onError(CradleError error, String message);

    /**
     * Cradle処理の結果を通知する。
     * 
     * <p>
     * 成功時に返却されるデータは処理の種類によって異なる。
     * </p>
     * 
     * @param data 処理結果のデータ
     */
    public void onSuccess(byte[] data);
}
