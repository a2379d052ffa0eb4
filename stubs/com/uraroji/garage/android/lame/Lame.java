package com.uraroji.garage.android.lame;

/**
 * Stand-in for the LAME MP3 encoder's Android binding (not served by any registry). The native
 * library is not loaded: the encoding is handed on to the served Java port of LAME (jump3r), so
 * there is nothing that can fail to link.
 */
public class Lame {
    /** Where the binding loads its native library; the Java port needs none. */
    public static void load() {
    }
}
