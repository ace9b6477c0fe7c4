/*
 * Static state shared by one send: the running tasks, the open socket, and byte counters that
 * SendTask writes and ProgressTask reads. cancelAll closes the socket, cancels both tasks and
 * zeroes the counters.
 */
package transfer.send;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.IOException;
import java.net.Socket;

public class SendState {
    public static ThreadUtils.Task sendTask;
    public static ThreadUtils.Task progressTask;
    public static Socket socket;
    /**
     * The volatile counters let the progress reader see values written by the sending thread.
     */
    public static volatile long totalLength;
    public static volatile long completedLength;
    public static volatile long reportedLength;

    public static void cancelAll() {
        if(null != socket){
            try {
                socket.close();
                // The field is cleared only after close returns normally.
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(null != progressTask){
            ThreadUtils.cancel(progressTask);
        }
        if(null != sendTask){
            ThreadUtils.cancel(sendTask);
        }
        resetCounters();
    }

    public static void resetCounters() {
        totalLength = 0;
        completedLength = 0;
        reportedLength = 0;
    }
}
