package palette;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class ColorFactory {
    private ColorFactory() {
    }

    /** A color name with its channels as given, in the order red, green, blue, alpha. */
    public static Pair<String, Integer[]> create(String name, Integer[] channels) {
        return TuplesKt.to(name, channels);
    }
}
