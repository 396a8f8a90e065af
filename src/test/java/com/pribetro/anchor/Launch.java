/*
 * Serves both as the helper AnchorTest uses and as a manual run. await pumps the main looper until
 * a condition holds. login fills in the form, taps the button and returns the started intent or
 * null. start() walks the whole flow with the address and key from system properties and prints
 * each screen's state, with a fresh in-memory keystore registered before it and removed after.
 */
package com.pribetro.anchor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric, its host here, and plays the user's part.
 * mvn -q test -Dtest=Launch -Dserver=localhost:8443 -Dkey=demo
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Before public void keystore() { AndroidKeyStore.register(); }
    @After public void noKeystore() { AndroidKeyStore.unregister(); }

    /** Runs the main looper until the condition holds or 15 s pass. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms. Idling the looper runs queued main-thread work, such as runOnUiThread
        // updates posted from the stream thread, so the condition can see them. After 15 s it
        // returns false rather than failing.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Types the address and key, taps 进入开播 and waits for tvErr or a started activity. */
    static Intent login(LoginActivity a, String server, String key) throws InterruptedException {
        ((TextView) a.findViewById(R.id.etServer)).setText(server);
        ((TextView) a.findViewById(R.id.etKey)).setText(key);
        a.findViewById(R.id.btnLogin).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity hands each intent out once, so the assignment keeps it when
        // found. If an error shows first or time runs out, the result stays null.
        await(() -> a.findViewById(R.id.tvErr).isShown()
                || (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void start() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText server = login.findViewById(R.id.etServer), key = login.findViewById(R.id.etKey);
        System.out.println("login screen: address [" + server.getText() + "] key [" + key.getText() + "]");
        // Missing properties become empty strings; a rejected login prints tvErr and ends the run
        // early.
        Intent it = login(login, System.getProperty("server", ""), System.getProperty("key", ""));
        if (it == null) {
            System.out.println("tvErr: " + ((TextView) login.findViewById(R.id.tvErr)).getText());
            return;
        }
        System.out.println("started " + it.getComponent().getShortClassName() + " server="
                + it.getStringExtra("server") + " key=" + it.getStringExtra("key") + " login=" + it.getStringExtra("login"));

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, it).setup().get();
        TextView stats = live.findViewById(R.id.tvStats);
        live.findViewById(R.id.btnLive).performClick();
        // Waits for any status text to appear, whether success or failure.
        await(() -> stats.length() > 0);
        System.out.println("tvStats: " + stats.getText());
        live.findViewById(R.id.btnStopLive).performClick();
        // Idles once so that any update posted by the stop is applied before the status is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tvStats: " + stats.getText());
    }
}
