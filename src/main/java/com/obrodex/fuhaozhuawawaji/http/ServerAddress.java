package com.obrodex.fuhaozhuawawaji.http;

/**
 * The one setting that points the fixed addresses the code names (API, chat and identity bases,
 * images, video, the game socket) at another server: the system property {@code fuhao.server}
 * as {@code host:port}. HTTP and video go to that port, the game socket to the port after it.
 * Unset, every address stays as the code gives it.
 */
public final class ServerAddress {

    public static final String PROPERTY = "fuhao.server";

    private ServerAddress() {
    }

    private static String setting() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : value;
    }

    /** The URL with its fixed host (and port) replaced by the setting's host and port. */
    public static String url(String url) {
        String server = setting();
        return server == null ? url : url.replaceFirst("203\\.0\\.113\\.\\d+(:\\d+)?", server);
    }

    /** The game socket's host. */
    public static String gameHost(String host) {
        String server = setting();
        return server == null ? host : server.substring(0, server.lastIndexOf(':'));
    }

    /** The game socket's port: the port after the setting's. */
    public static int gamePort(int port) {
        String server = setting();
        return server == null ? port : Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)) + 1;
    }
}
