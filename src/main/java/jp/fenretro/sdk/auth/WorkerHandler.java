/*
 * Handles messages on the RequestWorker's looper and calls processPendingRequests when arg1 is
 * 72400, the value enqueue posts; other values are ignored.
 */
package jp.fenretro.sdk.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * ワーカーハンドラー
 * 
 */
final class WorkerHandler extends Handler {

    /**
     * Weak, so queued messages do not keep the worker reachable; once it is collected,
     * handleMessage does nothing.
     */
    private final WeakReference workerRef;

    /**
     * コンストラクタ
     * 
     * @param looper
     * @param worker
     */
    protected WorkerHandler(Looper looper, RequestWorker worker) {
        super(looper);
        this.workerRef = new WeakReference(worker);
    }

    /**
     * メッセージ処理
     * 
     * @param msg メッセージ
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        RequestWorker worker = (RequestWorker) this.workerRef.get();
        if (worker != null) {
            switch (msg.arg1) {
            case 72400:
                worker.processPendingRequests();
                break;
            }
        }
    }
}
