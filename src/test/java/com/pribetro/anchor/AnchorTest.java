/*
 * Checks the login screen and live page end to end under Robolectric. Before each test an empty
 * in-memory keystore is registered and a local Site is started on free ports, accepting the keys
 * demo and Demo; after each test both are torn down. Login tests drive LoginActivity through
 * Launch.login and inspect the returned intent, tvErr and the "anchor" shared preferences. Live
 * tests build LiveActivity from an intent and read the events the site's ingest logged in pushes.
 */
package com.pribetro.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pedro.library.rtmp.RtmpCamera2;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import site.Site;

@RunWith(RobolectricTestRunner.class)
public class AnchorTest {
    private Site site;
    private String server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("anchor", Context.MODE_PRIVATE);

    @Before
    public void start() throws Exception {
        AndroidKeyStore.register();
        // Port 0 lets the system pick free ports, so the real port is read back from the server
        // below. Keys are matched case-sensitively, which is why both spellings are listed.
        site = new Site(0, 0, Set.of("demo", "Demo"));
        server = "https://localhost:" + site.http.getAddress().getPort();
    }

    @After
    public void stop() {
        site.stop();
        AndroidKeyStore.unregister();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void loginScreenShowsSavedAddressOrSiteUrlAndRestoredKey() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // With nothing saved, the address field falls back to BuildConfig.SITE_URL and the key
        // field is empty.
        assertEquals(BuildConfig.SITE_URL, text(a, R.id.etServer));
        assertEquals("", text(a, R.id.etKey));

        prefs.edit().putString("server", server).apply();
        // The key goes in through SecurePrefs, so the second screen has to decrypt it to show it.
        SecurePrefs.putKey(context, "demo");
        a = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(server, text(a, R.id.etServer));
        assertEquals("demo", text(a, R.id.etKey));
    }

    @Test
    public void loginOpensLiveActivityAndStoresKeyEncrypted() throws Exception {
        // The trailing slash and the spaces around the key are there on purpose; the asserts below
        // expect both trimmed away.
        Intent it = Launch.login(Robolectric.setupActivity(LoginActivity.class), server + "/", " Demo ");
        assertEquals(LiveActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(server, it.getStringExtra("server"));
        assertEquals("Demo", it.getStringExtra("key"));
        // The raw login response is passed on as text, for LiveActivity to read rtmp from.
        assertTrue(it.getStringExtra("login").contains("\"ok\":true"));
        assertEquals(server, prefs.getString("server", null));
        // The plain "key" entry must stay unset and "key_protected" must not contain the key text.
        // The default "Demo" makes the check fail if key_protected is missing altogether.
        assertNull(prefs.getString("key", null));
        assertFalse(prefs.getString("key_protected", "Demo").contains("Demo"));
        assertEquals("Demo", SecurePrefs.getKey(context));
    }

    @Test
    public void badInputIsRejectedBeforeAnythingIsSent() throws Exception {
        // Each row is the typed address, the typed key and the exact tvErr text expected. No
        // activity starts, so Launch.login returns null, and the login button must be enabled
        // again afterwards.
        String[][] cases = {
            {" / ", "demo", "请填写网站地址"},
            {"http://localhost", "demo", "为保护推流码,网站地址必须使用 HTTPS"},
            {"https://user@localhost", "demo", "网站地址格式不正确"},
            {"localhost", "  ", "请填写推流码"},
        };
        for (String[] c : cases) {
            LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
            assertNull(Launch.login(a, c[0], c[1]));
            assertEquals(c[2], text(a, R.id.tvErr));
            assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
        }
    }

    @Test
    public void failedLoginShowsTheReasonAndKeepsTheSavedAddress() throws Exception {
        // The saved address differs from the one typed, which shows that a rejected key leaves the
        // saved address alone.
        prefs.edit().putString("server", "https://old.example").apply();
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        assertNull(Launch.login(a, server, "wrong"));
        assertEquals("推流码无效", text(a, R.id.tvErr));
        assertEquals("https://old.example", prefs.getString("server", null));

        // With the site stopped, the request cannot connect. That gives a different message from a
        // rejected key, and the button text must be back to 进入开播.
        site.stop();
        assertNull(Launch.login(a, server, "demo"));
        assertTrue(text(a, R.id.tvErr).startsWith("连不上网站"));
        assertEquals("进入开播", text(a, R.id.btnLogin));
    }

    @Test
    public void securePrefsMigratesPlaintextAndClearsUnreadablePayload() {
        prefs.edit().putString("key", "old").apply();
        // Without a keystore, the login screen must still show the plaintext key.
        AndroidKeyStore.unregister();
        assertEquals("old", text(Robolectric.setupActivity(LoginActivity.class), R.id.etKey));
        AndroidKeyStore.register();
        // Once the keystore is back, the first read moves the key into encrypted storage and
        // removes the plain entry. The second read proves the encrypted copy decrypts.
        assertEquals("old", SecurePrefs.getKey(context));
        assertNull(prefs.getString("key", null));
        assertEquals("old", SecurePrefs.getKey(context));

        // A payload that does not decrypt reads as an empty key and is removed from the
        // preferences.
        prefs.edit().putString("key_protected", "AAAA:BBBB").apply();
        assertEquals("", SecurePrefs.getKey(context));
        assertFalse(prefs.contains("key_protected"));
    }

    /**
     * Runs LiveActivity through create, start and resume with the same extras LoginActivity sends.
     * Only login feeds the push address; key names the stream.
     */
    private LiveActivity live(String login) {
        Intent it = new Intent(context, LiveActivity.class)
                .putExtra("server", server).putExtra("key", "demo").putExtra("login", login);
        return Robolectric.buildActivity(LiveActivity.class, it).setup().get();
    }

    @Test
    public void goLivePushesThisKeyAndStops() throws Exception {
        // Uses the site's real login response, so the push goes to the ingest as /live/demo.
        LiveActivity a = live(Api.get(server, "action=login", "demo").toString());
        a.findViewById(R.id.btnLive).performClick();
        assertEquals("push /live/demo", site.pushes.poll(10, TimeUnit.SECONDS));
        assertTrue(Launch.await(() -> text(a, R.id.tvStats).equals("直播中")));
        a.findViewById(R.id.btnStopLive).performClick();
        assertEquals("end /live/demo", site.pushes.poll(10, TimeUnit.SECONDS));
        assertTrue(Launch.await(() -> text(a, R.id.tvStats).equals("已下播")));
    }

    @Test
    public void pushFailureIsShownAndNothingKeepsStreaming() throws Exception {
        // Closing the ingest first leaves nothing listening on its port, so the push is refused;
        // the port number can still be read after close.
        site.ingest.close();
        LiveActivity a = live("{\"ok\":true,\"rtmp\":\"rtmp://localhost:" + site.ingest.getLocalPort() + "/live\"}");
        a.findViewById(R.id.btnLive).performClick();
        assertTrue(Launch.await(() -> text(a, R.id.tvStats).startsWith("推流失败")));
        // Reads the private camera field to confirm that the failure callback stopped the stream.
        assertFalse(ReflectionHelpers.<RtmpCamera2>getField(a, "camera").isStreaming());
    }
}
