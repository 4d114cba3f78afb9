package com.obdetia.feature.transactions;

public final class R {
    private R() {}
}
