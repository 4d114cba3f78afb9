package com.obdetia.feature.recurring;

public final class R {
    private R() {}
}
