package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implements;

/** Test access to the stand-in back end's control calls, and waiting for Volley's answers. */
public final class StubBackend {
    private StubBackend() {
    }

    /**
     * Lets Filter run on its own worker thread, as on a device (Robolectric's shadow filters on the main
     * thread, where the adapters' blocking requests would wait forever). Registered in robolectric.properties.
     */
    @Implements(android.widget.Filter.class)
    public static class WorkerThreadFilter {
    }

    public static JSONObject call(String path, String body) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://shop.example/__stub/" + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    return new JSONObject(scanner.useDelimiter("\\A").next());
                }
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    public static void reset() throws Exception {
        call("reset", "{}");
    }

    public static void set(String json) throws Exception {
        call("set", json);
    }

    public static JSONObject state() throws Exception {
        return call("state", "{}");
    }

    /** The bodies of the app's requests since the last reset whose path ends with the given one. */
    public static List<JSONObject> requests(String path) throws Exception {
        JSONArray all = state().getJSONArray("requests");
        List<JSONObject> bodies = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("path").endsWith(path.toLowerCase())) {
                bodies.add(all.getJSONObject(i).getJSONObject("body"));
            }
        }
        return bodies;
    }

    /** Live Volley network threads: each request queue runs four until it is stopped. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** Runs the main looper for the given time, so late answers are delivered. */
    public static void idleFor(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
