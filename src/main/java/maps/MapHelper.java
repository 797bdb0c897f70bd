package maps;

import java.util.LinkedHashMap;
import java.util.Map;

import palette.NamedColor;

public final class MapHelper {
    private MapHelper() {
    }

    /**
     * Maps each name to its channels, in the order of the array; a repeated name keeps its last
     * channels.
     */
    public static Map<String, Integer[]> toMap(NamedColor[] colors) {
        Map<String, Integer[]> map = new LinkedHashMap<>(mapCapacity(colors.length));
        for (NamedColor color : colors) {
            map.put(color.getName(), color.getChannels());
        }
        return map;
    }

    /**
     * The initial capacity at which a hash map with the default load factor of 0.75 holds
     * {@code expectedSize} entries without growing.
     */
    public static int mapCapacity(int expectedSize) {
        return (int) Math.ceil(expectedSize / 0.75);
    }
}
