/*
 * Draws a CradleBall into a 40 by 40 bitmap and checks the colour of the centre pixel. It expects
 * the value of the loadingColor attribute when one is given, and #1D4999 for a ball built without
 * attributes.
 */
package com.dralaro.btusblogger.app_widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_widgets.Loading.CradleBall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CradleBallTest {

    private static int centre(CradleBall ball) {
        // The view has to be measured and laid out before drawing; without layout its size stays 0
        // by 0.
        ball.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        ball.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ball.draw(new Canvas(bitmap));
        // The test takes the ball to cover the middle of the view, so the pixel at (20, 20)
        // carries the ball's colour.
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void drawsItsBallInTheColourItsAttributeGives() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.loadingColor, "#FF0000").build();
        assertEquals(Color.RED, centre(new CradleBall(RuntimeEnvironment.getApplication(), attrs)));
        assertEquals(Color.parseColor("#1D4999"), centre(new CradleBall(RuntimeEnvironment.getApplication())));
    }
}
