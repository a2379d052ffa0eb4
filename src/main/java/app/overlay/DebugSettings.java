package app.overlay;

/**
 * The ads debug switch (test devices for ad requests). Nothing in the app turns it on.
 */
public final class DebugSettings {
    public static final DebugSettings INSTANCE = new DebugSettings();

    public boolean isEnabled() {
        return false;
    }
}
