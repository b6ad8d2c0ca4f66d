/*
 * Pairs the development and production modes with the integer codes 1 and 2, and fromValue turns a
 * code back into its mode, giving null for any other code.
 */
package jp.elvevio.cradle.conf;

/**
 * 開発環境と本番環境を表す列挙定数。
 */
public enum Mode {

    /**
     * 開発環境を表す。
     */
    Dev(1),

    /**
     * 本番環境を表す。
     */
    Production(2);

    private final int value;
    
    private Mode(int value) {
        this.value = value;
    }

    public static Mode fromValue(int value) {
        if (value == 1) {
            return Dev;
        } else if (value == 2) {
            return Production;
        } else {
            return null;
        }
    }
    
}
