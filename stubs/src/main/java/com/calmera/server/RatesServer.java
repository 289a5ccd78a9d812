/*
 * Stand-in for the rates server that APIClient posts to (the real one cannot be had here): a small
 * JDK HTTP server on loopback only. It reads a rates file (lines "CODE value previous") on every
 * request, checks the posted private_key the way APIClient makes it, and answers
 * {"result":{"CODE":{"value":"…","diff":"…"}}} with diff the percent change from the previous
 * value, or {"error":{"message":"…"}} for a wrong key or a bad request.
 */
package com.calmera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatesServer {

    private static final Pattern KEY = Pattern.compile("\"private_key\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final File ratesFile;
    private final String keyPrefix;

    public RatesServer(int port, File ratesFile, String keyPrefix) throws IOException {
        this.ratesFile = ratesFile;
        this.keyPrefix = keyPrefix;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = answer(readAll(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream os = exchange.getResponseBody();
                os.write(answer);
                os.close();
            }
        });
    }

    public RatesServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give APIClient (the currency.api.url setting). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    String answer(String body) {
        Matcher matcher = KEY.matcher(body);
        if (!matcher.find()) {
            return error("Bad request");
        }
        if (!matcher.group(1).equals(expectedKey(new Date()))) {
            return error("Wrong private key");
        }
        StringBuilder result = new StringBuilder("{\"result\":{");
        try {
            for (String line : Files.readAllLines(ratesFile.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 3 || parts[0].startsWith("#")) {
                    continue;
                }
                double value = Double.parseDouble(parts[1]);
                double previous = Double.parseDouble(parts[2]);
                if (result.charAt(result.length() - 1) != '{') {
                    result.append(',');
                }
                result.append('"').append(parts[0]).append("\":{\"value\":\"").append(parts[1])
                        .append("\",\"diff\":\"").append((value - previous) / previous * 100).append("\"}");
            }
        } catch (IOException | NumberFormatException e) {
            return error("No rates: " + e.getMessage());
        }
        return result.append("}}").toString();
    }

    /** MD5 of MD5 of the prefix plus the UTC hour in Latin digits, as APIClient makes it. */
    String expectedKey(Date now) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return md5(md5(keyPrefix + dateFormat.format(now)));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":\"" + message.replace("\"", "'") + "\"}}";
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Arguments: port (0 for any free one), rates file, key prefix. */
    public static void main(String[] args) throws IOException {
        RatesServer server = new RatesServer(Integer.parseInt(args[0]), new File(args[1]), args[2]).start();
        System.out.println("Rates server listening on " + server.url());
    }
}
