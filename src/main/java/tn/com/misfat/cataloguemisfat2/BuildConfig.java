package tn.com.misfat.cataloguemisfat2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
