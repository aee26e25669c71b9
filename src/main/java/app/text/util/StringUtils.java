/*
 * Small helpers that join a prefix with an object's string form. Each returns a String; only the
 * helpers that take a StringBuilder change their argument.
 */
package app.text.util;

import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

    public static StringBuilder newBuilder(String tag) {
        return new StringBuilder().append(tag);
    }

    /**
     * The builder is changed in place and its whole text is returned.
     */
    public static String appendViewText(RecyclerView view, StringBuilder builder) {
        // The text added is the view's own text form (its toString result).
        return builder.append(view).toString();
    }

    public static String concat(String prefix, String suffix) {
        return prefix + suffix;
    }

    /**
     * Null parts appear as "null" through string concatenation.
     */
    public static String concatWithDialog(String prefix, DialogFragment item, String suffix) {
        return prefix + item + suffix;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    /**
     * Appends the parser's position description and then s to txtBuffer, returning the whole
     * buffer's text.
     */
    public static String appendParserPosition(XmlPullParser xpp, StringBuilder txtBuffer, String s) {
        return txtBuffer.append(xpp.getPositionDescription()).append(s).toString();
    }
}
