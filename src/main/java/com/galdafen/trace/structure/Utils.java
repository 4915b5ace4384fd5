package com.galdafen.trace.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for unwrapping <value> wrappers and undoing escapes written into trace XML.
 */
public class Utils {

  private static final String string_value = "<string_value>";

  private static final String xml_value = "<xml_value>";

  /**
   * value must not be null. The result is {decoded string part, raw xml part}. A plain value gives
   * {value, null}. If a tag is missing, substring throws, and the parts computed before that point
   * are kept.
   */
  static String[] splitXmlValue(String value) {

    String part1 = null;
    String part2 = null;

    if (value.startsWith("<value>")) {
      try {
        part2 = value.substring(value.indexOf(xml_value) + xml_value.length(), value.indexOf("</xml_value>"));
        part1 = decodeXML(value.substring(value.indexOf(string_value) + string_value.length(), value.indexOf("</string_value>")), true);
      } catch (Exception e) {
        // NOT A XML ENCODED VALUE
      }
    } else {
      part1 = value;
    }

    return new String[]{part1, part2};

  }

  static String stripXMLValue(String value) {
    if (value != null && value.startsWith("<value>")) {
      try {
        String stringPart = value.substring(value.indexOf(string_value) + string_value.length(), value.indexOf("</string_value>"));
        // Decodes twice. For example "&amp;lt;" becomes "&lt;" after the first pass and "<" after
        // the second. The second pass keeps "&amp;" literal.
        String decoded = decodeXML(decodeXML(stringPart, true), false);
        // Nothing was decoded: return a copy rather than the extracted substring itself
        return decoded != stringPart ? decoded : new String(decoded);
      } catch (Exception e) {
        return value;
      }
    } else {
      return value;
    }
  }

  /**
   * Remove (some) previously added escape sequences using XML char references and
   * C++ style 'backslash' escape sequences. Used for reading back a
   * string from an XML file.
   * Only "lt;", "gt;", "amp;", "quot;" and numeric character references are decoded;
   * other entities (like "&nbsp;") are left as they are.
   * @param src the string to decode, may be null
   * @param ampsAsEntity amprersand chars (&) are treated as entities (true) / character data (false)
   * @return the decoded string, or <tt>src</tt> itself if nothing was decoded
   */
  public static String decodeXML(String src, boolean ampsAsEntity) {

    if (src == null) {
      return null;
    }

    int idx = src.indexOf('&');

    if (idx < 0) {
      idx = src.indexOf('\\');
    }

    if (idx < 0) {
      return src;
    }

    int count = src.length();
    StringBuffer buffer = new StringBuffer(count);

    for (int i = 0; i < count; ++i) {

      char c = src.charAt(i);

      switch (c) {

        case '&':

          if (src.startsWith("lt;", i + 1)) {
            buffer.append('<');
            i += 3;
          } else if (src.startsWith("gt;", i + 1)) {
            buffer.append('>');
            i += 3;
          } else if (ampsAsEntity && src.startsWith("amp;", i + 1)) {
            buffer.append('&');
            i += 4;
          } else if (src.startsWith("quot;", i + 1)) {
            buffer.append('"');
            i += 5;
          } else if (src.startsWith("#", i + 1)) {
            boolean hex = false;
            int endIdx = src.indexOf(';', i + 2);
            if (src.startsWith("#x", i + 1)) {
              hex = true;
              endIdx = src.indexOf(';', i + 3);
            }
            // At least one digit is required, so "&#;" is copied literally. "&#65;" and "&#x41;"
            // both give 'A'.
            if ((hex && endIdx > i + 3) || (!hex && endIdx > i + 2)) {
              try {
                String code = hex ? src.substring(i + 3, endIdx) : src.substring(i + 2, endIdx);
                int chr = hex ? Integer.parseInt(code, 16) : Integer.parseInt(code);
                buffer.append((char) chr);
                i = endIdx;
              } catch (NumberFormatException ex) {
                // Only the '&' is copied. The rest of a malformed reference such as "&#zz;" is
                // copied by the following iterations.
                buffer.append(c);
              }
            } else {
              buffer.append(c);
            }
          } else {
            buffer.append(c);
          }

          break;

        case '\\':

          // Only backslash, backslash, 'n' becomes a newline. A single backslash before 'n' is
          // kept.
          if (src.startsWith("\\n", i + 1)) {
            buffer.append('\n');
            i += 2;
          } else {
            buffer.append(c);
          }

          break;

        default:

          buffer.append(c);

      } // >-----

    } // >-----

    // Every decode shortens the text, so an unchanged length means nothing was decoded. Returning
    // src itself here lets callers use an identity check.
    return buffer.length() == count ? src : buffer.toString();

  }

  // Reorders the parameters so that each value named '@name' is directly followed
  // by the value named 'name' that comes after it, if there is one.

  static List groupParameters(List params) {

    // Elements must be Trace.Value. params is copied before the first removal, so the caller's
    // list is never modified.
    List remaining = params;

    List result = new ArrayList(params.size());

    for (int i = 0; i < remaining.size(); i++) {
      Trace.Value paramValue = (Trace.Value) remaining.get(i);
      result.add(paramValue);
      if (paramValue.getName().startsWith("@")) {
        String name = paramValue.getName().substring(1);
        for (int j = i + 1; j < remaining.size(); j++) {
          Trace.Value paramValue1 = (Trace.Value) remaining.get(j);
          if (paramValue1.getName().equals(name)) {
            result.add(paramValue1);
            if (remaining == params) {
              remaining = new ArrayList(params);
            }
            // j is always greater than i, so removing at j does not shift the elements already
            // visited. Each element is added once, so the result is the same size as params. For
            // example, [@a, b, a] becomes [@a, a, b].
            remaining.remove(j);
            break;
          }
        }
      }
    }

    return result;

  }

}
