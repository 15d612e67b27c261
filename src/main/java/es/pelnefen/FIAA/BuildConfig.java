package es.pelnefen.FIAA;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
