/*
 * Holds fixed three-int arrays for opacity, hue, saturation, brightness and contrast; in each, the
 * third value lies between the first two.
 */
package com.velrania.photo.editor.tattoomyphoto.common;

public final class Consts {

	public static final int[] OPACITY = {25, 255, 255};
	public static final int[] HUE = {-180, 180, 0};
	public static final int[] SATURATION = {-100, 100, 0};
	public static final int[] BRIGHTNESS = {-100, 100, 0};
	public static final int[] CONTRAST = {-100, 100, 0};

}
