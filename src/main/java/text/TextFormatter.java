package text;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;

/**
 * The steps that turn text as the server sends it (URL-encoded, sometimes quoted) into text for
 * display: prepare, unwrap, decode, encode (one Unicode form), format (line breaks as HTML).
 */
public abstract class TextFormatter {

    /** Keeps a '%' that starts no escape and a '+' as themselves through the URL decoding. */
    public static String prepare(String text) {
        return text.replaceAll("%(?![0-9A-Fa-f]{2})", "%25").replace("+", "%2B");
    }

    /** Drops one pair of double quotes around the whole text. */
    public static String unwrap(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
            return text.substring(1, text.length() - 1);
        return text;
    }

    public static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    public static String encode(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /** Line breaks become HTML breaks, for text shown as HTML. */
    public static String format(String text) {
        return text.replace("\r\n", "\n").replace("\n", "<br>");
    }
}
