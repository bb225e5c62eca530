/*
 * Runs a background HandlerThread that sends queued ApiRequest objects to the server one at a
 * time, oldest first. enqueue appends to pendingRequests and, when no drain is running, posts a
 * message that WorkerHandler turns into a processPendingRequests call on this thread. A request is
 * dropped after it is sent or after a token or encoding failure. Going offline, a timeout or an
 * I/O error stops the drain and leaves the head request for the next trigger.
 */
package jp.fenretro.sdk.auth;

import static jp.fenretro.sdk.auth.Constants.BASE_URL;
import static jp.fenretro.sdk.auth.Constants.ERROR_TOKEN_PREFIX;
import static jp.fenretro.sdk.auth.Constants.LOG_TAG;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * サーバーに送るのキュー
 * 
 */
final class RequestWorker extends HandlerThread {

    /** ロガー */
    Logger logger;

    /** キューされたAPIリクエスト*/
    List pendingRequests;

    /** ワーカーハンドラー */
    private WorkerHandler handler;

    /** フラグ */
    boolean running;

    /**
     * コンストラクタ
     * 
     * @param ctx
     */
    protected RequestWorker(Context ctx) {
        super(LOG_TAG, Process.THREAD_PRIORITY_BACKGROUND);
        // setDaemon throws IllegalThreadStateException once the thread is alive, so it must
        // precede start().
        this.setDaemon(true);
        // start() must come before getLooper() below, which returns null for a thread that is not
        // alive and otherwise waits until the looper exists.
        this.start();
        if (this.pendingRequests == null) {
            this.pendingRequests = new ArrayList();
        }
        this.logger = SdkManager.getInstance().getLogger();
        this.handler = new WorkerHandler(this.getLooper(), this);
        this.running = false;
    }

    /**
     * 最初に追加されたリクエストを削除
     */
    final void dropFirstRequest() {
        try {
            if (pendingRequests.isEmpty() == false) {
                this.pendingRequests.remove(0);
            }
        } catch (Exception e) {
            // キューから削除できなくても問題なし
        }
    }

    /**
     * 送信失敗時の処理。
     * 
     * @param code
     */
    private void handleFailure(ErrorCode code) {
        this.logger.logFailure(code);
        this.dropFirstRequest();
    }

    /**
     * 送信処理
     */
    void processPendingRequests() {
        // While this is true, enqueue only appends, so this loop also picks up requests added
        // during the drain.
        this.running = true;

        while (pendingRequests != null && pendingRequests.isEmpty() == false) {
            ApiRequest req = (ApiRequest) pendingRequests.get(0);
            String reqUrl = BASE_URL + req.getPath();
            // Going offline ends the drain without dropping anything.
            if (NetworkUtil.getInstance().isOnline() == false) {
                this.logger.logFailure(ErrorCode.ERROR_NO_INTERNET);
                break;
            }
            try {
                String token = SdkManager.getInstance().getAccessToken();
                if (NetworkUtil.getInstance().isEmpty(token)) {
                    this.handleFailure(ErrorCode.ERROR_RESPONSE_READ);
                    break;
                }
                // A token starting with ERROR_TOKEN_PREFIX is an error result, not a usable token.
                if (!token.startsWith(ERROR_TOKEN_PREFIX)) {
                    // This writes into the request's own params map, so a request left queued and
                    // sent later carries the newest token.
                    req.getParams().put("access_token", token);
                    HttpsURLConnection connection = NetworkUtil.getInstance().post(reqUrl,
                            req.getParams());
                    try {
                        // The response is read only to finish the exchange; its content and any
                        // failure are ignored.
                        NetworkUtil.getInstance().readJson(connection);
                    } catch (Exception e) {
                        // 送信できても失敗しても何もしない
                    }
                    this.dropFirstRequest();
                } else {
                    // split takes a regex, and the prefix has no special characters, so it matches
                    // literally. The prefix followed by 9 : denied splits into an empty element
                    // and 9 : denied, which becomes errorCode. Nothing after the prefix leaves
                    // errorCode empty.
                    String[] msgSplit = token.split(ERROR_TOKEN_PREFIX);
                    String errorCode = "";
                    if (msgSplit != null && msgSplit.length >= 2) {
                        errorCode = msgSplit[1];
                    }

                    this.handleFailure(ErrorCode.ERROR_RESPONSE_READ);
                    SdkManager.getInstance().setErrorDialog(
                            ErrorCode.ERROR_DIALOG_TITLE.getMessage(), errorCode);
                    SdkManager.getInstance().showErrorDialog();
                    break;
                }

            } catch (UnsupportedEncodingException e) {
                // An encoding failure drops this request, and the loop goes on to the next one.
                this.handleFailure(ErrorCode.ERROR_RESPONSE_READ);
            } catch (SocketTimeoutException s) {
                // This catch must stay above the IOException one, which would otherwise absorb it;
                // the request stays queued.
                this.logger.logFailure(ErrorCode.ERROR_REQ_TIMEOUT);
                break;
            } catch (IOException e) {
                this.logger.logFailure(ErrorCode.ERROR_REQ_IO);
                break;
            }
        }
        this.running = false;
    }

    /**
     * 送信リストに追加
     * 
     * @param req
     */
    private void addRequest(ApiRequest req) {
        try {
            this.pendingRequests.add(req);
        } catch (Exception e) {
            // キューに追加できなくても問題なし
        }
    }

    /**
     * 送信キューに追加
     * 
     * @param req
     */
    protected final void enqueue(ApiRequest req) {
        this.addRequest(req);
        // When false, posts arg1 72400, the value WorkerHandler checks before starting a drain.
        if (!this.running) {
            Message msg = Message.obtain();
            msg.arg1 = 72400;
            this.handler.sendMessage(msg);
        }
    }
}
