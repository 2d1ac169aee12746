/*
 * Renders Query entries in a list as HTML labels: "#id. " followed by the name in bold and, if the
 * description is not blank, the description on the following lines with each newline turned into a
 * line break. Any other value goes to the default renderer unchanged, and every cell gets 5 extra
 * pixels of left padding.
 */
package com.landarel.client.components.search;

import com.landarel.entity.Query;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Displays for each query additional information.
 */
class QueryListCellRenderer extends DefaultListCellRenderer {

  @Override
  public Component getListCellRendererComponent(final JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    if (value instanceof Query) {
      Query query = (Query) value;
      String title = query.getName();
      String description = query.getDescription();
      StringBuffer buf = new StringBuffer();
      buf.append("<html>");
      buf.append("#");
      buf.append(query.getId().longValue());
      buf.append(". ");
      buf.append("<b>");
      // String.valueOf turns a null name into the text "null", so escapeHtml never receives null.
      buf.append(escapeHtml(String.valueOf(title)));
      buf.append("</b>");
      if (description.trim().length() > 0) {
        buf.append("<br>");
        // Escaping comes before the newline replacement, so the inserted <br> tags are not escaped
        // themselves.
        buf.append(escapeHtml(description).replaceAll("\n", "<br>"));
      }
      buf.append("</html>");
      value = buf.toString();
    }
    JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // The compound border keeps the default renderer's own border and adds 5 pixels of empty space
    // on the left only.
    renderer.setBorder(BorderFactory.createCompoundBorder(
            renderer.getBorder(),
            BorderFactory.createEmptyBorder(0, 5, 0, 0)));
    return renderer;
  }

  private static String escapeHtml(String s) {
    // "&" must be replaced first, or the "&" inside "&lt;" and "&gt;" would be escaped again;
    // "a<b" becomes "a&lt;b".
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
