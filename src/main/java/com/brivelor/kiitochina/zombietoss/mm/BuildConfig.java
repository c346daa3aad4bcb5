package com.brivelor.kiitochina.zombietoss.mm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
