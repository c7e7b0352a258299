/*
 * Holds two mutable static integer resource IDs for dimension values.
 */
package com.welmerel.languageparsing;

public abstract class R$dimen {
    public static int vice_input_card_text_bg_color_corner_radius = 2131166754;
    public static int vice_input_card_text_padding = 2131166756;
}
