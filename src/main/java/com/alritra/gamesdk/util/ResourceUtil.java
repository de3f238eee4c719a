/*
 * Looks up the app's own resources by name at run time instead of through compiled R constants.
 * Every id lookup goes through getIdentifier in the context's package, and the typed getters only
 * fix the resource type. getString and getDimens check for id 0 before asking the resources for a
 * value. Styleable entries are read by reflection on the package's R$styleable class, where a name
 * holds either an index (int) or an attribute set (int[]).
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.lang.reflect.Field;

/**
 * Resources looked up by name in the app's package; an unknown name gives 0 (or null).
 */
public class ResourceUtil {

    public static int getIdentifier(Context context, String name, String type) {
        // A null context or name gives 0, the value Android itself returns for an unknown name, so
        // callers test for one case only.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Id 0 would make getString throw Resources.NotFoundException, so it is checked first.
        return id == 0 ? null : context.getString(id);
    }

    /**
     * A dimension in pixels, 0 when absent.
     */
    public static int getDimens(Context context, String name) {
        int id = getIdentifier(context, name, "dimen");
        // getDimensionPixelSize converts the value to pixels for the current density and rounds it
        // to an int.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.0 gives 32.0. The cast drops any fraction, so 10.5 px
        // becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The index of a styleable attribute (a field of the app's R.styleable, e.g.
     * "TyScaleTextView_designTextSize"), -1 when absent.
     */
    public static int getStyleableFieldId(Context context, String name) {
        Object value = getStyleableField(context, name);
        // An attribute-set name maps to an int[] field, not an Integer, so it also gives -1.
        return value instanceof Integer ? (Integer) value : -1;
    }

    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, String styleableName) {
        Object value = getStyleableField(context, styleableName);
        // Only an int[] field is an attribute set. The caller should recycle the returned
        // TypedArray.
        return value instanceof int[] ? context.obtainStyledAttributes(attrs, (int[]) value) : null;
    }

    private static Object getStyleableField(Context context, String name) {
        try {
            // The static field is read with a null receiver. Any failure, such as a missing class
            // or field, lands in the catch and gives null.
            Field field = Class.forName(context.getPackageName() + ".R$styleable").getField(name);
            return field.get(null);
        } catch (Exception e) {
            SDKLog.w("ResourceUtil", "no styleable " + name);
            return null;
        }
    }
}
