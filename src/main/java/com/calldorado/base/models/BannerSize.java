package com.calldorado.base.models;

/**
 * Banner sizes an ad request can ask for. Profiles carry the constant's name as their bannerSize.
 */
public enum BannerSize {
    MEDIUM_RECTANGLE,
    STANDARD_BANNER,
    LARGE_BANNER
}
