package androidx.core;

public final class R {
    public static final class attr {
        public static int a = 2130903083;
        public static int b = 2130903210;
        public static int c = 2130903238;
    }

    public static final class string {
        public static int a = 2131623970;
        public static int b = 2131623971;
        public static int c = 2131623972;
        public static int d = 2131623973;
        public static int e = 2131623974;
        public static int f = 2131623975;
        public static int g = 2131623976;
    }

    public static final class style {
    }

    public static final class dimen {
        public static int a = 2131099736;
        public static int b = 2131099737;
    }

    public static final class color {
        public static int a = 2131034157;
        public static int b = 2131034158;
    }

    public static final class id_2 {
        public static int a = 2131230726;
        public static int b = 2131230727;
        public static int c = 2131230728;
        public static int d = 2131230729;
        public static int e = 2131230730;
        public static int f = 2131230731;
        public static int g = 2131230732;
        public static int h = 2131230733;
        public static int i = 2131230734;
        public static int j = 2131230735;
        public static int k = 2131230736;
        public static int l = 2131230737;
        public static int m = 2131230738;
        public static int n = 2131230739;
        public static int o = 2131230740;
        public static int p = 2131230741;
        public static int q = 2131230742;
        public static int r = 2131230743;
        public static int s = 2131230744;
        public static int t = 2131230745;
        public static int u = 2131230746;
        public static int v = 2131230747;
        public static int w = 2131230748;
        public static int x = 2131230749;
        public static int y = 2131230750;
        public static int z = 2131230751;
        public static int A = 2131230752;
        public static int B = 2131230753;
        public static int C = 2131230754;
        public static int D = 2131230755;
        public static int E = 2131230756;
        public static int F = 2131230757;
        public static int G = 2131230758;
        public static int H = 2131230907;
        public static int I = 2131230908;
        public static int J = 2131230909;
        public static int K = 2131230910;
        public static int L = 2131230911;
        public static int M = 2131230912;
        public static int N = 2131230913;
        public static int O = 2131230914;
        public static int P = 2131230915;
        public static int Q = 2131230916;
        public static int R = 2131230917;
        public static int S = 2131230919;
        public static int T = 2131230920;
        public static int U = 2131230921;
    }

    public static final class drawable {
        public static int a = 2131165298;
        public static int b = 2131165300;
        public static int c = 2131165302;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class styleable {
        public static int A = 9;
        public static int C;
        public static int D = 1;
        public static int E = 2;
        public static int G;
        public static int H = 1;
        public static int I = 2;
        public static int J = 3;
        public static int K = 4;
        public static int L = 5;
        public static int M = 6;
        public static int N = 7;
        public static int O = 8;
        public static int P = 9;
        public static int Q = 10;
        public static int R = 11;
        public static int T;
        public static int U = 1;
        public static int c;
        public static int d = 1;
        public static int e = 2;
        public static int f = 3;
        public static int g = 4;
        public static int i;
        public static int j = 1;
        public static int k = 2;
        public static int l = 3;
        public static int m = 4;
        public static int n = 5;
        public static int o = 6;
        public static int p = 7;
        public static int r;
        public static int s = 1;
        public static int t = 2;
        public static int u = 3;
        public static int v = 4;
        public static int w = 5;
        public static int x = 6;
        public static int y = 7;
        public static int z = 8;

        public static int[] a = {2130903258, 2130903272};

        public static int[] b = {16843173, 16843551, 16844359, 2130903083, 2130903210};

        public static int[] h = {
                2130903182, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189};

        public static int[] q = {
                16844082, 16844083, 16844095,
                16844143, 16844144, 2130903180, 2130903190, 2130903191, 2130903192, 2130903345};

        public static int[] B = {2130903188, 2130903189, 2130903191};
        public static int[] F = {
                16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};

        public static int[] S = {16843173, 16844052};
    }
}
