// Stand-in for the streaming library's connection callbacks (no registry here serves the library).
package com.pedro.common;

/** Called on the library's own thread. */
public interface ConnectChecker {
    void onConnectionSuccess();

    void onConnectionFailed(String reason);

    void onDisconnect();
}
