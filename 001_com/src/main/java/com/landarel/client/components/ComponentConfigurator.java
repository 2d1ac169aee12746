/*
 * Splits a label string that marks its mnemonic with '&' into display text and mnemonic, then
 * applies both to a button or a label. Only the first '&' is honoured, and a string with no usable
 * marker sets the text alone.
 */
package com.landarel.client.components;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

public class ComponentConfigurator
{
  private static final char AMP = '&';
  
  public static class TextAndMnemonic
  {
    int mnemonic;
    String text;
    
    public TextAndMnemonic(String text, int mnemonic)
    {
      this.text = text;
      this.mnemonic = mnemonic;
    }
    
    public int getMnemonic()
    {
      return mnemonic;
    }
    
    public String getText()
    {
      return text;
    }
  }
  
  public static TextAndMnemonic getTextAndMnemonic(String text)
  {
    return parseText(text);
  }
  
  /**
   * Example: "Save &As" gives the text "Save As" and mnemonic 'A'. A trailing lone '&' is left in
   * place and gives no mnemonic; zero means none.
   */
  private static TextAndMnemonic parseText(String text)
  {
    char mnemonic = '\000';
    int index = text.indexOf('&');
    if ((index >= 0) && (index + 1 < text.length()))
    {
      mnemonic = text.charAt(index + 1);
      text = text.substring(0, index) + text.substring(index + 1);
    }
    TextAndMnemonic textAndMnemonic = new TextAndMnemonic(text, mnemonic);
    return textAndMnemonic;
  }
  
  public static void setTextAndMnemonic(AbstractButton button, String text)
  {
    TextAndMnemonic textAndMnemonic = parseText(text);
    button.setText(textAndMnemonic.text);
    // A zero mnemonic is skipped, so any mnemonic already on the button is kept.
    if (textAndMnemonic.mnemonic != 0) {
      button.setMnemonic(textAndMnemonic.mnemonic);
    }
  }
  
  public static void setTextAndMnemonic(JLabel label, String text)
  {
    TextAndMnemonic textAndMnemonic = parseText(text);
    label.setText(textAndMnemonic.text);
    if (textAndMnemonic.mnemonic != 0) {
      label.setDisplayedMnemonic(textAndMnemonic.mnemonic);
    }
  }
}
