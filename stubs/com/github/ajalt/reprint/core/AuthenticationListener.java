package com.github.ajalt.reprint.core;

/** Part of the Reprint stand-in (see Reprint): the result callback of an authentication. */
public interface AuthenticationListener {
    void onSuccess(int moduleTag);

    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage,
                   int moduleTag, int errorCode);
}
