/*
 * Stand-in for the remote-config host (welmerel.github.io / config-host.example), which this
 * machine cannot reach: a small HTTP server on 127.0.0.1 that serves GET
 * /bizcal2/remoteconfig.json, the one endpoint RemoteConfigDataDownloadWorker (and the older
 * RemoteConfigDataDownloadService) call. The app is pointed at it with the setting
 * RemoteConfigHost.setBaseUrl(context, server.getBaseUrl()).
 */
package com.welmerel.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class RemoteConfigServer implements AutoCloseable {

    public static final String CONFIG_PATH = "/bizcal2/remoteconfig.json";

    /**
     * A config with every section the app reads: ads off, no sale, the default autocomplete
     * limits, the pro-app button for nobody, no school-holiday countries, no watch announcement.
     */
    public static final String DEFAULT_CONFIG = "{"
            + "\"playstore_google_advertising\":{\"enable_ads\":false,\"countries_to_exclude_facebook_ads_from_fyber\":[],"
            + "\"exclude_user_from_facebook_ads_click_rate_in_percent\":0,\"exclude_user_from_facebook_ads_minimum_clicks\":0,"
            + "\"show_fullscreen_banner_every_x_hours\":0},"
            + "\"autocompletion\":{\"countries_with_google_autocomplete_api\":[],\"google_autocomplete_api_percentage\":0,"
            + "\"location_autocomplete_calls_mode\":0,\"max_input_length_for_api_call\":0},"
            + "\"pro_fragment\":{\"show_for_all\":false,\"countries_to_show_pro_app_button\":[]},"
            + "\"school_holidays\":{\"countries_with_school_holidays\":[],\"forced_update_time\":0},"
            + "\"smart_watch\":{\"show_smart_watch_announcement_in_percent\":0},"
            + "\"tools\":{\"enable_flurry_analytics\":false}"
            + "}";

    private final HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();
    private volatile String mConfigJson = DEFAULT_CONFIG;

    /** Starts the server on a free port of 127.0.0.1. */
    public RemoteConfigServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL to give RemoteConfigHost, ending with '/'. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The JSON served from now on (the format of remoteconfig.json, see RemoteConfigData). */
    public void setConfigJson(String json) {
        mConfigJson = json;
    }

    /** How many times the config was asked for. */
    public int getRequestCount() {
        return mRequests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
            } else if (CONFIG_PATH.equals(exchange.getRequestURI().getPath())) {
                mRequests.incrementAndGet();
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, mConfigJson);
            } else {
                send(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
