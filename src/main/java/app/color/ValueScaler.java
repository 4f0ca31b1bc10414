package app.color;

// Maps values within a min..max range onto percent scales.
public final class ValueScaler {

    public static int percentOf(int value, int min, int max) {
        return Math.round(100.0f * (value - min) / (max - min));
    }

    /**
     * min maps to 1 and max to 100. For example, 50 in 0..100 gives round(50.5) = 51.
     */
    public static int scaleToRange(int value, int min, int max) {
        return Math.round(1.0f + 99.0f * (value - min) / (max - min));
    }

}
