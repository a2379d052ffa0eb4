package app.overlay;

import base.AdLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The click overlay of a loader's ad: a click on it is reported through onClick.
 */
public final class AdClickOverlay {
    private final AdLoader adLoader;
    private final Function0<Unit> onClick;

    public AdClickOverlay(AdLoader adLoader, Function0<Unit> onClick) {
        this.adLoader = adLoader;
        this.onClick = onClick;
    }
}
