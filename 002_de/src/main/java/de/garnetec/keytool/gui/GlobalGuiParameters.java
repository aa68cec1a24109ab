package de.garnetec.keytool.gui;

import java.awt.Color;
import java.awt.Font;

/**
 * Shared static instances. Font and Color are immutable, so every user can hold them.
 */
public class GlobalGuiParameters {


	/** label font for all day or custom header label */
	public static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 12);
	/** dialog font */
	public static final Font  DIALOG_FONT = new Font("Tahoma", Font.PLAIN, 12);

	/** Default color of the background beside header */
	public static final Color BACKGROUND_COLOUR = new Color(0xcc,0xcc,0xcc);

	/**
	 * Color of the day header label text
	 */
	public static final  Color DAY_LABEL_COLOR = new Color(0x99, 0x99, 0x99);

}
