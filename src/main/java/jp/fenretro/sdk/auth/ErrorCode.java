/*
 * Enumerates the SDK's status codes, each pairing a three-digit code string with an English and a
 * Japanese message. Logger prints a constant as its code followed by getMessage, and RequestWorker
 * uses ERROR_DIALOG_TITLE's message as an error dialog title. The codes are 101 for sandbox mode,
 * 201 to 208 for context, network and response failures, and 301 for the dialog title.
 */
package jp.fenretro.sdk.auth;

/**
 * エラーコード
 * 
 */
enum ErrorCode {

    /** サンドボックスモード */
    SANDBOX("101", "SDK is in USE_SANDBOX mode", "このアプリはサンドボックス(テスト)モードで実行中です。"),

    /** コンテクストがヌル */
    ERROR_CONTEXT("201", "Context is null", "Activity Contextが設定されていません。"),

    /** Activity以外からの読み出し */
    ERROR_IS_NOT_ACTIVITY("202", "Not activity context", "Activity Contextに誤りがあります。"),

    /** インターネットに接続されていない場合 */
    ERROR_NO_INTERNET("203", "No internet access", "インターネットの接続に失敗しました。"),

    /** 認証、ログリクエストIO失敗 */
    ERROR_REQ_IO("204", "Request failed IO", "サーバーへの接続は失敗しました。"),

    /** 認証、ログリクエストタイムアウト */
    ERROR_REQ_TIMEOUT("205", "Request timed out", "サーバーへの接続がタイムアウトになりました。"),

    /** 認証、読み出し失敗 */
    ERROR_RESPONSE_READ("206", "Failed to read response", "サーバーとの通信で問題が発生しました。"),

    /** 認証、変換失敗 */
    ERROR_RESPONSE_PARSE("207", "Failed to parse json response", "サーバーとの通信で問題が発生しました。"),

    /** 認証、レスポンス不正 */
    ERROR_RESPONSE_CODE("208", "Response code is not 200", "サーバーとの通信で問題が発生しました。"),

    /** エラーダイアログタイトル */
    ERROR_DIALOG_TITLE("301", "Error", "エラー");

    /** 初期化フラグ（0以外なら日本語のメッセージを使う） */
    private int initialized;

    /** エラーコード */
    private String code;

    /** 英語のエラーメッセージ */
    private String englishMessage;

    /** エラーメッセージ */
    private String localizedMessage;

    /**
     * コンストラクタ
     * 
     * @param code エラーコード
     * @param englishMessage 英語のメッセージ
     * @param localizedMessage 日本語のメッセージ
     */
    ErrorCode(String code, String englishMessage, String localizedMessage) {
        this.code = code;
        this.englishMessage = englishMessage;
        this.localizedMessage = localizedMessage;
        // Every constant runs this constructor, so initialized is 1 for all of them and getMessage
        // selects localizedMessage; only 0 would select englishMessage.
        initialized = 1;
    }

    /**
     * エラーコード取得
     * 
     * @return エラーコード
     */
    protected final String getCode() {
        return this.code;
    }

    /**
     * メッセージ取得
     * 
     * @return メッセージ
     */
    protected final String getMessage() {
        // With initialized at 1, ERROR_DIALOG_TITLE yields エラー here, not Error.
        return (initialized == 0) ? this.englishMessage : this.localizedMessage;
    }
}
