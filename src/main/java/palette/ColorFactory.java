package palette;

public final class ColorFactory {
    private ColorFactory() {
    }

    public static NamedColor create(String name, Integer[] channels) {
        return new NamedColor(name, channels);
    }
}
