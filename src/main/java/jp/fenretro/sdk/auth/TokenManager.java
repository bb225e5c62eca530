/*
 * Obtains and keeps the access and refresh tokens, mirroring them and the last error message into
 * the SharedPreferences file named by PREFS_NAME. The constructor loads saved values. authenticate
 * either refreshes a stored pair or exchanges an authorization code, saves the outcome, and
 * returns the access token or ERROR_TOKEN_PREFIX plus the error message, the form RequestWorker
 * checks for. requestLocation makes a separate call that returns only the Location value.
 * clearTokens wipes memory and storage together.
 */
package jp.fenretro.sdk.auth;

import static jp.fenretro.sdk.auth.Constants.ACCESS_TOKEN_KEY;
import static jp.fenretro.sdk.auth.Constants.BASE_URL;
import static jp.fenretro.sdk.auth.Constants.ERROR_TOKEN_PREFIX;
import static jp.fenretro.sdk.auth.Constants.LOCATION_KEY;
import static jp.fenretro.sdk.auth.Constants.PREFS_NAME;
import static jp.fenretro.sdk.auth.Constants.REFRESH_TOKEN_KEY;
import static jp.fenretro.sdk.auth.Constants.TOKEN_ERROR_KEY;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証、トークン管理
 * 
 */
final class TokenManager {

    /** ロガー */
    private Logger logger;

    /** アプリケーションコンテキスト */
    private Context context;

    /** アクセストークン */
    private String accessToken;

    /** リフレッシュトークン */
    private String refreshToken;

    /** エラーメッセージ */
    private String errorMessage;

    /**
     * コンストラクタ
     * <p>
     * 保持しているトークンの取得、初期化
     * </p>
     * 
     * @param ctx アプリケーションコンテキスト
     */
    protected TokenManager(Context ctx) {
        this.accessToken = null;
        this.refreshToken = null;
        this.errorMessage = null;
        this.logger = SdkManager.getInstance().getLogger();
        this.context = ctx;

        // Unlike saveToPreferences and authenticate, this call requires a non-null ctx; keys not
        // stored load as null.
        loadFromPreferences(this.context);
    }

    /**
     * トークンの保存
     */
    private void saveToPreferences() {
        // Without a context the values stay only in memory.
        if (this.context == null) {
            this.logger.logFailure(ErrorCode.ERROR_CONTEXT);
            return;
        }
        SharedPreferences.Editor appPrefEditor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        // SharedPreferences treats putString with null as removing the key, so null fields are
        // erased from storage.
        appPrefEditor.putString(ACCESS_TOKEN_KEY, this.accessToken);
        appPrefEditor.putString(REFRESH_TOKEN_KEY, this.refreshToken);
        appPrefEditor.putString(TOKEN_ERROR_KEY, this.errorMessage);
        // commit writes synchronously, so this method blocks on the calling thread until the file
        // is written.
        appPrefEditor.commit();
    }

