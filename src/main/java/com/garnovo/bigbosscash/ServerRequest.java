package com.garnovo.bigbosscash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The one HTTP request the server calls share: a form POST whose answer is the body the backend sent. */
public class ServerRequest {

    /** Where the backend listens; this machine by default. */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /** Posts the names and values given in pairs to baseUrl + action; answers "" when the backend can't be reached. */
    static String post(String action, Object... nameValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + action).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            System.out.println("SERVER ERROR " + action + " " + e);
            return "";
        }
    }
}
