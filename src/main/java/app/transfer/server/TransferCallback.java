package app.transfer.server;

import com.ralrilor.app.common.filetransfer.model.FileInfo;

/**
 * Receive-side events of FileReceiver, all called on the main thread.
 */
public interface TransferCallback {
    /**
     * Called before any data is read; calling stopServer here drops the file.
     */
    void onRequest(FileInfo fi);

    void onProgress(int progress, long speed);

    void onFinished(FileInfo fi);

    void onAbort();
}
