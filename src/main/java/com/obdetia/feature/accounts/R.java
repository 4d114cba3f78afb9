package com.obdetia.feature.accounts;

public final class R {
    private R() {}
}
