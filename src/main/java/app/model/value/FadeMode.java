/*
 * Enumerates whether a fade is applied: NONE or FADE.
 */
package app.model.value;

public enum FadeMode {
    NONE,
    FADE;
}
