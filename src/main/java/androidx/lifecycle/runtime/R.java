package androidx.lifecycle.runtime;

public final class R {
    public static final class id_2 {
        public static int a = 2131230938;
    }
}
