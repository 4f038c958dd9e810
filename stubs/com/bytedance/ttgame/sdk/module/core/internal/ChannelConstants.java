package com.bytedance.ttgame.sdk.module.core.internal;

/** Stand-in: the host SDK's constants; the game server is -Dgsdk.server.url or set by a test. */
public class ChannelConstants {

    public static String GSDK_SERVER_URL = System.getProperty("gsdk.server.url", "http://localhost:8080");
}
