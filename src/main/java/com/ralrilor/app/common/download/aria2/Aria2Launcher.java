package com.ralrilor.app.common.download.aria2;

import app.cache.config.DownloadConfig;

import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the aria2c binary with JSON-RPC (websocket) on 127.0.0.1; binary path and port are
 * settings. A running aria2c on the port is reused.
 */
public final class Aria2Launcher {
    public static final String KEY_BINARY = "aria2_binary_path";
    public static final String KEY_PORT = "aria2_rpc_port";
    public static final String SECRET = "YOUR_RPC_SECRET";
    private static Process process;

    public static String binaryPath() {
        // The default applies when no path has been saved under KEY_BINARY.
        return SPUtils.getInstance().getString(KEY_BINARY, "/usr/bin/aria2c");
    }

    public static int port() {
        return SPUtils.getInstance().getInt(KEY_PORT, 6800);
    }

    public static synchronized void start() throws BadEnvironmentException {
        int port = port();
        // Any listener on the port counts as running; it is not checked to be aria2c.
        if (isListening(port)) return;
        File binary = new File(binaryPath());
        // canExecute is also false for a missing file, so both cases give this exception.
        if (!binary.canExecute()) throw new BadEnvironmentException("aria2c not found: " + binary);
        List<String> cmd = new ArrayList<>();
        cmd.add(binary.getPath());
        cmd.add("--enable-rpc=true");
        // Keeps the RPC listener on loopback only.
        cmd.add("--rpc-listen-all=false");
        cmd.add("--rpc-listen-port=" + port);
        cmd.add("--rpc-secret=" + SECRET);
        cmd.add("--continue=true");
        cmd.add("--auto-file-renaming=false");
        cmd.add("--allow-overwrite=true");
        // every task may run 5 HLS segments at once
        cmd.add("--max-concurrent-downloads=" + Math.max(DownloadConfig.maxKeyCount, 1) * 5);
        cmd.add("--file-allocation=none");
        // completed bytes are on disk when progress reports them complete
        cmd.add("--disk-cache=0");
        cmd.add("--quiet=true");
        if (DownloadConfig.downloadPath != null) cmd.add("--dir=" + DownloadConfig.downloadPath);
        try {
            // aria2c ends with this process
            cmd.add("--stop-with-process=" + new File("/proc/self").getCanonicalFile().getName());
            // Merges stderr into stdout, so both come out of one stream.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new BadEnvironmentException(e);
        }
        // Up to 100 polls 50 ms apart, plus each connect attempt of up to 200 ms.
        for (int i = 0; i < 100; i++) {
            if (isListening(port)) return;
            // exitValue is only read once the process is known to have ended.
            if (!process.isAlive()) throw new BadEnvironmentException("aria2c exited: " + process.exitValue());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new BadEnvironmentException(e);
            }
        }
        throw new BadEnvironmentException("aria2c does not listen on " + port);
    }

    private static boolean isListening(int port) {
        try (Socket socket = new Socket()) {
            // A refused connection fails at once, and a silent port gives up after 200 ms.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
