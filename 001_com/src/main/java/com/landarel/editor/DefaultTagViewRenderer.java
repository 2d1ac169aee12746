package com.landarel.editor;

import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.templates.ClientNodeNameTemplate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.Element;

public class DefaultTagViewRenderer extends JLabel implements TagViewRenderer
{
  /** Default color for tag background. */
  private static final Color BG_COLOR = Color.decode("#f2f2f2");
  /** Color for background when tag is selected. */
  private static final Color SELECTION_COLOR = UIManager.getColor("TextPane.selectionBackground");

  /** Used to draw the border of the tag. */
  private TagBorder lineBorder;
  
  public DefaultTagViewRenderer() { 
    setHorizontalAlignment(JLabel.CENTER);
    setOpaque(true);            // Needed to allow setting arbitrary background color
    updateBackground(false);    // Set initial background
    setForeground(Color.BLACK); // Set text to black
    setAlignmentX(0.0f);        // Keep anchored to left
    // Pixels around and between the various stuff in the border
    Border outsideBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    lineBorder = new TagBorder(Color.GRAY, 2);
    Border insideBorder = BorderFactory.createEmptyBorder(0, 1, 0, 0);
    setBorder(BorderFactory.createCompoundBorder(outsideBorder, BorderFactory.createCompoundBorder(lineBorder, insideBorder)));
  }

  public Component getTagViewRendererComponent(Container container, Element el,
      int type, boolean isSelected, Dimension prefSize)
  {
    updateBackground(isSelected);
    lineBorder.setOpenTag(type == TagViewRenderer.ELEMENT_START);
    setText( ClientNodeNameTemplate.formatNodeName( el.getName() ) );
    GuiUtils.layoutLabel( container.getSize(), this);
    return this;
  }

  /**
   * Set the color of the background according to the passed boolean.
   */
  private void updateBackground(boolean isSelected)
  { setBackground(isSelected ? SELECTION_COLOR : BG_COLOR); }
}
