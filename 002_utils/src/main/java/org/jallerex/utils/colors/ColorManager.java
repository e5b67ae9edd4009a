/*
 * Keeps a table of named colors read from an XML resource, and offers static helpers to parse,
 * format, mix, compare and adjust java.awt colors. The table is built lazily by getInstance and
 * held only through a soft reference, so the garbage collector may drop it and a later call parses
 * the resource again. Name lookups, name-based formatting and the standard/non-standard split all
 * go through that table. colorFromString accepts comma-separated components, hex strings, names, a
 * name plus alpha, or "*" wildcard masks. It returns Object because the result is either a Color
 * or a ColorMask.
 */
package org.jallerex.utils.colors;

import java.awt.Color;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.jallerex.utils.bitmap.ColorVector;
import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.xml.sax.Attributes;

public class ColorManager {

    /**
     * Cleared by the garbage collector under memory pressure; getInstance then reloads the table
     * from the XML resource.
     */
    private static SoftReference<ColorManager> instanceRef;

    /**
     * Returns the cached table if the soft reference still holds it; otherwise it parses the
     * resource again and caches the new instance.
     */
    public static ColorManager getInstance() {
        ColorManager instance = null;
        if (instanceRef != null) {
            instance = instanceRef.get();
        }
        if (instance == null) {
            instance = load();
            instanceRef = new SoftReference<ColorManager>(instance);
        }
        return instance;
    }

    /**
     * Holds both each entry's name and its optional altName. A later entry with the same name
     * replaces the earlier color. Hashtable rejects null keys, so a color element without a name
     * attribute fails the load with a NullPointerException.
     */
    private Hashtable<String, Color> nameToColor = new Hashtable<String, Color>();
    /**
     * The reverse map keeps XML order. If two entries share a color value, the later name wins for
     * getNameOfColor, but the color keeps the position of its first entry.
     */
    private LinkedHashMap<Color, String> colorToName = new LinkedHashMap<Color, String>();
    /**
     * Colors marked priority="high" in the XML. They form the "standard" set; all other table
     * colors are "non-standard".
     */
    private LinkedHashSet<Color> priorityColors = new LinkedHashSet<Color>();

    /**
     * The handler is an inner instance, so the parse fills the maps of this fresh instance
     * directly.
     */
    private static ColorManager load() {
        ColorManager instance = new ColorManager();
        RecursiveDescentSaxHandler.parse(ResourceManager.getInputStream("colorTableLong.xml",
                ColorManager.class), instance.new XmlHandler());
        return instance;
    }

    /**
     * Accepts a colorTable element whose children are only color elements. Any other tag stops the
     * parse with what unexpectedTag produces.
     */
    private class XmlHandler extends ElementHandlerAdapter {

