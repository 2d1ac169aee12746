/*
 * A modal dialog that wraps a SearchRequestPanel for building a repository search request. Its OK
 * button is labelled as a search button and is enabled only while the panel's request is valid.
 * prepare installs a change listener that re-checks validity. setSearchRequest detaches the
 * listener while it loads a request and then attaches RequestChangeListener in its place. Callers
 * read the result through getSearchRequest.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.search.SearchRequestPanel;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.search.SearchRequest;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for searhing for files in the repository
 *  
 */
public class DatabaseSearchDialog extends OKCancelDialog {

  private static final int DEFAULT_WIDTH = 500;
  
  private class RequestChangeListener implements ChangeListener {

    public void stateChanged(ChangeEvent e) {
      SearchRequest searchRequest = getSearchPanel().getSearchRequest();
      // A null request counts as invalid, so the button stays disabled.
      okButton.setEnabled(searchRequest != null && searchRequest.isValid());
    }
    
  }
  
  private static final String TITLE = Inter.get("dialog.title.dbSearch");
  
  /**
   * Standalone launcher for viewing the dialog. Because the dialog is modal, show blocks until it
   * is closed, and then the process exits.
   */
  public static void main(String[] args) {
    GuiUtils.setLookAndFeel();
    JFrame owner = new JFrame("DB search");
    owner.show();
    DatabaseSearchDialog dialog = new DatabaseSearchDialog(owner);
    dialog.show();
    System.exit(0);
  }
  
  /**
   * Creates the dialog. The resulting dialog is not visible by default.
   *  
   * @param owner owner of the dialog
   */
  public DatabaseSearchDialog(JFrame owner) {
    super(owner, TITLE, true);
    // pack finds the preferred height, then the width is forced to 500 while the packed height is
    // kept.
    pack();
    setSize(DEFAULT_WIDTH, getHeight());
    setLocationRelativeTo(owner);
    // The button starts disabled until the panel reports a valid request.
    okButton.setEnabled(false);
  }
  
  protected JComponent createMainPanel() {
    return new SearchRequestPanel(SearchRequestPanel.REQUEST_MODE);
  }
  
  protected JButton createOKButton() {
    return ComponentFactory.createJButton("button.search");
  }
  
  private SearchRequestPanel getSearchPanel() {
    // The cast assumes mainPanel holds the SearchRequestPanel built in createMainPanel.
    return (SearchRequestPanel) mainPanel;
  }
  
  /**
   * Returns the search request edited in the dialog.
   *  
   * @return search request edited in the dialog
   */
  public SearchRequest getSearchRequest() {
    return getSearchPanel().getSearchRequest();
  }
  
  protected void prepare() {
    super.prepare();
    getSearchPanel().setChangeListener(new ChangeListener() {

      public void stateChanged(ChangeEvent e) {
        okButton.setEnabled(getSearchRequest().isValid());
      }
      
    });
  }
  
  public void selectFileType(String uri) {
    getSearchPanel().selectFileType(uri);
  }
  
  public void setSearchRequest(SearchRequest searchRequest) {
    // The listener is removed first so that any change events raised while the request loads reach
    // no listener. Afterwards RequestChangeListener replaces the listener installed in prepare.
    getSearchPanel().setChangeListener(null);
    getSearchPanel().setSearchRequest(searchRequest);
    getSearchPanel().setChangeListener(new RequestChangeListener());
  }
}
