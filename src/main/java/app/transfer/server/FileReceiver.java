/*
 * Runs a TCP server that receives files one connection at a time. startServer binds to
 * TransferPaths.bindHost and port, then starts a thread whose accept loop hands each connection to
 * receive. receive reads a FileInfo, picks a target file with saveFile, runs onRequest on the main
 * thread and waits for it, then copies the rest of the stream to the file while posting progress,
 * and ends with onFinished or onAbort. The static serverSocket is shared state: stopServer nulls
 * it, and the accept loop and receive compare it with the server they started under to learn they
 * were stopped.
 */
package app.transfer.server;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.cache.config.DownloadConfig;
import app.transfer.paths.TransferPaths;

import com.ralrilor.app.common.filetransfer.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

/**
 * Receive side of the transfer: one TCP connection per file, carrying a serialized FileInfo and
 * then its length in raw bytes, as SendTask writes them. Callbacks run on the main thread.
 */
public class FileReceiver {
    /**
     * The current server. A later startServer replaces it, and any loop whose own server no longer
     * matches this field stops.
     */
    public static volatile ServerSocket serverSocket;
    /**
     * The last accepted connection, kept so stopServer can close it while a file is still
     * arriving.
     */
    public static volatile Socket socket;
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void startServer(final TransferCallback callback) {
        // Closes any previous server first, so the port is free before the new bind.
        stopServer();
        final ServerSocket server;
        try {
            server = new ServerSocket();
            // Set before bind so the port can be bound again right after a previous server on it
            // was closed.
            server.setReuseAddress(true);
            server.bind(TransferPaths.bindHost == null ? new InetSocketAddress(TransferPaths.port)
                    : new InetSocketAddress(TransferPaths.bindHost, TransferPaths.port));
        } catch (IOException e) {
            e.printStackTrace();
            // If bind fails, serverSocket stays null (stopServer cleared it) and no accept thread
            // starts.
            return;
        }
        // Published only after a successful bind; the loop condition below compares against this
        // exact object.
        serverSocket = server;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sender sends its files one after another, so connections are taken one at a time.
                while (serverSocket == server) {
                    try {
                        // Blocks until a sender connects. When stopServer closes the server,
                        // accept throws and the loop condition is then false.
                        Socket s = server.accept();
                        socket = s;
                        // Runs on this same thread, so the next accept waits until this file is
                        // done.
                        receive(server, s, callback);
                    } catch (IOException e) {
                        // closed by stopServer
                    }
                }
            }
        }, "FileReceiver").start();
    }

    /** Closes the server and the current connection; a file being received ends in onAbort. */
    public static void stopServer() {
        ServerSocket server = serverSocket;
        // Cleared before closing, so the accept loop and receive see the change when their blocked
        // calls throw.
        serverSocket = null;
        close(server);
        close(socket);
    }

    static void receive(ServerSocket server, Socket s, final TransferCallback callback) {
        File file = null;
        boolean requested = false;
        try {
            InputStream in = s.getInputStream();
            // resolveClass throws for any class name other than FileInfo, so nothing else in the
            // stream is instantiated.
            final FileInfo fi = (FileInfo) new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
                    if (!FileInfo.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName());
                    }
                    return FileInfo.class;
                }
            }.readObject();
            // Fills extension, mime and saveFilePath before onRequest sees the FileInfo.
            file = saveFile(fi);
            // The latch makes this thread wait until onRequest has run on the main thread, so the
            // callback can still stop the server before any byte is written.
            final CountDownLatch latch = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequest(fi);
                    latch.countDown();
                }
            });
            latch.await();
            // stopServer in onRequest (no space) or before it drops the file.
            if (serverSocket != server) {
                // Returns before requested is set, so no onAbort is posted. Only FileOutputStream
                // below creates the file, so nothing is written to disk.
                return;
            }
            // From here on, any failure posts onAbort.
            requested = true;
            long received = 0, reported = 0, lastTime = System.currentTimeMillis();
            byte[] b = new byte[1024 * 4];
            int length;
            try (OutputStream out = new FileOutputStream(file)) {
                // Reads until the sender closes the connection; fi.length does not end the loop.
                while ((length = in.read(b)) != -1) {
                    out.write(b, 0, length);
                    received += length;
                    long now = System.currentTimeMillis();
                    // About once a second, and once more when the last byte is in.
                    if (now - lastTime >= 1000 || received == fi.length) {
                        // Percent example: 2,500 of 10,000 bytes gives 25. Speed is in bytes per
                        // second: 300,000 bytes over 1,200 ms gives 250,000. Math.max avoids
                        // dividing by zero when the last report falls in the same millisecond.
                        postProgress(callback, fi.length > 0 ? (int) (received * 100 / fi.length) : 0,
                                (received - reported) * 1000 / Math.max(1, now - lastTime));
                        reported = received;
                        lastTime = now;
                    }
                }
            }
            // A stream that ends short of fi.length, or runs past it, ends in onAbort, and the
            // partial file stays on disk.
            final boolean complete = received == fi.length;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (complete) {
                        callback.onFinished(fi);
                    } else {
                        callback.onAbort();
                    }
                }
            });
        } catch (Exception e) {
            // Failures before onRequest, such as a rejected header or a failed saveFile, post no
            // callback.
            if (requested) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAbort();
                    }
                });
            }
        } finally {
            // Each connection carries exactly one file, so it is closed here in every case.
            close(s);
        }
    }

    static void postProgress(final TransferCallback callback, final int progress, final long speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress, speed);
            }
        });
    }

    /** Picks a free name from displayFileName and the sender's extension, and fills in extension and mime. */
    static File saveFile(FileInfo fi) {
        // TransferPaths.receivePath takes precedence over the download folder.
        String dir = TransferPaths.receivePath != null ? TransferPaths.receivePath : DownloadConfig.downloadPath;
        new File(dir).mkdirs();
        // The extension comes from the sender's path, not from the display name. For example,
        // "/a/clip.MP4" gives extension "MP4", and the mime type is looked up from "mp4".
        String sendName = fi.sendFilePath == null ? "" : new File(fi.sendFilePath).getName();
        int dot = sendName.lastIndexOf('.');
        fi.extension = dot < 0 ? "" : sendName.substring(dot + 1);
        fi.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fi.extension.toLowerCase());
        // '/' is replaced so a display name cannot point into a subfolder.
        String name = TextUtils.isEmpty(fi.displayFileName) ? "file" : fi.displayFileName.replace('/', '_');
        String suffix = dot < 0 ? "" : "." + fi.extension;
        // With displayFileName "clip.MP4" and suffix ".MP4", name becomes "clip". With no dot,
        // suffix is "", endsWith is true and nothing is cut.
        if (name.endsWith(suffix)) {
            name = name.substring(0, name.length() - suffix.length());
        }
        File file = new File(dir, name + suffix);
        // Counts up until a free name is found, for example clip.MP4, then clip(1).MP4, then
        // clip(2).MP4.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "(" + i + ")" + suffix);
        }
        fi.saveFilePath = file.getPath();
        return file;
    }

    /**
     * Close errors are only printed, so stopServer and the finally block keep going.
     */
    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
