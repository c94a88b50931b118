/*
 * Static text and markup helpers for a small-screen MIDP client. wrapText splits text into lines
 * that fit a pixel width for a given Font, and uses findBreakIndex when no space gives a break.
 * drawGradientBar paints horizontal lines that shade a colour toward white. The XML helpers search
 * raw strings by index rather than parsing: findElements returns whole element strings, and
 * findElement and getAttribute pass their results through decodeEntities, which turns &amp; and
 * hex character references back into characters. urlEncode form-encodes text, and getPlatformInfo
 * joins device system properties into one string.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Prefix of the hexadecimal character references that decodeHexEntities replaces.
     */
    private static String hexEntityPrefix;

    static {
        hexEntityPrefix = "&#x";
    }

    private TextUtil() {
    }

    /**
     * Returns one String per display line, or null when text or font is null; otherwise the result
     * is never null. Each line is trimmed, and an empty line is stored as " ".
     */
    public static Vector wrapText(String text, Font f, int width) {
        if ((text == null) || (f == null)) {
            return null;
        }
        Vector wrapped = null;
        try {
            int index;
            // Text containing a newline is split at the first one, and both halves are wrapped
            // separately, so a newline always starts a new line. An empty half becomes " " so that
            // a blank line still takes a row: "a\n\nb" gives "a", then "\nb" splits into " " and
            // "b".
            if ((index = text.indexOf('\n')) >= 0) {
                String seg1;
                if ((seg1 = text.substring(0, index)).length() == 0) {
                    seg1 = " ";
                }
                String seg2;
                if ((seg2 = text.substring(index + 1)).length() == 0) {
                    seg2 = " ";
                }
                Vector<String> w1 = wrapText(seg1, f, width);
                Vector<String> w2 = wrapText(seg2, f, width);
                // Appends the second half's lines, in order, after the first half's lines.
                while ((w2 != null) && (w2.size() > 0)) {
                    String s = (String) w2.firstElement();
                    w2.removeElementAt(0);
                    w1.addElement(s);
                }
                return w1;
            }

            wrapped = new Vector<String>();
            int totalLength = 0;
            String rest = text;
            String line = text;

            // totalLength counts the characters consumed so far, including the space at each
            // break, so text.substring(totalLength) is always the part not yet wrapped.
            while (totalLength < text.length()) {
                // Example: if "hello world" is too wide but "hello" fits, lastSpace becomes 5 and
                // rest is cut to "hello ". totalLength becomes 6, the line is "hello", and the
                // next pass starts at "world".
                if (f.stringWidth(rest) > width) {
                    index = rest.indexOf(' ', 0);
                    int lastSpace = -1;

                    // Keeps the last space whose preceding text still fits. If even the first word
                    // is wider than the width, lastSpace stays -1.
                    while ((index != -1) && (f.substringWidth(rest, 0, index) <= width)) {
                        lastSpace = index;
                        index = rest.indexOf(' ', index + 1);
                    }
                    // With no usable space, the line breaks inside the word at the widest prefix
                    // that fits. At least one character is always taken, so the loop always
                    // advances.
                    if (lastSpace == -1) {
                        lastSpace = findBreakIndex(width, rest, f);
                    }
                    // The cut includes the character at lastSpace. When that character is a space,
                    // it counts toward totalLength and trim() removes it from the line.
                    rest = rest.substring(0, lastSpace + 1);
                }

                totalLength += rest.length();
                line = rest.trim();
                if (line.length() == 0) {
                    line = " ";
                }
                wrapped.addElement(line);
                rest = text.substring(totalLength);
            }
        } catch (Exception e) {
        }

        if (wrapped == null) {
            wrapped = new Vector<String>();
        }
        return wrapped;
    }

    /**
     * Returns the index of the last character of the longest prefix that fits the width. If even
     * one character does not fit, it returns 0, so that the caller still keeps that one character.
     */
    private static int findBreakIndex(int width, String text, Font f) {
        int index = 0;
        int len = text.length();

        // index counts the characters dropped from the end. For example, if len is 5 and only a
        // 3-character prefix fits, index stops at 2 and the method returns 2, so the caller keeps
        // substring(0, 3).
        while ((index < len - 1) && (f.substringWidth(text, 0, len - index) > width)) {
            index++;
        }
        return len - index - 1;
    }

    /**
     * Draws height + 1 lines downward from (x, y). Each channel starts at its value in c and rises
     * by the same integer step per row toward 255. For example, red 85 with height 10 gives a step
     * of 17 and reaches 255 on the last row. Red 100 gives a step of 15 and ends at 250, because
     * integer division drops the remainder.
     */
    public static void drawGradientBar(Graphics g, int c, int x, int y, int width, int height) {
        int diffRed = 255 - (c >>> 16 & 0xFF);
        int diffGreen = 255 - (c >>> 8 & 0xFF);
        int diffBlue = 255 - (c & 0xFF);

        int stepRed = diffRed / height;
        int stepGreen = diffGreen / height;
        int stepBlue = diffBlue / height;

        int red = c >>> 16 & 0xFF;
        int green = c >>> 8 & 0xFF;
        int blue = c & 0xFF;

        for (int i = 0; i <= height; i++) {
            g.setColor(red, green, blue);
            g.drawLine(x, y + i, x + width, y + i);
            red += stepRed;
            green += stepGreen;
            blue += stepBlue;
        }
    }

    /**
     * Each search goes on after the last replacement, so replaced text is not searched again. A
     * null argument falls through to the catch and returns the input unchanged.
     */
    private static String replaceAll(String original, String search, String replace) {
        String value = original;
        try {
            int index = 0;
            while ((index = value.indexOf(search, index)) != -1) {
                if (index >= 0) {
                    String start = value.substring(0, index);
                    String end = value.substring(index + search.length());
                    value = start + replace + end;
                    index += replace.length();
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static String decodeEntities(String text) {
        String value = text;
        if (text != null) {
            value = text;
            // &amp; is decoded first, so the hex step also sees references that were written as
            // &amp;#x...
            value = replaceAll(value, "&amp;", "&");
            value = decodeHexEntities(value);
        }
        return value;
    }

    /**
     * Each &#xHH; is replaced by the char with that code. The search goes on after it, and after a
     * prefix with no code or no ';', so each spot is looked at once.
     */
    private static String decodeHexEntities(String content) {
        String value = content;
        int index = 0;
        int index2 = 0;
        int length = 0;
        int hex = 0;
        if (value != null) {
            while ((index = value.indexOf(hexEntityPrefix, index)) >= 0) {
                // The first ';' after the prefix closes the reference. The text between them, such
                // as "41" in "&#x41;", is parsed as hex: 65, which is the char 'A'.
                if ((index2 = value.indexOf(";", index)) >= index) {
                    String code = value.substring(index + hexEntityPrefix.length(), index2);

                    try {
                        hex = Integer.parseInt(code, 16);
                        StringBuffer sb = new StringBuffer(value.substring(0, index));
                        // The cast to char keeps only the low 16 bits of the parsed value.
                        sb.append((char) hex);
                        sb.append(value.substring(index2 + 1, value.length()));
                        value = sb.toString();
                    } catch (NumberFormatException ex) {
                    } catch (IndexOutOfBoundsException ex) {
                    }
                }
                // After a replacement, index points at the new character, so the next search
                // starts just past it.
                index++;
            }
        }
        return value;
    }

    /**
     * Returns the text between the first occurrence of start and the first occurrence of end after
     * it, or null when either is absent. For example, "<a>x</a>" with "<a>" and "</a>" gives "x".
     */
    public static String substringBetween(String original, String start, String end) {
        String value = null;
        int index1 = 0;
        int index2 = 0;
        if (((index1 = original.indexOf(start)) >= 0)
                && ((index2 = original.indexOf(end, index1 + start.length())) > index1)) {
            value = original.substring(index1 + start.length(), index2);
        }
        return value;
    }

    /**
     * Returns element strings in the order their opening tags occur. A null element collects every
     * element the scan meets. A name keeps only the elements whose tag matches it.
     */
    public static Enumeration findElements(String element, String content) {
        int xmlIndex = 0;

        // Drops everything through the first "?>", so an XML declaration is not taken for an
        // element.
        if ((xmlIndex = content.indexOf("?>")) != -1) {
            content = content.substring(xmlIndex + 2);
        }

        Vector elements = new Vector();
        int start = 0;
        int end;
        String name;

        if (element == null) {
            while (start < content.length()) {
                // Nothing is left to collect once no '<' follows
                if (content.indexOf('<', start) == -1) {
                    break;
                }
                // Start of the tag name, just after '<'
                int tagStart = content.substring(start).indexOf('<') + start + 1;
                char c;

                // Skips '/' and whitespace after '<', so a closing tag also yields its tag name.
                for (c = content.charAt(tagStart++); ((c == '/') || (c == ' ') || (c == '\n') || (c == '\t') || (c == '\r'))
                        && (tagStart < content.length()); c = content.charAt(tagStart++)) {
                }

                // The loop's post-increment leaves tagStart one past the first name character, so
                // this steps back onto it.
                tagStart--;
                end = tagStart + 1;

                for (c = content.charAt(end++); ((c != '/') && (c != ' ') && (c != '\n') && (c != '\t')
                        && (c != '\r') && (c != '>'))
                        && (end < content.length()); c = content.charAt(end++)) {
                }

                end--;

                // Scanning resumes after the name, or at the opening tag's '>' below, so elements
                // nested inside this one are visited and collected as well.
                start = end;

                if (!(name = content.substring(tagStart, end)).equals("")) {
                    int index1 = content.indexOf("/>", end);
                    int index2 = content.indexOf(">", end);

                    // The element is self-closing when "/>" comes no later than the first '>', and
                    // it then ends just after "/>".
                    if ((index1 != -1) && (index1 <= index2)) {
                        if (index1 != -1) {
                            start = index1;
                            index1 += 2;
                        }
                    } else {
                        if (index2 != -1) {
                            start = index2;
                        }

                        // Otherwise the element ends after the first "</name>" that follows; +3
                        // covers "</" and ">". A closing tag also reaches this point, because its
                        // '/' was skipped, and it finds a match only if a later closing tag with
                        // the same name exists.
                        if ((index1 = content.indexOf("</" + name + ">", end)) != -1) {
                            index1 = index1 + name.length() + 3;
                        }
                    }

                    // When no end is found, nothing is added and start jumps to the end of
                    // content, which stops the scan.
                    if (index1 != -1) {
                        // tagStart - 1 is the character just before the name, which is the '<' of
                        // an opening tag.
                        elements.addElement(content.substring(tagStart - 1, index1));
                    } else {
                        start = content.length();
                    }
                }
            }
        } else {
            // Requiring a space, '>' or '/' right after the name means "<ab>" does not match
            // element "a".
            for (Enumeration e = findElements(null, content); e.hasMoreElements();) {
                name = (String) e.nextElement();

                if ((name.startsWith("<" + element + " ")) || (name.startsWith("<" + element + ">"))
                        || (name.startsWith("<" + element + "/"))) {
                    elements.addElement(name);
                }
            }
        }

        return elements.elements();
    }

    /**
     * Returns the first element with this name, from its '<' through the first following "</name>"
     * or "/>", with entities decoded. Returns null when no such tag exists.
     */
    public static String findElement(String name, String xml) {
        String value = null;
        int start = 0;
        int end = 0;

        if ((start = xml.indexOf("?>")) != -1) {
            xml = xml.substring(start + 2);
        }

        // A tag whose name only starts with the name is passed over
        start = xml.indexOf('<' + name);
        // The character after "<" + name must be a space, tab, CR, LF, '/' or '>'.
        while ((start != -1) && (start + name.length() + 1 < xml.length())
                && (" />\t\r\n".indexOf(xml.charAt(start + name.length() + 1)) == -1)) {
            start = xml.indexOf('<' + name, start + 1);
        }
        if (start == -1) {
            return value;
        }

        // end is measured from start and is made absolute in the final substring.
        if ((end = xml.substring(start).indexOf("</" + name + ">")) != -1) {
            end = end + name.length();
            end += 3;
        } else {
            end = xml.substring(start).indexOf("/>");
            end += 2;
        }

        return decodeEntities(xml.substring(start, end + start));
    }

    /**
     * Returns the value of the first name= that starts the text or follows whitespace, read up to
     * the next '"'. Returns null when there is no match or no closing quote.
     */
    public static String getAttribute(String name, String xml) {
        if ((name == null) || (xml == null)) {
            return null;
        }

        int index = 0;
        // An attribute whose name only ends with the name is passed over
        index = xml.indexOf(name + "=");
        while ((index > 0) && (" \t\r\n".indexOf(xml.charAt(index - 1)) == -1)) {
            index = xml.indexOf(name + "=", index + 1);
        }
        if (index == -1) {
            return null;
        }

        // Skips the name, the '=' and the one character after it, which is taken to be the opening
        // quote. For example, with <a id="7">, start lands on 7 and the value is "7".
        int start = index + name.length();
        start += 2;

        if ((index = xml.substring(start).indexOf('"')) == -1) {
            return null;
        }

        return decodeEntities(xml.substring(start, index + start));
    }

    /**
     * Builds "platform(..)_locale(..)_profile(..)_IMSI(..)_SW(..)" from five system properties.
     * StringBuffer writes an unset property as "null". If an exception occurs, the text built so
     * far is returned.
     */
    public static String getPlatformInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("platform(");
            sb.append(System.getProperty("microedition.platform"));
            sb.append(")");
            sb.append("_locale(");
            sb.append(System.getProperty("microedition.locale"));
            sb.append(")");
            sb.append("_profile(");
            sb.append(System.getProperty("microedition.profile"));
            sb.append(")");
            sb.append("_IMSI(");
            sb.append(System.getProperty("phone.imsi"));
            sb.append(")");
            sb.append("_SW(");
            sb.append(System.getProperty("device.software.version"));
            sb.append(")");
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Spaces become '+', and ',' through ';', letters, '_', '?' and '=' stay as they are. Other
     * chars become '%' plus two lowercase hex digits; a char over 0xFF gives one for each of its
     * UTF-8 bytes.
     */
    public static String urlEncode(String pText) {
        if (pText == null) {
            return pText;
        }
        char c;
        // Three chars per input char covers the "%xx" form. Chars above 0xFF may need more room,
        // and the buffer grows for them.
        StringBuffer aBuf = new StringBuffer(pText.length() * 3);
        try {
            for (int i = 0; i < pText.length(); i++) {
                c = pText.charAt(i);
                // '&' is copied unchanged, so a query string passed in keeps its separators.
                if (c == '&') {
                    aBuf.append("&");
                } else if (c == ' ') {
                    aBuf.append('+');
                } else if (((c >= ',') && (c <= ';'))
                        || ((c >= 'A') && (c <= 'Z'))
                        || ((c >= 'a') && (c <= 'z'))
                        || (c == '_') || (c == '?') || (c == '=')) {
                    aBuf.append(c);
                } else if (c > 0xFF) {
                    // Encodes only this char as UTF-8. Every byte of a multi-byte sequence is 0x80
                    // or higher, so after masking each one prints as exactly two hex digits.
                    byte[] bytes = pText.substring(i, i + 1).getBytes("UTF-8");
                    for (int b = 0; b < bytes.length; b++) {
                        aBuf.append('%');
                        aBuf.append(Integer.toHexString(bytes[b] & 0xFF));
                    }
                } else {
                    aBuf.append('%');
                    // Values 0 to 15 get a leading zero: tab (9) becomes "%09", while '#' (35)
                    // becomes "%23".
                    if (c > 15) {
                        aBuf.append(Integer.toHexString(c));
                    } else {
                        aBuf.append("0" + Integer.toHexString(c));
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as the UTF-8 encoding being unavailable, makes the whole result
            // null.
            return null;
        }
        return aBuf.toString();
    }
}
