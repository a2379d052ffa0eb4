package com.github.ajalt.reprint.core;

/** Part of the Reprint stand-in (see Reprint): why an authentication failed. */
public enum AuthenticationFailureReason {
    NO_HARDWARE
}
