package com.pririria.frameworkutility.utilities;

public class CosmeticsEffects {
    /**
     * Shortens an element's toString(), such as "[[AndroidDriver: ...] -> id: login]", to its
     * locator part, bold and behind a space: " <b>id: login</b>".
     */
    public static String formatString(String element) {
        int arrow = element.lastIndexOf("->");
        String locator = arrow < 0 ? element : element.substring(arrow + 2).replaceFirst("]$", "");

        return " <b>" + locator.trim() + "</b>";
    }
}
