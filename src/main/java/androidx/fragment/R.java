package androidx.fragment;

public final class R {
    public static final class anim {
    }

    public static final class id_2 {
        public static int a = 2131230825;
        public static int b = 2131230898;
        public static int c = 2131230942;
    }

    public static final class animator {
        public static int a = 2130837504;
        public static int b = 2130837505;
        public static int c = 2130837506;
        public static int d = 2130837507;
        public static int e = 2130837508;
        public static int f = 2130837509;
    }

    public static final class styleable {
        public static int b;

        public static int c = 1;
        public static int d = 2;

        public static int f;
        public static int g = 1;
        public static int[] a = {16842755, 16842960, 16842961};
        public static int[] e = {16842755, 16842961};
    }
}
