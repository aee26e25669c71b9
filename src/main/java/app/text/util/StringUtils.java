package app.text.util;

import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

    public static StringBuilder newBuilder(String tag) {
        return new StringBuilder().append(tag);
    }

    public static String appendViewText(RecyclerView itemView2, StringBuilder itemViewTextBuilder) {
        // The text added is the view's own text form (its toString result).
        return itemViewTextBuilder.append(itemView2).toString();
    }

    public static String concat(String newBuilder, String id) {
        return newBuilder + id;
    }

    public static String concatWithDialog(String newBuilder, DialogFragment item, String position) {
        // item is joined through its toString result.
        return newBuilder + item + position;
    }

    public static String concatUri(String string2, Uri path) {
        return string2 + path;
    }

    public static String appendParserPosition(XmlPullParser xpp, StringBuilder txtBuffer, String s) {
        // The parser position comes first, then s.
        return txtBuffer.append(xpp.getPositionDescription()).append(s).toString();
    }
}
