package jp.elvevio.cradle.conf;

/**
 * Cradleライブラリ内で発生するエラーの種別を表す列挙定数。
 */
public enum CradleError {

    /**
     * 正しい状態ではない場合に発生するエラー
     */
    ILLEGAL_STATEMENT_ERROR,

    /**
     * 不正な引数が渡された場合に発生するエラー
     */
    ILLEGAL_ARGUMENT_ERROR,

    /**
     * ネットワークで問題が生じた場合に発生するエラー
     */
    NETWORK_ERROR,

    /**
     * サーバで内部的な問題が発生したときに発生するエラー
     */
    INTERNAL_SERVER_ERROR,
    
    /**
     * ユーザーが作成されなかった場合に発生するエラー
     */
    USER_NOT_CREATED_ERROR,
    
    /**
     * Google アカウントにアクセス出来なかった場合に発生するエラー。
     */
    CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR,
    
    /**
     * 予期できないクライアント内部エラーが発生した場合のエラー
     */
    UNEXPECTED_CLIENT_ERROR
}
