package com.obdetia.feature.quicktransaction;

public final class R {
    public static final class drawable {
        public static int ic_arrow_back = 2131099679;
        public static int ic_backspace = 2131099680;

        private drawable() {}
    }

    public static final class xml {
        public static int quick_transaction_widget_info = 2131755008;

        private xml() {}
    }

    public static final class string {
        public static int quick_transaction_widget_description =
                2131558496;

        private string() {}
    }

    private R() {}
}
