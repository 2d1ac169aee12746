/*
 * Holds the print font constants that the writer and the renderer share. The default open tag
 * joins to a font-size style of 9pt.
 */
package com.landarel.client.util.print;

public interface IPrintConstants {

    float PRINT_FONT_SCALE = 1.33f;
    int DEFAULT_PRINT_FONT_SIZE = 9;
    
    String FONT_OPEN_TAG = "<font style=\"font-size:";
    String PT = "pt;\">";
    String DEFAULT_FONT_OPEN_TAG = 
            FONT_OPEN_TAG
            + DEFAULT_PRINT_FONT_SIZE + PT;
    
    String FONT_CLOSE_TAG = "</font>";
    
}
