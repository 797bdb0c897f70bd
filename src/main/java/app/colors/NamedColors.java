/*
 * Builds a fixed table of color names, each mapped to four channel values, once when the class is
 * first initialized, and hands it out through a single static getter. The static block first
 * collects the integer channels per name from pairs made by palette.ColorFactory.create, gathered
 * with kotlin's mapOf. It then walks that map and divides every channel by 255 to fill a
 * LinkedHashMap of float lists. Only at the end is that map stored in the static final field,
 * which getColors returns to every caller, so all readers see the one map built here.
 */
package app.colors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Declared abstract yet holding only static members, so code cannot create an instance with new
 * NamedColors(), and everything is reached through the class itself. The implicit constructor
 * still exists, so a subclass is possible, but it gains nothing beyond the static getter.
 */
abstract public class NamedColors {
    /**
     * Maps each color name to a list of four floats in 0..1, kept in the order the channels appear
     * in the source arrays. Being static final, Java requires it to be assigned exactly once,
     * which the static block does as its last step. It is never null once the class has finished
     * initializing, and nothing else in the class writes it.
     */
    private static final Map<String, Collection<Float>> colors;

    /**
     * The first call to this method triggers class initialization, so the static block has run to
     * completion before any value is returned. If anything in that block throws, initialization
     * fails with an ExceptionInInitializerError, and later uses of the class fail with
     * NoClassDefFoundError instead of returning a map. Lookups on the returned map match keys
     * exactly, so a name must use the lowercase, unspaced spelling written in the table, such as
     * "darkslategray"; any other spelling finds no entry.
     */
    public static Map<String, Collection<Float>> getColors() {
        // Returns the stored map itself rather than a copy, so every caller shares one
        // LinkedHashMap and the ArrayLists inside it. A change made through one caller's reference
        // is therefore visible to all other callers for the rest of the program's run.
        return colors;
    }

