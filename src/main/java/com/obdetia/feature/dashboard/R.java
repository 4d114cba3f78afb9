package com.obdetia.feature.dashboard;

public final class R {
    private R() {}
}
