package com.talrobex.privacy;

/**
 * All fields are compile-time constants, so javac copies their values into every class that reads
 * them. A change only reaches classes recompiled against this file.
 */
public final class AppConfig {
    /** Whether or not the package ships with the debug tag turned on. */
    public static final boolean DEBUG = false;
    /**
     * Application identifier.
     */
    public static final String APPLICATION_ID = "com.talrobex.privacy";
    /**
     * Compile-time application build type.
     */
    public static final String BUILD_TYPE = "release";
    /** Compile-time application app code. */
    public static final String APP_CODE = "privacyspace";
    /**
     * Compile-time application version code.
     */
    public static final int VERSION_CODE = 24;
    /**
     * Compile-time application version name.
     */
    public static final String VERSION_NAME = "2.1.3";

    /**
     * 公钥.
     */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArwWukFexG7RlW5f9N1Sqg51s48ZY1+lanO5Gx1Rp0cJnk0B/2ws1ez5+2N75iyI824KID3xI1hjc0JnvivjaeSYsMAN11ct7XTIbQeGQaUbFqPfktqCnD7+lhndzAg/TBuF0hZ0YXtrVjacrCkuaPFbjsxf7cc9MtC0LO9nnjODMpmtKPRf2Z97FevSWSdscyWE9044HNxl2ggmYDhmsavdPykmbIFH5a1eaSNikSZoPRwYtN0hnNucJOFUlXOWIUxrA2yYWrmJg3dJrzP0/7wfRb1IG01FQFn0BmrYbGBYVUyLPzQnldFAVsLjzJ7WNoHLUSzQzsGE9lRGk1RSSRQIDAQAB";

    /** Whether enable test */
    public static final boolean ENABLE_TEST = false;
}
