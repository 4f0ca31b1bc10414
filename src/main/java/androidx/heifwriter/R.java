package androidx.heifwriter;

public final class R {
}
