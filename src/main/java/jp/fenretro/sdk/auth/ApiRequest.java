package jp.fenretro.sdk.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * サーバーにリクエストするもののラッパー
 * 
 */
final class ApiRequest implements Serializable {

    /** リクエストを送るサーバー側のパス */
    private String path;

    /** リクエストの引数 */
    private Map params;

    /**
     * コンストラクタ
     */
    protected ApiRequest() {
        System.currentTimeMillis();
    }

    /**
     * 共通のリクエスト生成
     * 
     * @param path サーバーに送るのパス
     * @param clientId
     * @param appId アプリケーションID
     * @param appVersionCode アプリバージョン
     * @param appVersionName アプリバージョン
     * @return 共通のリクエスト
     */
    private static ApiRequest createBaseRequest(String path, String clientId, String appId,
            String appVersionCode, String appVersionName) {
        // Holds the four identifiers every request shares. Each call makes a new map, so keys
        // added by a caller never leak into other requests.
        Map params = new HashMap();
        params.put("client_id", clientId);
        params.put("app_id", appId);
        params.put("app_version_code", appVersionCode);
        params.put("app_version_name", appVersionName);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.params = params;
        apiRequest.path = path;

        return apiRequest;
    }

    /**
     * 認証リクエスト生成
     * 
     * @param responseType
     * @param appScheme
     * @param clientId
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 認証リクエスト
     */
    protected static ApiRequest authenticateRequest(String responseType, String appScheme,
            String clientId, String appId, String appVersionCode, String appVersionName) {
        // This builds its own map rather than using createBaseRequest, so a new common key must be
        // added here and in createBaseRequest.
        Map params = new HashMap();
        params.put("response_type", responseType);
        params.put("scheme_name", appScheme);
        params.put("client_id", clientId);
        params.put("app_id", appId);
        params.put("app_version_code", appVersionCode);
        params.put("app_version_name", appVersionName);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.params = params;
        apiRequest.path = "/api/v1/authenticate";

        return apiRequest;
    }

    /**
     * リフレッシュトークンリクエスト生成
     * 
     * @param accessToken
     * @param refreshToken
     * @param clientId
     * @param clientSecret
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 共通のリフレッシュトークンリクエスト
     */
    protected static ApiRequest refreshTokenRequest(String accessToken, String refreshToken,
            String clientId, String clientSecret, String appId, String appVersionCode,
            String appVersionName) {
        // The map holds client_secret alongside both tokens. TokenManager passes it to the post
        // call as is.
        Map params = new HashMap();
        params.put("access_token", accessToken);
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("app_id", appId);
        params.put("app_version_code", appVersionCode);
        params.put("app_version_name", appVersionName);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.params = params;
        apiRequest.path = "/api/v1/token/refresh";

        return apiRequest;
    }

    /**
     * トークンリクエスト生成
     * 
     * @param grantType
     * @param code
     * @param clientId
     * @param clientSecret
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 共通のトークンリクエスト
     */
    protected static ApiRequest tokenRequest(String grantType, String code, String clientId,
            String clientSecret, String appId, String appVersionCode, String appVersionName) {
        Map params = new HashMap();
        // TokenManager always passes "authorization_code" here, together with the code it was
        // given.
        params.put("grant_type", grantType);
        params.put("code", code);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("app_id", appId);
        params.put("app_version_code", appVersionCode);
        params.put("app_version_name", appVersionName);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.params = params;
        apiRequest.path = "/api/v1/token";

        return apiRequest;
    }

    /**
     * ログリクエスト生成 タイプ0
     * 
     * @param clientId
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 共通のログリクエスト タイプ0
     */
    protected static ApiRequest createStoreLogRequestType0(String clientId, String appId,
            String appVersionCode, String appVersionName) {
        ApiRequest storeLogRequest = ApiRequest.createBaseRequest("/api/v1/store_log", clientId,
                appId, appVersionCode, appVersionName);
        // log_type is sent as a string. The three store-log builders differ only in this value:
        // "0", "1" or "2".
        storeLogRequest.params.put("log_type", "0");
        return storeLogRequest;
    }

    /**
     * ログリクエスト生成 タイプ1
     * 
     * @param clientId
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 共通のログリクエスト タイプ1
     */
    protected static ApiRequest createStoreLogRequestType1(String clientId, String appId,
            String appVersionCode, String appVersionName) {
        ApiRequest storeLogRequest = ApiRequest.createBaseRequest("/api/v1/store_log", clientId,
                appId, appVersionCode, appVersionName);
        storeLogRequest.params.put("log_type", "1");
        return storeLogRequest;
    }

    /**
     * ログリクエスト生成 タイプ2
     * 
     * @param clientId
     * @param appId
     * @param appVersionCode
     * @param appVersionName
     * @return 共通のログリクエスト タイプ2
     */
    protected static ApiRequest createStoreLogRequestType2(String clientId, String appId,
            String appVersionCode, String appVersionName) {
        ApiRequest storeLogRequest = ApiRequest.createBaseRequest("/api/v1/store_log", clientId,
                appId, appVersionCode, appVersionName);
        storeLogRequest.params.put("log_type", "2");
        return storeLogRequest;
    }

    /**
     * 送信先パス取得
     * 
     * @return 送信先パス
     */
    protected final String getPath() {
        return this.path;
    }

    /**
     * リクエスト引数取得
     * 
     * @return リクエスト引数
     */
    protected final Map getParams() {
        // Returns the live map, not a copy. RequestWorker puts access_token into it before
        // sending. A second put replaces that key rather than adding another, since map keys are
        // unique.
        return this.params;
    }
}
