/*
 * Builds the editor's toolbars from actions looked up by name in the inherited action map am.
 * fillToolBarList sets the order of the bars: file, edit, find, format, tools and help, then the
 * quick-search bar last. The format bar takes its font choices from FontManager and its list
 * styles from ListManager. getFonts merges FontManager's two family lists into the entries of the
 * family combo box.
 */
package com.landarel.client.editor;

import com.landarel.client.components.ActionWrapper;
import com.landarel.client.components.VActionComboBox;
import com.landarel.client.components.VToolBar;
import com.landarel.client.components.search.QuickSearchToolBar;
import com.landarel.client.menu.DefaultToolBarBuilder;
import com.landarel.html.VisualHTMLEditorKit.VisualHTMLAction;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;

public class EditorToolBarBuilder extends DefaultToolBarBuilder implements EditorActionConstants {

    public EditorToolBarBuilder(ActionMap actionManager){
        super(actionManager);
    }
    
    protected VToolBar buildEditToolBar() {
    
        VToolBar tb = createToolBar("edit");
        
        addAction(tb, am.get("html-undo"));
        addAction(tb, am.get("html-redo"));
        addSeparator(tb);
        addAction(tb, am.get("copy-to-clipboard"));
        addAction(tb, am.get("cut-to-clipboard"));
        addAction(tb, am.get("paste-from-clipboard"));
        
        return tb;
    }
  
    protected VToolBar buildFindToolBar(){
        VToolBar tb = createToolBar("find");
        addAction(tb, am.get("findAction"));
        return tb;
    }

    protected VToolBar buildFormatToolBar() {
    
        VToolBar tb = createToolBar("format");
        
        // The font-family and font-size entries in the map are ActionWrapper instances, but the
        // combo boxes need the wrapped VisualHTMLAction itself, so each one is unwrapped here.
        ActionWrapper familyWrapper = (ActionWrapper)am.get("html-font-family-action");
        VisualHTMLAction fontFamilyAction = (VisualHTMLAction)familyWrapper.getAction();
        
        tb.add(new VActionComboBox(fontFamilyAction, getFonts(), FontManager.getPrototypeFontFamily()));
        
        ActionWrapper sizeWrapper = (ActionWrapper)am.get("html-font-size-action");
        VisualHTMLAction fontSizeAction = (VisualHTMLAction)sizeWrapper.getAction();
        
        VActionComboBox combo = new VActionComboBox(fontSizeAction, FontManager.getFontSizes(), FontManager.getPrototypeFontSize());
        //Expand the preferred JComboBox size because prototype value not honored.
        combo.setPreferredSize(new Dimension((int)combo.getPreferredSize().getWidth() + 5, (int)combo.getPreferredSize().getHeight()));
        tb.add(combo);

        addSeparator(tb);
        
        addSelectableAction(tb, am.get("html-bold-action"));
        addSelectableAction(tb, am.get("html-italic-action"));
        addSelectableAction(tb, am.get("html-underline-action"));
        addSeparator(tb);
        
        // The three alignment actions share one ButtonGroup, so at most one of them is selected at
        // a time. Bold, italic and underline above toggle independently.
        ButtonGroup bGroup = new ButtonGroup();
        addSelectableAction(tb, bGroup, am.get("html-text-align-left"));
        addSelectableAction(tb, bGroup, am.get("html-text-align-center"));
        addSelectableAction(tb, bGroup, am.get("html-text-align-right"));
        addSeparator(tb);
      
        // ListManager leaves its arrays null when its configuration could not be read, so the two
        // list buttons then receive null choice arrays.
        ListManager lm = ListManager.getInstance();
        
        addAction(tb, am.get("html-insert-unnumbered-list"), lm.getUnorderedListImagePaths(), lm.getUnorderedListImagePaths());
        addAction(tb, am.get("html-insert-numbered-list"), lm.getOrderedListParameters(), lm.getOrderedListDescriptions());
        addAction(tb, am.get("html-list-indent"));
        addAction(tb, am.get("html-list-unindent"));
        addSeparator(tb);
        
        
        addAction(tb, am.get("html-text-foreground"));
        addAction(tb, am.get("html-text-background"));
        addSeparator(tb);
        
        addAction(tb, am.get("html-text-superscript"));
        addAction(tb, am.get("html-text-subscript"));    
        
        return tb;
    }
        
    /**
     * Bars are appended in display order, and the quick-search bar always comes after the help
     * bar.
     */
    protected void fillToolBarList(List l){
        l.add(buildFileToolBar());
        l.add(buildEditToolBar());
        l.add(buildFindToolBar());
        l.add(buildFormatToolBar());
        l.add(buildToolsToolBar());
        l.add(buildHelpToolBar());
        l.add(QuickSearchToolBar.getDefaultInstance());
    }
    
    
    /**
     * Returns the installed default families first, then a "--" divider, then every other
     * installed family. For example, defaults Monospaced, SansSerif and Serif plus 40 other
     * families give 44 entries, with "--" at index 3. When no default family is installed, the
     * plain family list is returned with no divider.
     */
    private String[] getFonts() {
        String[] defFonts = FontManager.getDefaultFontFamilies();
        String[] fonts = FontManager.getFontFamilies();
        if (defFonts.length == 0) return fonts;
        
        // The extra slot holds the divider, so the copy of the other families starts one position
        // after the defaults.
        String[] result = new String[defFonts.length + 1 + fonts.length];
        System.arraycopy(defFonts, 0, result, 0, defFonts.length);
        result[defFonts.length] = "--";
        System.arraycopy(fonts, 0, result, defFonts.length + 1, fonts.length);
        
        return result;
    }
}
