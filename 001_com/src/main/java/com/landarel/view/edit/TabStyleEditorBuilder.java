/*
 * Turns a composite editor model into Swing components: each page becomes a one-column panel
 * stacking its editors' components top to bottom, and several pages are wrapped in tabs titled by
 * passing each page title through Inter.
 */
package com.landarel.view.edit;

import com.landarel.client.components.LayoutConstants;
import com.landarel.client.util.Inter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabStyleEditorBuilder implements LayoutConstants {
  public TabStyleEditorBuilder() {
  }

  public JComponent build(ICompositeEditorModel model) {
    // A single page is returned bare, with no tab or title; zero pages yield an empty tab pane.
    if (model.getPageCount() == 1) {
      return buildPage(model.getEditors(0));
    }
    JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP);
    for (int i = 0; i < model.getPageCount(); i++) {
      JComponent page = buildPage(model.getEditors(i));
      String pageTitle = Inter.get(model.getPageTitle(i));
      tabPane.addTab(pageTitle, page);
    }
    return tabPane;
  }

  private JComponent buildPage(IEditor[] editors) {
    TableLayout layout = new TableLayout();
    JComponent page = new JPanel(layout);

    layout.insertColumn(0, TableLayout.FILL);
    page.setLayout(layout);

    for (int i = 0; i < editors.length; i++) {
      layout.insertRow(i, TableLayout.PREFERRED);
      Component editorComponent = editors[i].getEditorComponent();
      // Column 0, row i, filled horizontally and centred vertically in its preferred-height row.
      page.add(editorComponent, "0," + i + ",F,C");
    }
    return page;
  }
}
