// Stand-in for the streaming library's RTMP camera (no registry here serves the library). Camera,
// microphone and encoder are a device's and always report ready; the push is a real connection to
// the address's host and port (1935 by default) that sends the stream's path, one line.
package com.pedro.library.rtmp;

import com.pedro.common.ConnectChecker;
import com.pedro.library.view.OpenGlView;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class RtmpCamera2 {
    private final ConnectChecker checker;
    private volatile Socket socket;
    private volatile boolean streaming;

    public RtmpCamera2(OpenGlView view, ConnectChecker checker) {
        this.checker = checker;
    }

    public boolean prepareAudio() { return true; }

    public boolean prepareVideo() { return true; }

    public boolean isStreaming() { return streaming; }

    /** Connects on its own thread and reports success or the failure's message. */
    public void startStream(String url) {
        streaming = true;
        new Thread(() -> {
            try {
                URI uri = new URI(url);
                Socket s = new Socket(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort());
                // Sends the path as one text line, where the library's client performs the RTMP
                // handshake and connect and publish commands, then sends encoded audio and video.
                s.getOutputStream().write((uri.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
                socket = s;
                if (!streaming) stopStream(); else checker.onConnectionSuccess();
            } catch (Exception e) {
                checker.onConnectionFailed(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    /** Closes the connection; a connected stream reports the disconnect. */
    public synchronized void stopStream() {
        streaming = false;
        Socket s = socket;
        socket = null;
        if (s == null) return;
        try { s.close(); } catch (IOException ignored) { }
        checker.onDisconnect();
    }
}