    /**
     * 認証
     * <p>
     * 保持しているトークンを使い最新のトークンを取得する
     * </p>
     * 
     * @param code
     * @param clientId
     * @param clientSecret
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 取得できたアクセストークン
     */
    protected final String authenticate(String code, String clientId, String clientSecret,
            String appId, String appVersionCode, String appVersionName) {
        // A null context is logged, but authenticate still goes on with the tokens already in
        // memory.
        if (this.context == null) {
            this.logger.logFailure(ErrorCode.ERROR_CONTEXT);
        } else if (accessToken == null || refreshToken == null) {
            SharedPreferences appPref = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            accessToken = appPref.getString(ACCESS_TOKEN_KEY, null);
            refreshToken = appPref.getString(REFRESH_TOKEN_KEY, null);
            errorMessage = appPref.getString(TOKEN_ERROR_KEY, null);

        }
        if (!NetworkUtil.getInstance().isEmpty(accessToken)
                && !NetworkUtil.getInstance().isEmpty(refreshToken)) {
            // トークンを取得していた場合
            ApiRequest req = ApiRequest.refreshTokenRequest(accessToken, refreshToken,
                    clientId, clientSecret, appId, appVersionCode, appVersionName);
            String reqUrl = BASE_URL + req.getPath();
            try {
                HttpsURLConnection connection = NetworkUtil.getInstance().post(reqUrl,
                        req.getParams());
                JSONObject response = NetworkUtil.getInstance().readJson(connection);
                String result = response.optString("result");
                // A result string converting to 0 means success; optString gives an empty string
                // when result is absent.
                if (NetworkUtil.getInstance().toInt(result) == 0) {
                    // 成功
                    accessToken = response.getString("access_token");
                    // getString throws JSONException for a missing key; if only refresh_token is
                    // missing, accessToken is already replaced while refreshToken keeps its old
                    // value.
                    refreshToken = response.getString("refresh_token");
                    errorMessage = null;
                } else {
                    // 保存されたリフレッシュトークンが正しくない場合
                    String errorCode = response.optString("error_code");
                    String serverMessage = response.optString("message");
                    // For error_code E1 and message expired, errorMessage becomes E1 : expired. An
                    // empty message stores ERROR_TOKEN_PREFIX itself, so the returned value
                    // carries the prefix twice.
                    errorMessage = (NetworkUtil.getInstance().isEmpty(serverMessage))
                            ? ERROR_TOKEN_PREFIX
                            : errorCode + " : " + serverMessage;
                }
            } catch (JSONException e) {
                // On any exception errorMessage keeps its previous value, and that value decides
                // below whether the old token or the old error is returned.
                this.logger.logFailure(ErrorCode.ERROR_RESPONSE_PARSE);
            } catch (UnsupportedEncodingException e) {
                this.logger.logFailure(ErrorCode.ERROR_RESPONSE_READ);
            } catch (SocketTimeoutException s) {
                // Both narrower IOException subclasses must be caught before IOException, or the
                // code does not compile.
                this.logger.logFailure(ErrorCode.ERROR_REQ_TIMEOUT);
            } catch (IOException e) {
                this.logger.logFailure(ErrorCode.ERROR_REQ_IO);
            } catch (Throwable th) {
                // Throwable catches everything else, runtime exceptions and Errors included, so
                // the save and return below are always reached.
                this.logger.logFailure(ErrorCode.ERROR_RESPONSE_READ);
            }
        } else {
            // トークンを取得していなかった場合
            ApiRequest req = ApiRequest.tokenRequest("authorization_code", code, clientId,
                    clientSecret, appId, appVersionCode, appVersionName);
            String reqUrl = BASE_URL + req.getPath();
            try {
                HttpsURLConnection connection = NetworkUtil.getInstance().post(reqUrl,
                        req.getParams());
                JSONObject response = NetworkUtil.getInstance().readJson(connection);
                String result = response.optString("result");
                // Uses the same success and error handling as the refresh branch.
                if (NetworkUtil.getInstance().toInt(result) == 0) {
                    // 成功
                    accessToken = response.getString("access_token");
                    refreshToken = response.getString("refresh_token");
                    errorMessage = null;
                } else {
                    String errorCode = response.optString("error_code");
                    String serverMessage = response.optString("message");
                    errorMessage = (NetworkUtil.getInstance().isEmpty(serverMessage))
                            ? ERROR_TOKEN_PREFIX
                            : errorCode + " : " + serverMessage;
                }
            } catch (JSONException e) {
                this.logger.logFailure(ErrorCode.ERROR_RESPONSE_PARSE);
            } catch (UnsupportedEncodingException e) {
                this.logger.logFailure(ErrorCode.ERROR_RESPONSE_READ);
            } catch (SocketTimeoutException s) {
                this.logger.logFailure(ErrorCode.ERROR_REQ_TIMEOUT);
            } catch (IOException e) {
                this.logger.logFailure(ErrorCode.ERROR_REQ_IO);
            } catch (Throwable th) {
                this.logger.logFailure(ErrorCode.ERROR_RESPONSE_READ);
            }
        }

        // Saves even after a failure, persisting whatever state remains.
        this.saveToPreferences();

        // An empty message counts as success. A null accessToken can still be returned, for
        // example when nothing was stored and the request threw.
        if (NetworkUtil.getInstance().isEmpty(errorMessage)) {
            // アクセストークンの取得に成功した場合
            return accessToken;
        }
        // エラーコードとリクエストのメッセージを返す
        return ERROR_TOKEN_PREFIX + errorMessage;
    }

    /**
     * 保持しているトークンを削除する
     */
    protected final void clearTokens() {
        // Clearing and saving all three empties storage as well, so the next authenticate takes
        // the authorization-code branch.
        accessToken = null;
        refreshToken = null;
        errorMessage = null;
        saveToPreferences();
    }

    /**
     * 保持しているトークンを取得する
     * 
     * @param ctx
     */
    protected final void loadFromPreferences(Context ctx) {
        // Calling this again replaces the in-memory values with the stored ones.
        SharedPreferences appPref = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.accessToken = appPref.getString(ACCESS_TOKEN_KEY, null);
        this.refreshToken = appPref.getString(REFRESH_TOKEN_KEY, null);
        this.errorMessage = appPref.getString(TOKEN_ERROR_KEY, null);
    }

    /**
     * トークン取得時のエラーメッセージの取得
     * 
     * @return エラーメッセージ
     */
    protected final String getErrorMessage() {
        // Returns the message without ERROR_TOKEN_PREFIX, unlike the error value authenticate
        // returns.
        return this.errorMessage;
    }

    /**
     * リクエスト結果からロケーション部分を取得する
     * 
     * @param responseType
     * @param appScheme
     * @param clientId
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return ロケーション部分
     */
    protected final String requestLocation(String responseType, String appScheme, String clientId,
            String appId, String appVersionCode, String appVersionName) {
        // Stays null when the request or parsing throws; the failure is only logged.
        String returnLoc = null;
        ApiRequest request = ApiRequest.authenticateRequest(responseType, appScheme, clientId,
                appId, appVersionCode, appVersionName);
        String reqUrl = BASE_URL + request.getPath();
        try {
            HttpsURLConnection connection = NetworkUtil.getInstance().post(reqUrl,
                    request.getParams());
            JSONObject response = NetworkUtil.getInstance().readJson(connection);
            // optString returns an empty string for a missing key, so a response without Location
            // yields an empty string, not null.
            String returnUrl = response.optString(LOCATION_KEY);
            if (returnUrl != null) {
                returnLoc = returnUrl.replace("[", "").replace("]", "");
            }
        } catch (JSONException e) {
            this.logger.logFailure(ErrorCode.ERROR_RESPONSE_PARSE);
        } catch (UnsupportedEncodingException e) {
            this.logger.logFailure(ErrorCode.ERROR_RESPONSE_READ);
        } catch (SocketTimeoutException s) {
            this.logger.logFailure(ErrorCode.ERROR_REQ_TIMEOUT);
        } catch (IOException e) {
            this.logger.logFailure(ErrorCode.ERROR_REQ_IO);
        } catch (Throwable th) {
            this.logger.logFailure(ErrorCode.ERROR_RESPONSE_READ);
        }

        return returnLoc;
    }
}
