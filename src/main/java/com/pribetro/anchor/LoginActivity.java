/*
 * Handles login: it validates the site address, then sends the trimmed stream key to Api.get with
 * action=login on a single background thread and posts the result back to the main thread. On
 * success, the address is saved in the "anchor" preferences and the key is saved through
 * SecurePrefs. LiveActivity then starts with the server, the key and the full login JSON as
 * extras.
 */
package com.pribetro.anchor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 登录页:网站地址 + 推流码。登录成功后保存地址和推流码,并直接进直播页。
 */
public class LoginActivity extends Activity {

    private EditText etServer, etKey;
    private Button btn;
    private TextView tvErr;
    /** 网络请求在单线程池里走,把结果回到主线程再改 UI。 */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Handler ui = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_login);
        etServer = findViewById(R.id.etServer);
        etKey = findViewById(R.id.etKey);
        btn = findViewById(R.id.btnLogin);
        tvErr = findViewById(R.id.tvErr);

        // 首次默认填正式站;有本地记录则沿用已存的地址。
        SharedPreferences sp = getSharedPreferences("anchor", MODE_PRIVATE);
        // The key comes from SecurePrefs, which returns an empty string when nothing is stored or
        // decryption fails, so the field may start blank even after a previous login.
        etServer.setText(sp.getString("server", BuildConfig.SITE_URL));
        etKey.setText(SecurePrefs.getKey(this));

        btn.setOnClickListener(v -> login());
    }

    private void login() {
        final String server;
        try { server = normalizeServer(etServer.getText().toString()); }
        catch (IllegalArgumentException e) {
            showErr(e.getMessage());
            return;
        }
        // The key is trimmed once, so the request, the stored copy and the intent
        // extra all carry the same value.
        final String key = etKey.getText().toString().trim();
        if (key.isEmpty()) { showErr("请填写推流码"); return; }

        // Disabling the button keeps a second tap from queueing a duplicate request on the
        // single-thread executor; resetBtn re-enables it on both the success and failure paths.
        btn.setEnabled(false);
        btn.setText("正在登录…");
        tvErr.setVisibility(View.GONE);

        io.execute(() -> {
            try {
                JSONObject d = Api.get(server, "action=login", key);
                ui.post(() -> {
                    resetBtn();
                    // optBoolean treats a missing "ok" field as false, so any response without
                    // ok=true is shown as an error.
                    if (!d.optBoolean("ok")) {
                        showErr(d.optString("error", "登录失败"));
                        return;
                    }
                    getSharedPreferences("anchor", MODE_PRIVATE)
                            .edit().putString("server", server).apply();
                    // A failed secure save does not block login, because the key still reaches
                    // LiveActivity through the intent; only the next prefill is lost.
                    try {
                        SecurePrefs.putKey(this, key);
                    } catch (IllegalStateException e) {
                        Toast.makeText(this, "登录成功,但推流码无法安全保存;下次需要重新输入",
                                Toast.LENGTH_LONG).show();
                    }
                    Intent it = new Intent(this, LiveActivity.class);
                    it.putExtra("server", server);
                    it.putExtra("key", key);
                    it.putExtra("login", d.toString());   // 整个登录响应传给直播页
                    startActivity(it);
                });
            } catch (Exception e) {
                // Any exception from Api.get, including network and JSON failures, ends up here
                // with its message shown to the user.
                ui.post(() -> {
                    resetBtn();
                    showErr("连不上网站:" + e.getMessage() + "\n请检查网站地址和网络");
                });
            }
        });
    }

    /** Accepts common pasted forms, but live credentials are never allowed over cleartext HTTP. */
    private String normalizeServer(String raw) {
        String value = raw == null ? "" : raw.trim();
        while (value.endsWith("/")) value = value.substring(0, value.length() - 1);
        if (value.isEmpty()) throw new IllegalArgumentException("请填写网站地址");
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            value = "https://" + value;
        }
        Uri uri = Uri.parse(value);
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            throw new IllegalArgumentException("为保护推流码,网站地址必须使用 HTTPS");
        }
        // A path such as "/shop" is accepted, but user info, query and fragment are rejected
        // because API parameters are appended to this base.
        if (uri.getHost() == null || uri.getHost().isEmpty() || uri.getUserInfo() != null
                || uri.getQuery() != null || uri.getFragment() != null) {
            throw new IllegalArgumentException("网站地址格式不正确");
        }
        return value;
    }
    private void resetBtn() { btn.setEnabled(true); btn.setText("进入开播"); }
    private void showErr(String s) { tvErr.setText(s); tvErr.setVisibility(View.VISIBLE); }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts any login request that is still in flight.
        io.shutdownNow();
        super.onDestroy();
    }
}
