/*
 * Writes ErrorCode entries to the Android log under LOG_TAG as "code : message": logInfo at info
 * level, and logError and logFailure both at error level through one shared formatter. Any
 * formatting or logging exception is swallowed, so callers never see one.
 */
package jp.fenretro.sdk.auth;

import static jp.fenretro.sdk.auth.Constants.LOG_TAG;

import android.util.Log;

import java.util.Locale;

/**
 * ログ
 * 
 */
final class Logger {

    /**
     * コンストラクタ
     */
    protected Logger() {
    }

    /**
     * エラーログ出力
     * 
     * @param msg
     * @param args
     */
    private static void logErrorFormatted(String msg, Object... args) {
        try {
            String formattedMsg = String.format(Locale.US, msg, args);
            Log.e(LOG_TAG, formattedMsg);
        } catch (Exception e) {
            // 例外をスローして欲しくない。
        }
    }

    /**
     * 通常ログ出力
     * 
     * @param code エラーコード
     */
    protected final void logInfo(ErrorCode code) {
        // The message is a format argument, not part of the format, so a % inside it prints
        // literally; ERROR_REQ_IO gives 204 : サーバーへの接続は失敗しました。
        String format = code.getCode() + " : %s";
        Object[] args = { code.getMessage() };
        try {
            String msg = String.format(Locale.US, format, args);
            Log.i(LOG_TAG, msg);
        } catch (Exception e) {
            // 例外をスローして欲しくない。
        }
    }

    /**
     * エラーログ出力
     * 
     * @param code エラーコード
     */
    protected final void logError(ErrorCode code) {
        logErrorFormatted(code.getCode() + " : %s", code.getMessage());
    }

    /**
     * エラーログ出力
     * 
     * @param code エラーコード
     */
    protected final void logFailure(ErrorCode code) {
        logErrorFormatted(code.getCode() + " : %s", code.getMessage());
    }

}
