package androidx.customview;

public final class R {
    public static final class attr {
    }

    public static final class styleable {
        public static int[] a =
                {16843173, 16843551, 16844359, 2130903083, 2130903210};

        public static int[] b = {
                2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189};

        public static int[] c = {16844082, 16844083, 16844095,
                16844143, 16844144, 2130903180, 2130903190, 2130903191, 2130903192, 2130903345};

        public static int[] d = {
                16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};

        public static int[] e = {16843173, 16844052};
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class dimen {
    }

    public static final class color {
    }

    public static final class id_2 {
    }

    public static final class drawable {
    }

    public static final class layout {
    }

    public static final class integer {
    }
}
