package com.obdetia.core.database;

public final class R {
    private R() {}
}
