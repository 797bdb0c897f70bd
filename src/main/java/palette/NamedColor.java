package palette;

/**
 * A color name with its channels as given, in the order red, green, blue, alpha.
 */
public final class NamedColor {
    private final String name;
    private final Integer[] channels;

    NamedColor(String name, Integer[] channels) {
        this.name = name;
        this.channels = channels;
    }

    public String getName() {
        return name;
    }

    public Integer[] getChannels() {
        return channels;
    }
}
