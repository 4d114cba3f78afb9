package com.obdetia.core.model;

public final class R {
    private R() {}
}
