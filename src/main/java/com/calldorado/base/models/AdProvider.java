package com.calldorado.base.models;

/**
 * Ad networks a profile can name. The constant names are the profile's "provider" values.
 */
public enum AdProvider {
    dfp,
    dfp_open_bidding,
    applovin
}
