package com.evroren.voice.calling.speaker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
