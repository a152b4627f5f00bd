package reader.skin.core.theme.color;

/** How a page theme paints the page: a plain colour or a drawable. */
public enum ThemeColorType {
    color, drawable
}
