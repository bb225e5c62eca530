/*
 * Holds package-wide settings as static fields read by other classes: the base URL that request
 * paths are appended to, the log tag, default version strings, SharedPreferences file and key
 * names, and ERROR_TOKEN_PREFIX, which marks a token value that is really an error. None of the
 * fields is final. ONE_MINUTE_MILLIS is 60 * 1000 = 60000 because MILLIS_PER_SECOND is declared,
 * and so initialised, above it.
 */
package jp.fenretro.sdk.auth;

/**
 * 定数クラス
 * 
 */
final class Constants {

    /** プラットフォーム */
    protected static String PLATFORM = "Android";

    /** 文字コード */
    protected static String CHARSET = "UTF-8";

    /** ミリ秒 */
    private static int MILLIS_PER_SECOND = 1000;

    /** 一分 */
    protected static int ONE_MINUTE_MILLIS = 60 * MILLIS_PER_SECOND;

    /**
     * Starts at 0 and, as a non-final static, is one value shared by the whole process.
     */
    protected static int retryCount = 0;

    /** ベースURL */
    protected static String BASE_URL = "https://sdk-server.example";

    /** ログタグ */
    protected static String LOG_TAG = "AuthSdk";

    /** SDKバージョン */
    protected static String DEFAULT_VERSION_CODE = "0";

    /** SDKバージョン */
    protected static String DEFAULT_VERSION_NAME = "0.0";

    /** ロケーションキー */
    protected static String LOCATION_KEY = "Location";

    /** エラーダイアログインテント */
    protected static String ERROR_DIALOG_CMD = "CMD_SHOW_ERROR_DIALOG";

    /** ファイル名 */
    protected static String PREFS_NAME = "SP_FILE_NAME";

    /** 認証結果 */
    protected static String AUTH_KEY = "KEY_AUTH";

    /** 認証結果時のエラーメッセージ */
    protected static String AUTH_ERROR_KEY = "KEY_AUTH_ERROR_MSG";

    /** アクセストークン */
    protected static String ACCESS_TOKEN_KEY = "KEY_ACCESS_TOKEN";

    /** リフレッシュトークン */
    protected static String REFRESH_TOKEN_KEY = "KEY_REFRESH_TOKEN";

    /** トークン取得時のエラーメッセージ */
    protected static String TOKEN_ERROR_KEY = "KEY_TOKEN_ERROR_MSG";

    /** 登録されたトークンを取得時、認証に失敗した場合 */
    protected static String ERROR_TOKEN_PREFIX = "ERROR_TOKEN_";

}
