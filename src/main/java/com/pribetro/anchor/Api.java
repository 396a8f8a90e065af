/*
 * Sends one GET to server + "/api.php" with the given query and the URL-encoded key appended as
 * the last parameter. It allows at most 10 s to connect and 10 s per read, then parses the whole
 * response body as one JSON object.
 */
package com.pribetro.anchor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/** 网站接口:一次 HTTPS GET,响应体按 JSON 解析。任何失败都抛出,由调用方提示。 */
final class Api {
    private Api() {}

    static JSONObject get(String server, String query, String key) throws Exception {
        URL url = new URL(server + "/api.php?" + query + "&key="
                + URLEncoder.encode(key, StandardCharsets.UTF_8.name()));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            // With \A as the delimiter, next() returns the entire stream as a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            conn.disconnect();
        }
    }
}
