/*
 * Sends one blocking form POST and packs the outcome into an HttpServerResponse instead of
 * throwing. The body is built from the map and written, the whole reply is read, and the status
 * code sorts it into response or error. Because it blocks for up to the timeouts, it must run off
 * the Android main thread.
 */
package com.braveto.helofit.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form (application/x-www-form-urlencoded, UTF-8) and reads the reply as text.
 */
public class HttpPostClient {

    public static HttpServerResponse postRequest(String url, HashMap<String, String> map) {
        HttpServerResponse result = new HttpServerResponse();
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                // A separator goes only between pairs, so an empty map sends an empty body. A null
                // value is sent as empty; for example {a="1 2"} gives a=1+2. Pair order follows
                // HashMap iteration.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Replies with a code of 400 or more carry their body in the error stream. If the
            // chosen stream is null, the text stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            if (in != null) in.close();
            connection.disconnect();
            // Only 2xx counts as success; a 404 with body "missing" gives the error "HTTP 404
            // missing".
            if (code / 100 == 2) {
                result.response = text.toString("UTF-8");
            } else {
                result.error = "HTTP " + code + " " + text.toString("UTF-8");
            }
        } catch (IOException e) {
            result.connectionError = true;
            result.error = e.toString();
        }
        return result;
    }
}
