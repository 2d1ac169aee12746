package com.landarel.client;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Interface that must be implemented, and supported, for the particular content
 * component to appear as a "tab". There are several properties that it must
 * expose in order to make the document tabbed interface work correctly.
 */
public interface TabComponent
{
  /**
   * Add "property change" listeners to the component so that relevant tab
   * properties can respond to their property values changing.
   * 
   * @param listener the listener to add
   */
  public void addPropertyChangeListener( PropertyChangeListener listener );


  /**
   * Remove "property change" listeners from the component.
   * 
   * @param listener the listener to remove
   */
  public void removePropertyChangeListener( PropertyChangeListener listener );


  /**
   * Get the title for the tab.
   *
   * @return the title
   */
  public String getTitle();


  /**
   * Get the icon to display on the tab.
   *
   * @return the icon
   */
  public Icon getIcon();


  /**
   * Get the description to display as tool tip on the tab.
   *
   * @return the description
   */
  public String getDescription();


  /**
   * Get the text content of the component represented by this tab.
   *
   * @return the text
   */
  public String getContent();


  /**
   * Get the renderable Swing component for this tab.
   *
   * @return the component
   */
  public JComponent getComponent();


  /**
   * Indicate whether the document in the viewer has been changed/touched.
   *
   * @return true if the document has changed, else false
   */
  public boolean isContentChanged();


  /**
   * Indicate whether the document in the viewer is unsaved.
   *
   * @return true if the document is unsaved, otherwise false
   */
  public boolean isNew();


  /**
   * Indicate that the tab is now active.
   */
  public void activate();
}
