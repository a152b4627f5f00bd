package reader.skin.core.theme.color;

/** A page colour of the reader (the swatches of the settings menu), for day or night. */
public class ThemeColor {
    public static final ThemeColor[] DAY_THEMES = {
            new ThemeColor(0xFFFFFFFF), new ThemeColor(0xFFF6EFD9), new ThemeColor(0xFFCCE8CF),
            new ThemeColor(0xFFDCE6F1), new ThemeColor(0xFFF8E5E5), new ThemeColor(0xFFE6E6E6)
    };
    public static final ThemeColor[] NIGHT_THEMES = {
            new ThemeColor(0xFF1E1E1E), new ThemeColor(0xFF0F1A12)
    };

    private final ThemeColorType type;
    private final int color;
    private final int drawable;

    private ThemeColor(int color) {
        this.type = ThemeColorType.color;
        this.color = color;
        this.drawable = 0;
    }

    public ThemeColorType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    /** The drawable resource of a drawable theme. */
    public int getDrawable() {
        return drawable;
    }
}
