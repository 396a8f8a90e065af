package com.pribetro.anchor;

/** Build-time app metadata and environment defaults shared by the main app components. */
public final class BuildConfig {
    /** Site origin used as the default server. */
    public static final String SITE_URL = "https://www.live-site.example";
    /** Unique Android application id used for package management. */
    public static final String APPLICATION_ID = "com.pribetro.anchor";
    /** Gradle build variant, either debug or release. */
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    /** Human-facing version name. */
    public static final String VERSION_NAME = "1.0.9";
    /** Integer version code required by package installers for upgrades. */
    public static final int VERSION_CODE = 10;
}
