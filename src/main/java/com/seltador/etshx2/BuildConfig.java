package com.seltador.etshx2;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
