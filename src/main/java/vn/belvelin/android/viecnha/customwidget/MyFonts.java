/*
 * Holds four font file paths, one each for regular, bold, italic and bold italic text.
 */
package vn.belvelin.android.viecnha.customwidget;

public class MyFonts {
	public static String FONT_PATH_REGULAR = "fonts/Roboto-Regular.ttf";
	public static String FONT_PATH_BOLD = "fonts/Roboto-Bold.ttf";
	public static String FONT_PATH_ITALIC = "fonts/Roboto-Italic.ttf";
	public static String FONT_PATH_BOLD_ITALIC = "fonts/Roboto-BoldItalic.ttf";
}
