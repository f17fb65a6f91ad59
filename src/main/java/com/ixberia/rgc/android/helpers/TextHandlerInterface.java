package com.ixberia.rgc.android.helpers;

/**
 * Bearbeitet den Text eines Screens vor der Anzeige (RGCApplication.TEXT_HANDLER).
 */
public interface TextHandlerInterface {

    /**
     * @param text the escaped text of the screen, never null
     * @return the text to display
     */
    String handleText(String text);
}
