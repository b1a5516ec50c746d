/*
 * Debug helpers that read the current stack to build caller strings of the form .(File:line)
 * method(), turn resource ids into entry names with fallbacks, shorten those names to a length
 * budget, and log stack frames at verbose level with growing indentation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.nio.CharBuffer;

@SuppressLint("LogConditional")
public class DebugUtils {
    public static String getCallerTag() {
        // Frame 0 is this method, so frame 1 is its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String callerTag = ".(" + caller.getFileName() + ":" + caller.getLineNumber() + ") "
                + caller.getMethodName() + "()";
        return callerTag;

    }

    public static String getCallerLocation() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String callerTag = ".(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
        return callerTag;
    }

    public static String getResourceName(Context context, int id) {
        try {
            // An id of -1 gives UNKNOWN, and a failed lookup gives ? followed by the id.
            return (id != -1) ? context.getResources().getResourceEntryName(id) : "UNKNOWN";
        } catch (Exception e) {
            return "?" + id;
        }
    }

    public static String getViewResourceName(View view) {
        try {
            Context context = view.getContext();
            return context.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    public static String getShortResourceName(MotionLayout layout, int id) {
        return abbreviateResourceName(layout, id, -1);
    }

    /**
     * A max of -1 skips shortening. First, vowel runs after a non-underscore are dropped, so
     * button_start becomes bttn_strt; if the name is still longer than max, the same number of
     * characters is cut before every underscore.
     */
    public static String abbreviateResourceName(MotionLayout layout, int id, int max) {
        if (id == -1) {
            return "UNDEFINED";
        }
        String name = layout.getContext().getResources().getResourceEntryName(id);
        if (max != -1) {
            if (name.length() > max) {
                name = name.replaceAll("([^_])[aeiou]+", "$1");
            }
            if (name.length() > max) {
                String replace = name.replaceAll("[^_]", "");
                int chunks = replace.length();
                if (chunks > 0) {
                    // For bttn_strt with max 6: one underscore gives bcnt 3, and the pattern ..._
                    // matches ttn_, leaving b_strt.
                    int bcnt = (name.length() - max) / chunks;
                    // A new CharBuffer holds bcnt zero chars, which become regex dots that match
                    // any character.
                    CharBuffer buff = CharBuffer.allocate(bcnt);
                    String pad = buff.toString().replace('\0', '.') + "_";
                    name = name.replaceAll(pad, "_");
                }
            }
        }
        return name;
    }

    public static void logCallStack(String basic, String indent, int count) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Caps count so the loop, which starts at 1 to skip this method, stays inside the stack.
        if (count > stack.length - 1)
            count = stack.length - 1;
        String spaces = " ";
        for (int i = 1; i <= count; i++) {
            StackTraceElement caller = stack[i];
            String callerTag =
                    ".(" + stack[i].getFileName() + ":" + stack[i].getLineNumber() + ") "
                            + stack[i].getMethodName();
            // Each deeper frame gets one more leading and trailing space.
            spaces = spaces + " ";
            Log.v(basic, new StringBuilder().append(indent).append(spaces).append(callerTag)
                    .append(spaces).toString());
        }
    }
}
