/*
 * Contract that SendTask's UI-thread runnables call to report a sent file or an aborted transfer.
 */
package transfer.send;

import com.ralrilor.app.common.filetransfer.model.FileInfo;

/** 用于在发送线程中向UI线程发送消息的callback */
public interface SendCallback {
    void onFileSent(FileInfo fi);

    void onAbort();
}
