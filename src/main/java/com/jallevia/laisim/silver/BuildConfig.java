package com.jallevia.laisim.silver;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
