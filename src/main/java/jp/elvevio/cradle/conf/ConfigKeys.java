package jp.elvevio.cradle.conf;

/**
 * 端末に保存する設定値のキー。
 */
public enum ConfigKeys {
    /** ユーザの識別子 */
    SEUID,
    /** Egg用ユーザの識別子 */
    EGGSEUID,
    /** KITSにログイン中の会社ID */
    KitsCompanyId,
    /** KITSにログイン中のグループID */
    KitsGroupId
}
