package com.obdetia.feature.settings;

public final class R {
    private R() {}
}
