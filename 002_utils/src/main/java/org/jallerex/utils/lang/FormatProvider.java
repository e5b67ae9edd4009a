/*
 * Lets an object report a set of text formats. Each Format constant names an HTML tag to wrap the
 * text in and may supply an inline CSS style, with a separate style when the text is highlighted.
 */
package org.jallerex.utils.lang;

import java.util.EnumSet;

public interface FormatProvider {

    EnumSet<Format> getFormat();

    /**
     * Every constant overrides getTag. The color constants and DEFAULT also override getStyle,
     * while the rest fall back to the base getStyle, which returns null.
     */
    public static enum Format {
        ITALIC {
            public String getTag() {
                return "i";
            }
        },
        BOLD {
            public String getTag() {
                return "b";
            }
        },
        UNDERLINE {
            public String getTag() {
                return "u";
            }
        },
        STRIKETHROUGH {
            public String getTag() {
                return "strike";
            }
        },
        /**
         * The color constants all use a span tag, so their effect comes only from the style
         * string.
         */
        RED {
            public String getTag() {
                return "span";
            }
            public String getStyle(boolean highlight) {
                return highlight?"color: rgb(255,0,0)":"color: red";
            }
        },
        GREEN {
            public String getTag() {
                return "span";
            }
            public String getStyle(boolean highlight) {
                return highlight?"color: rgb(0,64,0)":"color: rgb(0,128,0)";
            }
        },
        BLUE {
            public String getTag() {
                return "span";
            }
            public String getStyle(boolean highlight) {
                return highlight?"color: rgb(0,0,255)":"color: blue";
            }
        },
        /**
         * DEFAULT pairs an italic tag with a style, unlike the other tag-only constants such as
         * ITALIC.
         */
        DEFAULT {
            public String getTag() {
                return "i";
            }
            public String getStyle(boolean highlight) {
                return highlight?"color: rgb(255,255,200)":"color: blue";
            }
        },
        /**
         * RIGHT returns a null tag, so code that renders formats must handle a constant with
         * neither tag nor style.
         */
        RIGHT{
            public String getTag() {
                return null;
            }
        };

        public abstract String getTag();
        public String getStyle(boolean highlight) {
            return null;
        }
    }
}
