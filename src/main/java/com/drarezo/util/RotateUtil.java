/*
 * Animates a View's rotation property (degrees) from one angle to another with an
 * accelerate-decelerate curve, by default over 200 ms.
 */
package com.drarezo.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class RotateUtil {
   public static final int DEFAULT_DURATION=200;

    public static void rotate(View view,float from,float to){
       rotate(view,from,to,DEFAULT_DURATION);
    }
    public static void rotate(View view,float from,float to,int duration){
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                "rotation", from, to);
        translationY.setInterpolator(new AccelerateDecelerateInterpolator());
        translationY.setDuration(duration).start();
    }
}
