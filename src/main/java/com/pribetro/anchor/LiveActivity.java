/*
 * Shows a camera preview and pushes it by RTMP to an address that onCreate builds once from the
 * intent's login response and key. The go-live button starts a push only when that address exists,
 * no push is running, and audio and video both prepare. The ConnectChecker callbacks then report
 * progress into tvStats.
 */
package com.pribetro.anchor;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.pedro.common.ConnectChecker;
import com.pedro.library.rtmp.RtmpCamera2;
import com.pedro.library.view.OpenGlView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播页:相机预览,开播后把这个推流码的流推到登录响应给的地址,下播或离开页面即停。
 */
public class LiveActivity extends Activity implements ConnectChecker {

    private RtmpCamera2 camera;
    private TextView tvStats;
    private String url;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_live);
        tvStats = findViewById(R.id.tvStats);
        camera = new RtmpCamera2((OpenGlView) findViewById(R.id.surface), this);
        // 推流地址 = 登录响应里的 rtmp + "/" + 推流码
        try {
            url = new JSONObject(getIntent().getStringExtra("login")).getString("rtmp")
                    + "/" + getIntent().getStringExtra("key");
        } catch (JSONException e) {
            tvStats.setText("登录响应里没有推流地址");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 1);
        }

        findViewById(R.id.btnLive).setOnClickListener(v -> {
            if (url != null && !camera.isStreaming()
                    && camera.prepareAudio() && camera.prepareVideo()) {
                camera.startStream(url);
            }
        });
        findViewById(R.id.btnStopLive).setOnClickListener(v -> camera.stopStream());
    }

    // 推流库的回调在它自己的线程上,状态回到主线程再写进 tvStats。
    @Override
    public void onConnectionSuccess() { runOnUiThread(() -> tvStats.setText("直播中")); }

    @Override
    public void onConnectionFailed(String reason) {
        runOnUiThread(() -> {
            // Stopping after a failure clears isStreaming, so the go-live button can try again.
            camera.stopStream();
            tvStats.setText("推流失败:" + reason);
        });
    }

    @Override
    public void onDisconnect() { runOnUiThread(() -> tvStats.setText("已下播")); }

    @Override
    protected void onStop() {
        // Ends any push when the page leaves the screen, before the base class runs.
        camera.stopStream();
        super.onStop();
    }
}