        @Override
        public IElementHandler startChildElement(String tagName, final Attributes attributes) {
            if ("colorTable".equals(tagName)) {
                return new ElementHandlerAdapter() {
                    @Override
                    public IElementHandler startChildElement(String tagName, Attributes attributes) {
                        if ("color".equals(tagName)) {
                            String name = attributes.getValue("name");
                            String altName = attributes.getValue("altName");
                            // The value attribute is read as hex, such as "#ff8000". The cast
                            // always holds because colorFromHexString only builds Color objects.
                            Color color = (Color) colorFromHexString(attributes.getValue("value"));
                            nameToColor.put(name, color);
                            if (altName != null) {
                                nameToColor.put(altName, color);
                            }
                            colorToName.put(color, name);
                            if ("high".equals(attributes.getValue("priority"))) {
                                priorityColors.add(color);
                            }
                            return NOP;
                        }
                        throw unexpectedTag(tagName);
                    }
                };
            }
            throw unexpectedTag(tagName);
        }
    }
    /**
     * A partial color in which a component of -1 means "take it from the base color". For example,
     * mask 255,*,0 combined with base (10,20,30,40) gives (255,20,0,40).
     */
    public static class ColorMask {
        private int red;
        private int green;
        private int blue;
        private int alpha;
        public ColorMask(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }
        public ColorMask(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = -1;
        }
        /**
         * Needs three or four tokens, else it throws IllegalArgumentException. "*" or null becomes
         * -1, and any other token must parse as a decimal int.
         */
        public ColorMask(String[] tokens) {
            if (tokens.length == 3 || tokens.length == 4) {
                red = parseToken(tokens[0]);
                green = parseToken(tokens[1]);
                blue = parseToken(tokens[2]);
                alpha = tokens.length == 4 ? parseToken(tokens[3]) : -1;
            }
            else {
                throw new IllegalArgumentException();
            }
        }
        @Override
        public String toString() {
            // Always prints four fields. A mask built from three tokens therefore prints as
            // "r,g,b,*".
            return toString(red) + "," + toString(green) + "," + toString(blue) + "," + toString(alpha);
        }
        private String toString(int comp) {
            return comp == -1 ? "*" : String.valueOf(comp);
        }
        private int parseToken(String token) {
            return token == null || token.equals("*") ? -1 : Integer.parseInt(token);
        }
        /**
         * A fixed component outside 0..255 makes the Color constructor throw
         * IllegalArgumentException.
         */
        public Color combine(Color base) {
            return new Color(red == -1 ? base.getRed() : red,
                    green == -1 ? base.getGreen() : green,
                    blue == -1 ? base.getBlue() : blue,
                    alpha == -1 ? base.getAlpha() : alpha);
        }
    }
    /**
     * Each RGB component becomes round(256*mu + c*b*(1-mu)), clamped to 0..255, and alpha is kept.
     * For example, c=100, b=1, mu=0.5 gives 128+50=178. With mu=0 and b=1 the color is unchanged;
     * mu=1 gives 256, which clamps to white.
     */
    public static Color modifyColor(Color color, double b, double mu) {
        return new Color(
                modifyComponent(color.getRed(), b, mu),
                modifyComponent(color.getGreen(), b, mu),
                modifyComponent(color.getBlue(), b, mu),
                color.getAlpha());
    }
    private static int modifyComponent(int component, double b, double mu) {
        return (int) Math.max(Math.min(255, Math.round(256 * mu + component * b * (1 - mu))), 0);
    }
    /**
     * Hues lie on a circle from 0 to 1. When they are 0.5 or more apart, the smaller hue is
     * shifted up by 1 so the average goes the short way round, then the result wraps back. For
     * example, 0.9 and 0.2 at equal weights give 0.45+0.6=1.05, which becomes 0.05.
     */
    private static float combineHue(float h1, float h2, float weight1, float weight2) {
        if (Math.abs(h1 - h2) < 0.5) {
            return weight1 * h1 + weight2 * h2;
        }
        else {
            float h = weight1 * (h1 < h2 ? h1 + 1 : h1) + weight2 * (h2 < h1 ? h2 + 1 : h2);
            return h > 1 ? h - 1 : h;
        }
    }
    public static Color mixColors(Color c1, Color c2) {
        return mixColors(c1, c2, 0.5f);
    }
    /**
     * Mixes in HSB space. A color with saturation 0 has a meaningless hue, so the other color's
     * hue is used as is. Saturation and brightness are weighted linearly. The result is always
     * opaque, because HSBtoRGB output goes through the alpha-ignoring Color constructor.
     */
    public static Color mixColors(Color c1, Color c2, float weight1) {
        float weight2 = 1 - weight1;
        float[] comp1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
        float[] comp2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);
        float hue;
        if (comp1[1] == 0) {
            hue = comp2[0];
        }
        else if (comp2[1] == 0) {
            hue = comp1[0];
        }
        else {
            hue = combineHue(comp1[0], comp2[0], weight1, weight2);
        }
        return new Color(Color.HSBtoRGB(hue, weight1 * comp1[1] + weight2 * comp2[1],
                weight1 * comp1[2] + weight2 * comp2[2]));
    }
    /**
     * Mixes in RGB space by passing weight1 to ColorVector.combine, instead of going through HSB
     * hues.
     */
    public static Color mixColorsRgb(Color c1, Color c2, float weight1) {
        return new ColorVector(c1).combine(new ColorVector(c2), weight1).getAsColor();
    }
    /**
     * Circular hue distance, never above 0.5; for example, hues 0.9 and 0.1 are 0.2 apart.
     */
    private static double hueDistance(float h1, float h2) {
        return Math.abs(h1 - h2) > 0.5 ? Math.min(h1, h2) + 1 - Math.max(h1, h2) :
                Math.abs(h1 - h2);
    }
    /**
     * Euclidean distance over hue, saturation and brightness, using the circular hue distance.
     * Alpha is ignored. The largest possible value is sqrt(0.25+1+1)=1.5.
     */
    public static double distance(Color c1, Color c2) {
        float[] comp1 = Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), null);
        float[] comp2 = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), null);
        return Math.sqrt(MathUtils.sqr(hueDistance(comp1[0], comp2[0])) +
                MathUtils.sqr(comp1[1] - comp2[1]) + MathUtils.sqr(comp1[2] - comp2[2]));
    }
    /**
     * Transparency 0 gives alpha 255 and 1 gives alpha 0; for example, 0.25 gives
     * round(191.25)=191.
     */
    public static Color transparent(Color color, double transparency) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(),
                MathUtils.round((1 - transparency) * 255));
    }
    /**
     * A table name is passed through MyLocalizable for the locale. Unnamed colors fall back to
     * numeric "r,g,b[,a]" form.
     */
    public static String toString(Color color, Locale locale) {
        String name = getNameOfColor(color);
        if (name != null) {
            return MyLocalizable.s(ColorManager.class, locale, name);
        }
        else {
            return toString(color, false);
        }
    }
    /**
     * Numeric output adds ",a" only when alpha is not 255. Both this form and a table name parse
     * back through colorFromString.
     */
    public static String toString(Color color, boolean allowKeyword) {
        String name = allowKeyword ? getNameOfColor(color) : null;
        if (name != null) {
            return name;
        }
        else {
            StringBuffer buf = new StringBuffer();
            buf.append(color.getRed()).append(',').
                    append(color.getGreen()).append(',').
                    append(color.getBlue());
            if (color.getAlpha() != 255) {
                buf.append(',').append(color.getAlpha());
            }
            return buf.toString();
        }
    }
    public static String toString(Color color) {
        return toString(color, true);
    }
    private static ColorMask colorMaskFromString(String[] tokens) {
        return new ColorMask(tokens);
    }
    /**
     * Any Throwable, including a bad number, bad hex or a null value, yields def. An unknown name
     * is not an error, though: it yields null, not def.
     */
    public static Object colorFromString(String value, Object def) {
        try { return colorFromString(value); } catch ( Throwable e) { return def; }
    }
    /**
     * Splits on commas and trims the spaces around them. A "*" anywhere makes a mask, so "red,*"
     * reaches ColorMask with two tokens and throws. A single token starting with '#' or a digit is
     * read as hex, so "255" is short hex and gives 34,85,85. An empty value throws
     * StringIndexOutOfBoundsException at charAt(0).
     */
    public static Object colorFromString(String value) {
        String[] tokens = value.split("\\s*,\\s*");
        if (Arrays.asList(tokens).contains("*")) {
            return colorMaskFromString(tokens);
        }
        else if (tokens.length == 3) {
            return new Color(Integer.parseInt(tokens[0]),
                Integer.parseInt(tokens[1]),
                Integer.parseInt(tokens[2]));
        }
        else if (tokens.length == 4) {
            return new Color(Integer.parseInt(tokens[0]),
                Integer.parseInt(tokens[1]),
                Integer.parseInt(tokens[2]),
                Integer.parseInt(tokens[3]));
        }
        else if (tokens.length == 1) {
            if (value.charAt(0) == '#' || Character.isDigit(value.charAt(0))) {
                return colorFromHexString(value);
            }
            return getColorOfName(value);
        }
        else if (tokens.length == 2) {
            Color color = getColorOfName(tokens[0]);
            if (color == null) {
                return null;
            }
            return new Color(color.getRed(), color.getGreen(), color.getBlue(),
                Integer.parseInt(tokens[1]));
        }
        // Reached only with five or more tokens.
        return null;
    }
    /**
     * The leading "#" is optional. Only 3, 6 or 8 hex digits are accepted, and any other length
     * throws IllegalArgumentException.
     */
    private static Object colorFromHexString(String value) {
        value = StringUtils.removeHead(value, "#");
        if (value.length() != 3 && value.length() != 6 && value.length() != 8) {
            throw new IllegalArgumentException(value);
        }
        if (value.length() == 3) {
            // Each digit stands for a doubled pair, so "#fff" is 255,255,255.
            return new Color(HexEncoder.iFromHex(value.substring(0, 1)) * 17,
                    HexEncoder.iFromHex(value.substring(1, 2)) * 17,
                    HexEncoder.iFromHex(value.substring(2, 3)) * 17);
        }
        else {
            // Six digits give an opaque color. Eight digits read as RRGGBBAA, with the last pair
            // as alpha.
            return new Color(HexEncoder.iFromHex(value.substring(0, 2)),
                    HexEncoder.iFromHex(value.substring(2, 4)),
                    HexEncoder.iFromHex(value.substring(4, 6)),
                    value.length() == 8 ? HexEncoder.iFromHex(value.substring(6, 8)) : 255);
        }
    }
    /**
     * Table colors marked high priority, in XML order; the filter looks up the current instance
     * for each color.
     */
    public static Iterable<Color> getStandardColors() {
        return CollectionUtils.filter(getInstance().colorToName.keySet(),
                new CollectionUtils.Filter<Color>() {
            @Override
            public boolean matches(Color value) {
                return ColorManager.getInstance().priorityColors.contains(value);
            }
        });
    }
    /**
     * Every table color not marked high priority, in XML order.
     */
    public static Iterable<Color> getNonStandardColors() {
        return CollectionUtils.<Color>filter(getInstance().colorToName.keySet(),
                new CollectionUtils.Filter<Color>() {
            @Override
            public boolean matches(Color value) {
                return !ColorManager.getInstance().priorityColors.contains(value);
            }
        });
    }
    /**
     * A view of the reverse map's keys, with one entry per distinct color value in XML order.
     */
    public static Collection<Color> getAllColors() {
        return getInstance().colorToName.keySet();
    }
    /**
     * Exact, case-sensitive lookup over names and altNames. A null name throws
     * NullPointerException, as Hashtable does.
     */
    public static Color getColorOfName(String name) {
        return getInstance().nameToColor.get(name);
    }
    public static String getNameOfColor(Color color) {
        return getInstance().colorToName.get(color);
    }
    /**
     * Multiplies each RGB component and keeps alpha; for example, scale 0.5 turns red 200 into
     * 100.
     */
    public static Color scaleColor(Color color, double scale) {
        return new Color(
                MathUtils.round(color.getRed() * scale),
                MathUtils.round(color.getGreen() * scale),
                MathUtils.round(color.getBlue() * scale),
                color.getAlpha());
    }
    /**
     * Prints each standard color as name=r,g,b[,a], without keyword lookup.
     */
    public static void main(String[] args) {
        for (Color color : getStandardColors()) {
            System.out.println(getNameOfColor(color) + "=" + toString(color, false));
        }
    }
    /**
     * CSS alpha is a fraction from 0 to 1, so alpha 128 prints as 0.5019608. Opaque colors use
     * rgb(r,g,b).
     */
    public static String getNameOfColorCss(Color color) {
        if (color.getAlpha() != 255) {
            return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                    + (color.getAlpha() / 255f) + ")";
        }
        return "rgb(" + toString(color, false) + ")";
    }
    /**
     * The mean of R, G and B scaled to 0..1, since 765 is 3*255; alpha is ignored.
     */
    public static float getBrightness(Color color) {
        return (color.getRed() + color.getGreen() + color.getBlue()) / 765.f;
    }
}
