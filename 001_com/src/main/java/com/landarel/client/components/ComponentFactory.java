/*
 * Static factories for buttons, check boxes, radio buttons, toggle buttons, labels and titled
 * borders, whose text is a resource key looked up with Inter.get. Every component text goes
 * through ComponentConfigurator, so a '&' in the looked-up string becomes the mnemonic and is
 * removed from the shown text. Borders take the looked-up text as their title directly, with no
 * mnemonic parsing.
 */
package com.landarel.client.components;

import com.landarel.client.util.Inter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

public class ComponentFactory
{
  public static JButton createCancelButton()
  {
    return createJButton("button.cancel");
  }
  
  /**
   * Titled border drawn over an etched border; the title is the looked-up text as is.
   */
  public static TitledBorder createEtchedTitledBorder(String key)
  {
    return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Inter.get(key));
  }
  
  public static JButton createJButton(String key)
  {
    JButton b = new JButton();
    ComponentConfigurator.setTextAndMnemonic(b, Inter.get(key));
    return b;
  }
  
  public static JCheckBox createJCheckBox(String key)
  {
    return createJCheckBox(key, false);
  }
  
  /**
   * The selected state is applied after the text, so the component begins checked or unchecked as
   * requested.
   */
  public static JCheckBox createJCheckBox(String key, boolean selected)
  {
    JCheckBox b = new JCheckBox();
    ComponentConfigurator.setTextAndMnemonic(b, Inter.get(key));
    b.setSelected(selected);
    return b;
  }
  
  public static JLabel createJLabel(String key)
  {
    JLabel l = new JLabel();
    ComponentConfigurator.setTextAndMnemonic(l, Inter.get(key));
    return l;
  }
  
  /**
   * align is passed to the JLabel constructor as the horizontal alignment.
   */
  public static JLabel createJLabel(String key, int align)
  {
    JLabel l = new JLabel("", align);
    ComponentConfigurator.setTextAndMnemonic(l, Inter.get(key));
    return l;
  }
  
  /**
   * The colon is added before mnemonic parsing, so a lookup of "&Name" gives the text "Name:" with
   * mnemonic 'N'.
   */
  public static JLabel createJLabelWithColumn(String key)
  {
    JLabel l = new JLabel();
    ComponentConfigurator.setTextAndMnemonic(l, Inter.get(key) + ":");
    return l;
  }
  
  public static JRadioButton createJRadioButton(String key)
  {
    return createJRadioButton(key, false);
  }
  
  /**
   * Like createJCheckBox, with the initial selection given by the caller.
   */
  public static JRadioButton createJRadioButton(String key, boolean selected)
  {
    JRadioButton b = new JRadioButton();
    ComponentConfigurator.setTextAndMnemonic(b, Inter.get(key));
    b.setSelected(selected);
    return b;
  }
  
  /**
   * Toggle buttons always start unselected; no selected overload exists.
   */
  public static JToggleButton createJToggleButton(String key)
  {
    JToggleButton b = new JToggleButton();
    ComponentConfigurator.setTextAndMnemonic(b, Inter.get(key));
    return b;
  }
  
  public static TitledBorder createTitledBorder(String key)
  {
    return BorderFactory.createTitledBorder(Inter.get(key));
  }
}
