package com.Veldeno.tts;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