    static {
        // Each entry gives four integer channels in 0..255. The fourth is 255 for every name
        // except "transparent", which is all zeros. Some names share identical values, such as
        // "aqua" and "cyan", and each "gray" name with its "grey" twin. They stay separate keys,
        // so none overwrites another. The order of channelsByName, and so the order of the final
        // map, is whatever order MapsKt.mapOf gives.
        Map<String, Integer[]> channelsByName = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                palette.ColorFactory.create("aliceblue", new Integer[]{240, 248, 255, 255}),
                palette.ColorFactory.create("antiquewhite", new Integer[]{250, 235, 215, 255}),
                palette.ColorFactory.create("aqua", new Integer[]{0, 255, 255, 255}),
                palette.ColorFactory.create("aquamarine", new Integer[]{127, 255, 212, 255}),
                palette.ColorFactory.create("azure", new Integer[]{240, 255, 255, 255}),
                palette.ColorFactory.create("beige", new Integer[]{245, 245, 220, 255}),
                palette.ColorFactory.create("bisque", new Integer[]{255, 228, 196, 255}),
                palette.ColorFactory.create("black", new Integer[]{0, 0, 0, 255}),
                palette.ColorFactory.create("blanchedalmond", new Integer[]{255, 235, 205, 255}),
                palette.ColorFactory.create("blue", new Integer[]{0, 0, 255, 255}),
                palette.ColorFactory.create("blueviolet", new Integer[]{138, 43, 226, 255}),
                palette.ColorFactory.create("brown", new Integer[]{165, 42, 42, 255}),
                palette.ColorFactory.create("burlywood", new Integer[]{222, 184, 135, 255}),
                palette.ColorFactory.create("cadetblue", new Integer[]{95, 158, 160, 255}),
                palette.ColorFactory.create("chartreuse", new Integer[]{127, 255, 0, 255}),
                palette.ColorFactory.create("chocolate", new Integer[]{210, 105, 30, 255}),
                palette.ColorFactory.create("coral", new Integer[]{255, 127, 80, 255}),
                palette.ColorFactory.create("cornflowerblue", new Integer[]{100, 149, 237, 255}),
                palette.ColorFactory.create("cornsilk", new Integer[]{255, 248, 220, 255}),
                palette.ColorFactory.create("crimson", new Integer[]{220, 20, 60, 255}),
                palette.ColorFactory.create("cyan", new Integer[]{0, 255, 255, 255}),
                palette.ColorFactory.create("darkblue", new Integer[]{0, 0, 139, 255}),
                palette.ColorFactory.create("darkcyan", new Integer[]{0, 139, 139, 255}),
                palette.ColorFactory.create("darkgoldenrod", new Integer[]{184, 134, 11, 255}),
                palette.ColorFactory.create("darkgray", new Integer[]{169, 169, 169, 255}),
                palette.ColorFactory.create("darkgreen", new Integer[]{0, 100, 0, 255}),
                palette.ColorFactory.create("darkgrey", new Integer[]{169, 169, 169, 255}),
                palette.ColorFactory.create("darkkhaki", new Integer[]{189, 183, 107, 255}),
                palette.ColorFactory.create("darkmagenta", new Integer[]{139, 0, 139, 255}),
                palette.ColorFactory.create("darkolivegreen", new Integer[]{85, 107, 47, 255}),
                palette.ColorFactory.create("darkorange", new Integer[]{255, 140, 0, 255}),
                palette.ColorFactory.create("darkorchid", new Integer[]{153, 50, 204, 255}),
                palette.ColorFactory.create("darkred", new Integer[]{139, 0, 0, 255}),
                palette.ColorFactory.create("darksalmon", new Integer[]{233, 150, 122, 255}),
                palette.ColorFactory.create("darkseagreen", new Integer[]{143, 188, 143, 255}),
                palette.ColorFactory.create("darkslateblue", new Integer[]{72, 61, 139, 255}),
                palette.ColorFactory.create("darkslategray", new Integer[]{47, 79, 79, 255}),
                palette.ColorFactory.create("darkslategrey", new Integer[]{47, 79, 79, 255}),
                palette.ColorFactory.create("darkturquoise", new Integer[]{0, 206, 209, 255}),
                palette.ColorFactory.create("darkviolet", new Integer[]{148, 0, 211, 255}),
                palette.ColorFactory.create("deeppink", new Integer[]{255, 20, 147, 255}),
                palette.ColorFactory.create("deepskyblue", new Integer[]{0, 191, 255, 255}),
                palette.ColorFactory.create("dimgray", new Integer[]{105, 105, 105, 255}),
                palette.ColorFactory.create("dimgrey", new Integer[]{105, 105, 105, 255}),
                palette.ColorFactory.create("dodgerblue", new Integer[]{30, 144, 255, 255}),
                palette.ColorFactory.create("firebrick", new Integer[]{178, 34, 34, 255}),
                palette.ColorFactory.create("floralwhite", new Integer[]{255, 250, 240, 255}),
                palette.ColorFactory.create("forestgreen", new Integer[]{34, 139, 34, 255}),
                palette.ColorFactory.create("fuchsia", new Integer[]{255, 0, 255, 255}),
                palette.ColorFactory.create("gainsboro", new Integer[]{220, 220, 220, 255}),
                palette.ColorFactory.create("ghostwhite", new Integer[]{248, 248, 255, 255}),
                palette.ColorFactory.create("gold", new Integer[]{255, 215, 0, 255}),
                palette.ColorFactory.create("goldenrod", new Integer[]{218, 165, 32, 255}),
                palette.ColorFactory.create("gray", new Integer[]{128, 128, 128, 255}),
                palette.ColorFactory.create("green", new Integer[]{0, 128, 0, 255}),
                palette.ColorFactory.create("greenyellow", new Integer[]{173, 255, 47, 255}),
                palette.ColorFactory.create("grey", new Integer[]{128, 128, 128, 255}),
                palette.ColorFactory.create("honeydew", new Integer[]{240, 255, 240, 255}),
                palette.ColorFactory.create("hotpink", new Integer[]{255, 105, 180, 255}),
                palette.ColorFactory.create("indianred", new Integer[]{205, 92, 92, 255}),
                palette.ColorFactory.create("indigo", new Integer[]{75, 0, 130, 255}),
                palette.ColorFactory.create("ivory", new Integer[]{255, 255, 240, 255}),
                palette.ColorFactory.create("khaki", new Integer[]{240, 230, 140, 255}),
                palette.ColorFactory.create("lavender", new Integer[]{230, 230, 250, 255}),
                palette.ColorFactory.create("lavenderblush", new Integer[]{255, 240, 245, 255}),
                palette.ColorFactory.create("lawngreen", new Integer[]{124, 252, 0, 255}),
                palette.ColorFactory.create("lemonchiffon", new Integer[]{255, 250, 205, 255}),
                palette.ColorFactory.create("lightblue", new Integer[]{173, 216, 230, 255}),
                palette.ColorFactory.create("lightcoral", new Integer[]{240, 128, 128, 255}),
                palette.ColorFactory.create("lightcyan", new Integer[]{224, 255, 255, 255}),
                palette.ColorFactory.create("lightgoldenrodyellow", new Integer[]{250, 250, 210, 255}),
                palette.ColorFactory.create("lightgray", new Integer[]{211, 211, 211, 255}),
                palette.ColorFactory.create("lightgreen", new Integer[]{144, 238, 144, 255}),
                palette.ColorFactory.create("lightgrey", new Integer[]{211, 211, 211, 255}),
                palette.ColorFactory.create("lightpink", new Integer[]{255, 182, 193, 255}),
                palette.ColorFactory.create("lightsalmon", new Integer[]{255, 160, 122, 255}),
                palette.ColorFactory.create("lightseagreen", new Integer[]{32, 178, 170, 255}),
                palette.ColorFactory.create("lightskyblue", new Integer[]{135, 206, 250, 255}),
                palette.ColorFactory.create("lightslategray", new Integer[]{119, 136, 153, 255}),
                palette.ColorFactory.create("lightslategrey", new Integer[]{119, 136, 153, 255}),
                palette.ColorFactory.create("lightsteelblue", new Integer[]{176, 196, 222, 255}),
                palette.ColorFactory.create("lightyellow", new Integer[]{255, 255, 224, 255}),
                palette.ColorFactory.create("lime", new Integer[]{0, 255, 0, 255}),
                palette.ColorFactory.create("limegreen", new Integer[]{50, 205, 50, 255}),
                palette.ColorFactory.create("linen", new Integer[]{250, 240, 230, 255}),
                palette.ColorFactory.create("magenta", new Integer[]{255, 0, 255, 255}),
                palette.ColorFactory.create("maroon", new Integer[]{128, 0, 0, 255}),
                palette.ColorFactory.create("mediumaquamarine", new Integer[]{102, 205, 170, 255}),
                palette.ColorFactory.create("mediumblue", new Integer[]{0, 0, 205, 255}),
                palette.ColorFactory.create("mediumorchid", new Integer[]{186, 85, 211, 255}),
                palette.ColorFactory.create("mediumpurple", new Integer[]{147, 112, 219, 255}),
                palette.ColorFactory.create("mediumseagreen", new Integer[]{60, 179, 113, 255}),
                palette.ColorFactory.create("mediumslateblue", new Integer[]{123, 104, 238, 255}),
                palette.ColorFactory.create("mediumspringgreen", new Integer[]{0, 250, 154, 255}),
                palette.ColorFactory.create("mediumturquoise", new Integer[]{72, 209, 204, 255}),
                palette.ColorFactory.create("mediumvioletred", new Integer[]{199, 21, 133, 255}),
                palette.ColorFactory.create("midnightblue", new Integer[]{25, 25, 112, 255}),
                palette.ColorFactory.create("mintcream", new Integer[]{245, 255, 250, 255}),
                palette.ColorFactory.create("mistyrose", new Integer[]{255, 228, 225, 255}),
                palette.ColorFactory.create("moccasin", new Integer[]{255, 228, 181, 255}),
                palette.ColorFactory.create("navajowhite", new Integer[]{255, 222, 173, 255}),
                palette.ColorFactory.create("navy", new Integer[]{0, 0, 128, 255}),
                palette.ColorFactory.create("oldlace", new Integer[]{253, 245, 230, 255}),
                palette.ColorFactory.create("olive", new Integer[]{128, 128, 0, 255}),
                palette.ColorFactory.create("olivedrab", new Integer[]{107, 142, 35, 255}),
                palette.ColorFactory.create("orange", new Integer[]{255, 165, 0, 255}),
                palette.ColorFactory.create("orangered", new Integer[]{255, 69, 0, 255}),
                palette.ColorFactory.create("orchid", new Integer[]{218, 112, 214, 255}),
                palette.ColorFactory.create("palegoldenrod", new Integer[]{238, 232, 170, 255}),
                palette.ColorFactory.create("palegreen", new Integer[]{152, 251, 152, 255}),
                palette.ColorFactory.create("paleturquoise", new Integer[]{175, 238, 238, 255}),
                palette.ColorFactory.create("palevioletred", new Integer[]{219, 112, 147, 255}),
                palette.ColorFactory.create("papayawhip", new Integer[]{255, 239, 213, 255}),
                palette.ColorFactory.create("peachpuff", new Integer[]{255, 218, 185, 255}),
                palette.ColorFactory.create("peru", new Integer[]{205, 133, 63, 255}),
                palette.ColorFactory.create("pink", new Integer[]{255, 192, 203, 255}),
                palette.ColorFactory.create("plum", new Integer[]{221, 160, 221, 255}),
                palette.ColorFactory.create("powderblue", new Integer[]{176, 224, 230, 255}),
                palette.ColorFactory.create("purple", new Integer[]{128, 0, 128, 255}),
                palette.ColorFactory.create("rebeccapurple", new Integer[]{102, 51, 153, 255}),
                palette.ColorFactory.create("red", new Integer[]{255, 0, 0, 255}),
                palette.ColorFactory.create("rosybrown", new Integer[]{188, 143, 143, 255}),
                palette.ColorFactory.create("royalblue", new Integer[]{65, 105, 225, 255}),
                palette.ColorFactory.create("saddlebrown", new Integer[]{139, 69, 19, 255}),
                palette.ColorFactory.create("salmon", new Integer[]{250, 128, 114, 255}),
                palette.ColorFactory.create("sandybrown", new Integer[]{244, 164, 96, 255}),
                palette.ColorFactory.create("seagreen", new Integer[]{46, 139, 87, 255}),
                palette.ColorFactory.create("seashell", new Integer[]{255, 245, 238, 255}),
                palette.ColorFactory.create("sienna", new Integer[]{160, 82, 45, 255}),
                palette.ColorFactory.create("silver", new Integer[]{192, 192, 192, 255}),
                palette.ColorFactory.create("skyblue", new Integer[]{135, 206, 235, 255}),
                palette.ColorFactory.create("slateblue", new Integer[]{106, 90, 205, 255}),
                palette.ColorFactory.create("slategray", new Integer[]{112, 128, 144, 255}),
                palette.ColorFactory.create("slategrey", new Integer[]{112, 128, 144, 255}),
                palette.ColorFactory.create("snow", new Integer[]{255, 250, 250, 255}),
                palette.ColorFactory.create("springgreen", new Integer[]{0, 255, 127, 255}),
                palette.ColorFactory.create("steelblue", new Integer[]{70, 130, 180, 255}),
                palette.ColorFactory.create("tan", new Integer[]{210, 180, 140, 255}),
                palette.ColorFactory.create("teal", new Integer[]{0, 128, 128, 255}),
                palette.ColorFactory.create("thistle", new Integer[]{216, 191, 216, 255}),
                palette.ColorFactory.create("tomato", new Integer[]{255, 99, 71, 255}),
                palette.ColorFactory.create("transparent", new Integer[]{0, 0, 0, 0}),
                palette.ColorFactory.create("turquoise", new Integer[]{64, 224, 208, 255}),
                palette.ColorFactory.create("violet", new Integer[]{238, 130, 238, 255}),
                palette.ColorFactory.create("wheat", new Integer[]{245, 222, 179, 255}),
                palette.ColorFactory.create("white", new Integer[]{255, 255, 255, 255}),
                palette.ColorFactory.create("whitesmoke", new Integer[]{245, 245, 245, 255}),
                palette.ColorFactory.create("yellow", new Integer[]{255, 255, 0, 255}),
                palette.ColorFactory.create("yellowgreen", new Integer[]{154, 205, 50, 255}),
        });

        // Scale each 0-255 channel to a float in 0..1, keeping entry order
        Map<String, Collection<Float>> converted = new LinkedHashMap<>(kotlin.collections.MapsKt.mapCapacity(channelsByName.size()));
        // Walks channelsByName in its own iteration order. LinkedHashMap then keeps that order for callers
        // who iterate getColors().
        for (Map.Entry<String, Integer[]> entry : channelsByName.entrySet()) {
            // Holds the integer channels for this name, read here but never changed. Every array
            // in the table has exactly four elements, so each list built from it also ends up with
            // four floats.
            Integer[] value = entry.getValue();
            // Sized to the array length so the four adds fit without the list having to grow. A
            // fresh list is built for each entry, so no two names share one list object even when
            // their values are equal, as with "aqua" and "cyan".
            Collection<Float> collection = new ArrayList<>(value.length);
            // The for-each visits the array from index 0 upward, so the channel order in each list
            // matches the order written in the table, and the fourth value stays in the last
            // position.
            for (Integer component : value) {
                // Dividing by the float 255.0F rather than the int 255 is what keeps the fraction,
                // since integer division would turn 240 into 0 and only 255 into 1. Traced: 255
                // gives 1.0, 0 gives 0.0, and 128 for "gray" gives about 0.50196. So "aliceblue",
                // {240, 248, 255, 255}, becomes roughly [0.9412, 0.9725, 1.0, 1.0]. The float
                // result is boxed to Float before it goes into the collection.
                collection.add(component.intValue() / 255.0F);
            }
            // Keys come straight from channelsByName, so they are unique and no put here replaces an
            // earlier one.
            converted.put(entry.getKey(), collection);
        }
        // Assigned only after the loop has finished, so the field goes straight from unset to a
        // fully filled map. Class initialization completes only after this line, so getColors can
        // never expose a partly converted map, and a failure earlier in the block leaves the field
        // unassigned and the class unusable.
        colors = converted;
    }
}
