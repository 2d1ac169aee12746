/*
 * A tag renderer for printing. It paints no borders, draws a transparent background, skips the
 * renderer cache and scales font sizes down in the tag HTML. prepareText repeats
 * prepareFontToPrint over each font-size open tag. It then wraps the whole text in the default
 * font tag and passes it to the base renderer.
 */
package com.landarel.client.util.print;

import com.landarel.editor.TemplateTagViewRenderer;
import com.landarel.editor.model.TagNode;

public class PrintTagRenderer extends TemplateTagViewRenderer {

    public PrintTagRenderer(){
        super(false, true);
        useRendererCache = false;
    }

    protected boolean needToPaintBorder(
            int level,
            TagNode tagNode) {
        return false;
    }


    @Override
    protected String prepareText(String htmlText) {
        StringBuffer buff = new StringBuffer(htmlText);
        int pos = 0;
        // Each pass rescales one tag and returns a position past it. When no further open tag or
        // closing "pt" marker is found, it returns -1 and the loop stops.
        do {
            pos = prepareFontToPrint (buff, pos);
        } while (pos > 0);
        
        // The wrapper is added after scaling, so the default 9pt is not divided again.
        buff.insert(0, IPrintConstants.DEFAULT_FONT_OPEN_TAG);
        buff.append(IPrintConstants.FONT_CLOSE_TAG);
        
        return super.prepareText(buff.toString());
    }



    private int prepareFontToPrint(StringBuffer text, int pos) {
        String fontOpenTag = IPrintConstants.FONT_OPEN_TAG;

        int nextFontStart = text.indexOf(fontOpenTag, pos);
        if (nextFontStart >= 0) {
            String pt = IPrintConstants.PT;
            int nextFontSize_Start = 
                nextFontStart + fontOpenTag.length();
            // The search starts at the open tag, so it finds the first closing marker after that
            // tag.
            int nextFontSize_End =
                text.indexOf(pt, nextFontStart);

            if (nextFontSize_End > 0) {
                String sFontSize = text.substring(
                        nextFontSize_Start, nextFontSize_End);
                // Example: "font-size:16pt" gives 16 / 1.33 ≈ 12.03, which is truncated to 12.
                int fontSize = (int) (Integer.parseInt(sFontSize) / IPrintConstants.PRINT_FONT_SCALE);

                text.replace(
                        nextFontSize_Start,
                        nextFontSize_End,
                        String.valueOf(fontSize));
                return nextFontSize_End + pt.length();
            }
        }
        return -1;
    }


    protected void updateBackground(
            TemplateTagViewRenderer renderer,
            boolean selected)
    {
        // Sets every renderer transparent whatever the selected flag, so no selection background
        // is painted.
        renderer.setOpaque(false);
    }

}
