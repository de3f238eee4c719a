/*
 * Builds a StateListDrawable for a button from one shape drawable resource, giving it a separate
 * fill color for the pressed, enabled and any-other states. Each state gets its own freshly loaded
 * and mutated copy, so setting one state's color does not change the other two or other users of
 * the same resource.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.alritra.gamesdk.util.ResourceUtil;

public class YDCreateStateListDrawableUtil {


    /**
     * States are matched in the order they are added, so pressed-and-enabled goes first, enabled
     * next, and the empty state set last as the catch-all. A null color leaves that state out.
     * Color strings go through Color.parseColor, for example "#FF8800".
     */
    public static Drawable create(Context context, String drawableStringName, String colorPress, String colorEnable, String colorNomal) {
        StateListDrawable drawable = new StateListDrawable();
        if(colorPress != null){
            drawable.addState(new int[]{android.R.attr.state_enabled,
                    android.R.attr.state_pressed}, createPressed(context, drawableStringName, colorPress));
        }

        if(colorEnable != null){
            drawable.addState(new int[]{android.R.attr.state_enabled},
                    createEnable(context, drawableStringName, colorEnable));
        }

        if(colorNomal != null){
            drawable.addState(new int[]{},
                    createNormal(context, drawableStringName, colorNomal));
        }

        return drawable;

    }

    private static Drawable createPressed(Context context, String drawableStringName, String color){
        // The resource named by drawableStringName must be a GradientDrawable (a shape), or this
        // cast throws.
        GradientDrawable drawable = (GradientDrawable)context.getDrawable(ResourceUtil.getDrawableId(context, drawableStringName));
        GradientDrawable gd = (GradientDrawable)drawable.mutate();
        gd.setColor(Color.parseColor(color));
        // Alpha 200 out of 255 makes the pressed fill slightly see-through.
        gd.setAlpha(200);
        return gd;
    }

    private static Drawable createEnable(Context context, String drawableStringName, String color){
        GradientDrawable drawable = (GradientDrawable)context.getDrawable(ResourceUtil.getDrawableId(context, drawableStringName));
        GradientDrawable gd = (GradientDrawable)drawable.mutate();
        gd.setColor(Color.parseColor(color));
        return gd;
    }

    private static Drawable createNormal(Context context, String drawableStringName, String color){
        GradientDrawable drawable = (GradientDrawable)context.getDrawable(ResourceUtil.getDrawableId(context, drawableStringName));
        GradientDrawable gd = (GradientDrawable)drawable.mutate();
        gd.setColor(Color.parseColor(color));
        return gd;
    }



}
