/*
 * Sends the listed files one at a time to the peer at TransferPaths.selectedPath on a background
 * thread. For each file it resets the SendState counters, tags the FileInfo with its index, the
 * total count and the sender name, posts ReceiverAgreedRunnable, opens a new socket, and writes
 * the serialized FileInfo followed by the raw file bytes. It then posts success or failure by
 * comparing the bytes sent with the declared length. Any exception stops the whole loop and posts
 * SendErrorRunnable.
 */
package transfer.send;

import android.app.Activity;
import android.text.TextUtils;

import app.transfer.paths.TransferPaths;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.common.filetransfer.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

public final class SendTask extends ThreadUtils.Task {

    public final Activity activity;
    /**
     * Raw list; every element must be a FileInfo, because doInBackground casts each one.
     */
    public final List files;
    public final SendCallback callback;

    public SendTask(Activity activity, List files, SendCallback callback){
        this.activity = activity;
        this.files = files;
        this.callback = callback;
    }

    @Override
    public Object doInBackground() {
        FileInputStream fis;
        try {
            int size = files.size();
            for(int i=0; i<size; ++i){
                // Counters are kept per file, so progress starts again from zero for each file.
                SendState.resetCounters();
                FileInfo fileInfo = (FileInfo) files.get(i);
                // 设置文件条目的序号、总条目数和发送者名称
                fileInfo.currentIndex = i;
                fileInfo.totalFileCount = files.size();
                // pendingPath holds the name P2pDiscovery.Builder generates when no saveFileName
                // record was given.
                fileInfo.senderName = TransferPaths.pendingPath;
                ReceiverAgreedRunnable agreedRunnable = new ReceiverAgreedRunnable(callback, fileInfo);
                if(null != activity){
                    activity.runOnUiThread(agreedRunnable);
                }
                // Checked for each file after the UI update; with no peer address, NoHostRunnable
                // aborts and the remaining files are not sent.
                if(TextUtils.isEmpty(TransferPaths.selectedPath)) {
                    NoHostRunnable noHostRunnable = new NoHostRunnable(callback);
                    if(null != activity){
                        activity.runOnUiThread(noHostRunnable);
                    }
                    return null;
                }
                // A new connection is opened for each file and kept in SendState, so cancelAll can
                // close it from another thread and make pending I/O here throw into the catch.
                SendState.socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(TransferPaths.selectedPath, TransferPaths.port);
                // The connect timeout is 10 seconds; a timeout throws and ends the loop through
                // the catch.
                SendState.socket.connect(socketAddress, 10000);

                OutputStream outputStream = SendState.socket.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(outputStream);
                // The FileInfo header goes first, ahead of the raw file bytes written straight to
                // the socket stream.
                oos.writeObject(fileInfo);
                File fi = new File(fileInfo.sendFilePath);
                fis = new FileInputStream(fi);
                // totalLength comes from the declared FileInfo.length, not from the file on disk,
                // so a size mismatch makes the check below fail.
                SendState.totalLength = fileInfo.length;
                byte b[] = new byte[1024 * 4];
                int length;
                while((length = fis.read(b)) != -1){
                    // 读取字节并将字节写入输出流
                    outputStream.write(b, 0, length);
                    // 发送端完成字节数
                    SendState.completedLength += length;
                    String log = "completedLength1=" + SendState.completedLength;
                }
                // Closing a socket's output stream also closes the socket, so each file ends its
                // own connection.
                outputStream.close();
                oos.close();
                fis.close();
                String log;
                // For example, a declared 10000 bytes with 10000 read means success; if the file
                // holds 9000, failure is posted and the loop still moves on to the next file.
                if(SendState.completedLength == SendState.totalLength) {
                    SendSuccessRunnable successRunnable = new SendSuccessRunnable(callback, fileInfo);
                    if(null != activity){
                        activity.runOnUiThread(successRunnable);
                    }
                    log = "文件发送成功:" + fileInfo.sendFilePath;
                }
                else {
                    SendFailedRunnable failedRunnable = new SendFailedRunnable(callback);
                    if(null != activity){
                        activity.runOnUiThread(failedRunnable);
                    }
                    log = "文件发送失败:" + fileInfo.sendFilePath;
                }
            }
        } catch (Exception e) {
            // A failure in connecting, reading, writing or casting skips all remaining files.
            e.printStackTrace();
            SendErrorRunnable errorRunnable = new SendErrorRunnable(callback);
            if(null != activity){
                activity.runOnUiThread(errorRunnable);
            }
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFail(Throwable t) {

    }

    @Override
    public void onCancel() {

    }
}
