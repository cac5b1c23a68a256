package com.zalvoza.SleepAnalyzer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
