package com.pribetro.anchor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stores the private anchor token with an Android Keystore-backed AES-GCM key. Older builds kept
 * it as plain text; the first successful read upgrades that value and removes the plaintext copy.
 */
final class SecurePrefs {
    private static final String PREFS = "anchor";
    private static final String KEY = "key_protected";
    /**
     * Changing the alias orphans existing ciphertext, which decrypt then clears.
     */
    private static final String ALIAS = "pribetro_anchor_key_v1";

    private SecurePrefs() {}

    /** Decrypts the saved token, migrating legacy plaintext after a successful secure write. */
    static String getKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String packed = sp.getString(KEY, null);
        // An encrypted value takes priority over any legacy plaintext entry.
        if (packed != null) return decrypt(packed, sp);

        String legacy = sp.getString("key", null);
        if (legacy != null && !legacy.isEmpty()) {
            // delete plaintext only after the encrypted replacement is saved; if saving fails it stays
            try { putKey(context, legacy); } catch (IllegalStateException e) { }
            return legacy;
        }
        return "";
    }

    /** Encrypts and stores the token; pre-M devices have no Keystore AES and keep it as plain text. */
    static void putKey(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The encrypted entry is removed because decrypt returns "" below M, and getKey must
            // fall through to the plaintext branch.
            sp.edit().putString("key", value).remove(KEY).apply();
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Stored as "base64(iv):base64(ciphertext)". The IV comes from the cipher because the
            // key requires randomized encryption.
            String packed = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP);
            // Writing the new value and removing the plaintext in one edit means they are applied
            // together.
            sp.edit().putString(KEY, packed).remove("key").apply();
        } catch (Exception e) {
            // Every failure surfaces as IllegalStateException, which is the type callers catch.
            throw new IllegalStateException("无法安全保存推流码", e);
        }
    }

    /** Returns an empty token and clears the stored values when the payload can't be decrypted. */
    private static String decrypt(String packed, SharedPreferences sp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "";
        try {
            // A limit of 2 keeps any later colons inside the ciphertext part.
            String[] parts = packed.split(":", 2);
            if (parts.length != 2) throw new IllegalArgumentException("bad payload");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
            // A wrong key or an altered payload fails in doFinal and lands in the catch below.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
            byte[] plain = cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Both entries are cleared, so later reads return "" and the user has to enter the key
            // again.
            sp.edit().remove(KEY).remove("key").apply();
            return "";
        }
    }

    /** Loads or creates the non-exportable app-scoped AES key inside Android Keystore. */
    private static SecretKey getOrCreateKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded before keys can be looked up.
        store.load(null);
        SecretKey key = (SecretKey) store.getKey(ALIAS, null);
        if (key != null) return key;

        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(
                ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build());
        return generator.generateKey();
    }
}
