/*
 * Checks the colour-matrix helpers of Tools. Each resulting ColorMatrix is applied to sample RGBA
 * colours with a local multiply, and the output is compared with hand-worked values. The checks
 * cover hue, saturation, brightness, contrast and opacity, including their ends and inputs past
 * the slider range.
 */
package com.velrania.photo.editor.tattoomyphoto.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.ColorMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour matrices behind the effects panel. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** Applies the matrix to an RGBA colour (0..255 each). */
    private static float[] apply(ColorMatrix cm, float r, float g, float b, float a) {
        // The array is 4x5 in row order: rows are R, G, B, A and columns are the four input
        // weights plus a constant.
        float[] m = cm.getArray();
        float[] in = {r, g, b, a};
        float[] out = new float[4];
        for (int row = 0; row < 4; row++) {
            // Each channel starts from its row's fifth entry, the offset, and then the four
            // weighted inputs are added. For example, a red row of {1,0,0,0,50} turns r=10 into
            // 60.
            out[row] = m[row * 5 + 4];
            for (int col = 0; col < 4; col++) {
                out[row] += m[row * 5 + col] * in[col];
            }
        }
        return out;
    }

    private static ColorMatrix identity() {
        return new ColorMatrix();
    }

    @Test
    public void hueTurnsColoursAroundAndKeepsGrey() {
        ColorMatrix none = identity();
        Tools.updateHue(none, 0);
        // Indices 0 and 6 are the red-to-red and green-to-green weights; a hue of 0 must leave
        // both at 1.
        assertTrue(none.getArray()[0] == 1 && none.getArray()[6] == 1);

        ColorMatrix third = identity();
        Tools.updateHue(third, 120);
        float[] red = apply(third, 255, 0, 0, 255);
        assertTrue(red[1] > red[0] && red[1] > red[2]);
        // Equal channels have to come out unchanged from a hue turn, here within 0.5.
        assertArrayEquals(new float[]{100, 100, 100, 255}, apply(third, 100, 100, 100, 255), 0.5f);

        ColorMatrix beyond = identity();
        Tools.updateHue(beyond, 360);
        ColorMatrix half = identity();
        Tools.updateHue(half, 180);
        // A hue of 360 is expected to give exactly the matrix of 180, compared with zero
        // tolerance.
        assertArrayEquals(half.getArray(), beyond.getArray(), 0);
    }

    @Test
    public void saturationDownToGreyAndUp() {
        ColorMatrix grey = identity();
        Tools.updateSaturation(grey, -100);
        float[] out = apply(grey, 200, 40, 10, 255);
        assertEquals(out[0], out[1], 0.01);
        assertEquals(out[1], out[2], 0.01);

        ColorMatrix more = identity();
        Tools.updateSaturation(more, 50);
        float[] vivid = apply(more, 200, 100, 100, 255);
        // Red and green start 100 apart; a saturation of 50 must push them further apart than
        // that.
        assertTrue(vivid[0] - vivid[1] > 100);
    }

    @Test
    public void brightnessAddsUpToAHundred() {
        ColorMatrix plus = identity();
        Tools.updateBrightness(plus, 50);
        // An input of 50 adds 50 to each colour channel and leaves alpha alone: 10,20,30 becomes
        // 60,70,80.
        assertArrayEquals(new float[]{60, 70, 80, 255}, apply(plus, 10, 20, 30, 255), 0.001f);

        ColorMatrix clamped = identity();
        Tools.updateBrightness(clamped, -150);
        // -150 acts as -100: 200,250,300 becomes 100,150,200, so the offset stops at 100 in size.
        assertArrayEquals(new float[]{100, 150, 200, 255}, apply(clamped, 200, 250, 300, 255), 0.001f);
    }

    @Test
    public void contrastFlattensOrSpreadsAroundTheMiddle() {
        ColorMatrix flat = identity();
        Tools.updateContrast(flat, -100);
        // At -100 each colour weight is 0 and the offset is 63.5, so 0, 128 and 255 all come out
        // as 63.5.
        assertArrayEquals(new float[]{63.5f, 63.5f, 63.5f, 255}, apply(flat, 0, 128, 255, 255), 0.001f);

        ColorMatrix none = identity();
        Tools.updateContrast(none, 0);
        assertArrayEquals(identity().getArray(), none.getArray(), 0);

        ColorMatrix most = identity();
        Tools.updateContrast(most, 150);
        // At 150 the scale is 11 and the offset -635: 0 gives -635, 100 gives 465 and 200 gives
        // 1565.
        assertArrayEquals(new float[]{-635, 465, 1565, 255}, apply(most, 0, 100, 200, 255), 0.01f);
    }

    @Test
    public void opacityScalesAlphaOnly() {
        ColorMatrix half = identity();
        Tools.updateOpacity(half, 127.5f);
        // 127.5 is half of 255, so only alpha is halved (200 to 100) and the colours pass through
        // unchanged.
        assertArrayEquals(new float[]{10, 20, 30, 100}, apply(half, 10, 20, 30, 200), 0.001f);
    }
}
