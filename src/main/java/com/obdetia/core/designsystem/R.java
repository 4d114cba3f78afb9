package com.obdetia.core.designsystem;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_logo = 2131099687;
    }
}
