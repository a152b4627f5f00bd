/*
 * Holds the reading page's current text and background colours in one shared instance that callers
 * read and overwrite directly; nothing here is saved.
 */
package lib.reader.core.style.color;

/**
 * The reading page's text (foreground) and background colours in use; 0 = the theme's own.
 */
public class ColorConfig {
    private static final ColorConfig instance = new ColorConfig();

    /**
     * Both colours stay 0 until a setter runs.
     */
    private int foregroundColor;
    private int backgroundColor;

    public static ColorConfig getInstance() {
        return instance;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
