package androidx.browser;

public final class R {
    public static final class string {
        public static int a = 2131623995;
    }

    public static final class dimen {
        public static int a = 2131099729;
        public static int b = 2131099730;
    }

    public static final class color {
    }

    public static final class id_2 {
        public static int a = 2131230799;
        public static int b = 2131230800;
    }

    public static final class layout {
        public static int a = 2131427358;
    }

    public static final class xml {
    }
}
