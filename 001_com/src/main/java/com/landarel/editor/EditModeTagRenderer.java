/*
 * Renders a start tag as a panel that holds the tag glyph on the left and a template component
 * filling the rest. It falls back to a plain glyph when the template renderer returns nothing, and
 * always for end tags; any other type yields null. The panel is cleared and refilled on every
 * call, and it is opaque with the selection color only while selected. The background switch is
 * forwarded to the template renderer.
 */
package com.landarel.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.text.Element;

public class EditModeTagRenderer extends JPanel implements BackgroundRenderer
{
  private DefaultTagViewRenderer glyphRenderer;
  private TemplateTagViewRenderer templateRenderer;
  /**
   * Kept apart from glyphRenderer so a fallback never hands out the component already placed in
   * this panel.
   */
  private DefaultTagViewRenderer standaloneGlyphRenderer = new DefaultTagViewRenderer();
  private static final int STRUT = 3;
  /**
   * Static, so one Dimension is reused by every instance and every call.
   */
  private static Dimension size = new Dimension();
  
  public EditModeTagRenderer()
  {
    super(new GridBagLayout());
    
    glyphRenderer = new DefaultTagViewRenderer();
    templateRenderer = new TemplateTagViewRenderer();
    setAlignmentX(0.0f);
    setOpaque(false);
    updateBackground(false);
  }
  
  protected Component createDefaultRenderer(Container container, Element element, int type, boolean isSelected, Dimension prefSize)
  { return standaloneGlyphRenderer.getTagViewRendererComponent(container, element, type, isSelected, prefSize); }
  
  public boolean getNoBackground()
  { return templateRenderer.getNoBackground(); }

  public Component getTagViewRendererComponent(Container container, Element element, int type, boolean isSelected, Dimension prefSize)
  {
    Component renderer = null;
    if ( type == TagViewRenderer.ELEMENT_START ) {
      Component glyph = glyphRenderer.getTagViewRendererComponent(container, element, type, isSelected, prefSize);
      Component template = templateRenderer.getTagViewRendererComponent(container, element, type, isSelected, prefSize,
          glyph.getWidth() + STRUT);
      if ( template != null ) {
        // Without clearing, each call would add another glyph and template to the reused panel.
        removeAll();
        add(glyph, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        add(template, new GridBagConstraints(1, 0, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, STRUT, 0, 0), 0, 0));
        renderer = this;
        updateBackground(isSelected);
        // Example: a glyph of 40 plus a template of 100 plus the 3-pixel inset gives a width of
        // 143; the height comes from the grid layout's preferred size.
        size.width = glyph.getWidth() + template.getWidth() + STRUT;
        size.height = getPreferredSize().height;
        renderer.setSize(size);
      }
      else
        renderer = createDefaultRenderer(container, element, type, isSelected, prefSize);
    }
    else if ( type == TagViewRenderer.ELEMENT_END )
      renderer = createDefaultRenderer(container, element, type, isSelected, prefSize);
      
    return renderer;
  }

  public void setNoBackground(boolean noBackground)
  { templateRenderer.setNoBackground(noBackground); }
  
  private void updateBackground(boolean isSelected)
  {
    if ( isSelected ) {
      setOpaque(true);
      setBackground(BackgroundRenderer.SELECTION_COLOR);
    }
    else
      setOpaque(false);
  }
}
