package com.welsazo.advancedengineering.helpers;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts objects to the office server as Gson JSON. */
public class JSONHttpClient {

    /** True when the server answers with a 2xx status. */
    public boolean PostObject(String url, Object object, Class<?> type) {
        return post(url, object, type) != null;
    }

    /** The body of a 2xx answer, or "" on any failure. */
    public String PostObjectWithResponse(String url, Object object, Class<?> type) {
        String body = post(url, object, type);
        return body == null ? "" : body;
    }

    private String post(String url, Object object, Class<?> type) {
        try {
            return PostBytes(url, new Gson().toJson(object, type).getBytes("UTF-8"), "application/json; charset=utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Posts the bytes as the given content type: the body of a 2xx answer, or null on any failure. */
    static String PostBytes(String url, byte[] body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
