package galrovel.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import galrovel.awt.RowColumnLayout;
import galrovel.awt.SEToolkit;

/**
 * Prints any AWT Component, scaling and anchoring it over one or more pages.
 * JTextComponents can be paged as text, so that page breaks fall between
 * the views of the text rather than in the middle of a line.
 * <p>
 * An optional page setup dialog with a preview lets the user adjust margins,
 * orientation, paper size, scale, anchor position and number of copies.
 */
public class Printer {

  /**
   * Use UNLIMITED_PAGES to specify no page limits.
   */
  public static final int UNLIMITED_PAGES = 0;
  public static final int NORTHWEST = 0;
  public static final int NORTH = 1;
  public static final int NORTHEAST = 2;
  public static final int WEST = 3;
  public static final int CENTER = 4;
  public static final int EAST = 5;
  public static final int SOUTHWEST = 6;
  public static final int SOUTH = 7;
  public static final int SOUTHEAST = 8;
  private static final int INCH=72;
  private static final int m_maxProbeDepth = 3; //How far down the data structures do we scan for change of page?
  private static final boolean m_license = true;
  private static final String[] m_anchorStr = new String [] {
    "Top Left", "Top Center", "Top Right",
    "Center Left", "Center", "Center Right",
    "Bottom Left", "Bottom Center", "Bottom Right"
  };
  private Spy m_spy;
  private Component m_comp;
  private Frame m_frame;
  private double m_scaleFactor;
  private double m_defaultTextScale; //What scale to we use initially for text
  private PrinterJob m_printerJob;
  private PageFormat m_pageFormat;
  private PageFormat m_defaultFormat;
  private ScalePanel m_scalePanel = null;
  private int m_defaultMaxWidth;
  private int m_defaultMaxHeight;
  private boolean m_pageSetup;
  private boolean m_printerSetup;
  private boolean m_nativePageSetup;
  private boolean m_autoOrient;
  private boolean m_userOriented;
  private boolean m_textFormating;
  private boolean m_defaultTextFormating;
  private int m_defaultAnchor;
  private int m_anchor;
  private int m_copies;
  private PrintView m_textView;

  /**
   * Creates a printer without a parent frame. The frame used for the
   * dialogs is looked up from the printed component.
   */
  public Printer() {
    this(null);
  }
  
  /**
   * This class may be instantiated once for all
   * components in the container system.
   * @param frame parent frame of the dialogs
   */
  public Printer(Frame frame) {
    m_printerJob = PrinterJob.getPrinterJob();
    restoreDefaults();
    m_frame = frame;
    m_spy = new Spy();
  }
  /**
   * Specifies the default orientation of the printer
   * @param orientation PageFormat.LANDSCAPE or PageFormat.PORTRAIT
   */
  public void setDefaultOrientation(int orientation) {
    m_defaultFormat.setOrientation(orientation);
    m_defaultFormat = m_printerJob.validatePage(m_defaultFormat);
    m_userOriented = true;
  }

  /**
   * Find the default orientation of printer
   * @return default orientation, either PageFormat.LANDSCAPE or PageFormat.PORTRAIT
   */
  public int getDefaultOrientation() {
    return m_defaultFormat.getOrientation();
  }

  /**
   * Set the default margins and thereby the imageable area of the paper.
   * @param top margins on an imaginary paper in inches
   * @param bottom in inches
   * @param left in inches
   * @param right in inches
   */
  public void setDefaultMargins(double top, double bottom, double left, double right) {
    m_spy.setMargins(m_defaultFormat, top*INCH, bottom*INCH, left*INCH, right*INCH);
    m_defaultFormat = m_printerJob.validatePage(m_defaultFormat);
  }
  
  /**
   * Scales the printable component when it's width exceeds
   * these many pages.
   * @param maxWidth upper limit on the number of pages wide, or UNLIMITED_PAGES
   */
  public void setDefaultMaxWidth(int maxWidth) {
    m_defaultMaxWidth = Math.max(maxWidth, UNLIMITED_PAGES);
  }
  
  /**
   * Get the default max width.
   * @return the upper limit on the number of pages wide
   */
  public int getDefaultMaxWidth() {
    return m_defaultMaxWidth;
  }
  
  /**
   * Scales the printable component when it's height exceeds
   * these many pages.
   * @param maxHeight upper limit on the number of pages high, or UNLIMITED_PAGES
   */
  public void setDefaultMaxHeight(int maxHeight) {
    m_defaultMaxHeight = Math.max(maxHeight, UNLIMITED_PAGES);
  }
  
  /**
   * Get the default max height.
   * @return the upper limit on the number of pages high
   */
  public int getDefaultMaxHeight() {
    return m_defaultMaxHeight;
  }
  
  /**
   * Adjust the default paper size.
   * @param width in inches
   * @param height in inches
   */
  public void setDefaultPaperSize(double width, double height) {
    m_spy.setPaperSize(m_defaultFormat, width*INCH, height*INCH);
  }
  
  /**
   * Inquire the defined paper width
   * @return width of the paper in whole inches
   */
  public double getDefaultPaperWidth() {
    return (int)(m_defaultFormat.getWidth() / INCH);
  }

  /**
   * Inquire the defined paper height
   * @return height of the paper in whole inches
   */
  public double getDefaultPaperHeight() {
    return (int)(m_defaultFormat.getHeight() / INCH);
  }
  
  /**
   * Enable the native platform print dialog.
   * Disabled by default.
   * @param printerSetup will be set accordingly
   * @see #setPageSetupEnabled
   */
  public void setNativePrinterSetupEnabled(boolean printerSetup) {
    m_printerSetup = printerSetup;
  }
  
  /**
   * Inquire whether the native print dialog is shown.
   * @return currently enabled printer setup UI
   */
  public boolean isNativePrinterSetupEnabled() {
    return m_printerSetup;
  }

  /**
   * Enable the native platform page setup dialog.
   * Disabled by default.
   * @param pageSetup will be set accordingly
   */
  public void setNativePageSetupEnabled(boolean pageSetup) {
    m_nativePageSetup = pageSetup;
  }
  
  /**
   * Inquire whether the native page setup dialog is shown.
   * @return currently enabled native page setup dialog
   */
  public boolean isNativePageSetupEnabled() {
    return m_nativePageSetup;
  }
  
  /**
   * Enable the built-in page setup dialog with preview.
   * Enabled by default.
   * @param pageSetup will be set accordingly
   */
  public void setPageSetupEnabled(boolean pageSetup) {
    m_pageSetup = pageSetup;
  }
  
  /**
   * Inquire whether the built-in page setup dialog is shown.
   * @return currently enabled page setup dialog
   */
  public boolean isPageSetupEnabled() {
    return m_pageSetup;
  }
  
  /**
   * Enables or disables auto orientation of this component.
   * Will not auto orient if a default orientation has been set.
   * The default is orientation enabled.
   * @param autoOrient if ture will automatically change the printer's orientation
   * to best fit the size of the given printable component
   */
  public void setAutoOrientEnabled(boolean autoOrient) {
    m_autoOrient = autoOrient;
  }
  
  /**
   * Inquire if auto orientation is enabled
   * @return if "wide" components will be re-oriented
   */
  public boolean isAutoOrientEnabled() {
    return m_autoOrient;
  }
  
  /**
   * Get the default printing scale factor for text.
   * This is used only for JTextComponents.
   * @return the current scale factor on text components
   */
  public double getDefaultTextScale() {
    return m_defaultTextScale;
  }
  
  /**
   * Set the default printing scale factor for text.
   * This is used only for JTextComponents.
   * @param defaultTextScale controls the initial scale factor on text components
   */
  public void setDefaultTextScale(double defaultTextScale) {
    m_defaultTextScale = defaultTextScale;
  }
  
  /**
   * Toggles on/off text paging of JTextComponents. Enabled by default.
   * @param defaultTextFormating true if the next and subsequent print jobs will page
   * JTextComponents as text, or false if they are paged as images
   */
  public void setDefaultTextFormatingEnabled(boolean defaultTextFormating) {
    m_defaultTextFormating = defaultTextFormating;
  }
  
  /**
   * Enquire the default behavior of printing JTextComponents.
   * @return If it will try to break pages between lines
   * @see #isFormatedAsText
   */
  public boolean isDefaultTextFormatingEnabled() {
    return m_defaultTextFormating;
  }

  /**
   * Inquire whether the given component will be paged as text by default.
   * @param comp any given component
   * @return whether comp gets the special text paging routines
   * @see #isDefaultTextFormatingEnabled
   */
  public boolean isFormatedAsText(Component comp) {
    return m_defaultTextFormating && comp instanceof JTextComponent;
  }

  /**
   * Set the default anchor position when printing.
   * The value is one of #NORTH #NORTHEAST #NORTHWEST
   * #EAST #CENTER #WEST #SOUTHEAST #SOUTHWEST #SOUTH
   * @param anchor must be one of the anchor constants
   */
  public void setDefaultAnchor(int anchor) {
    if(anchor < NORTHWEST || anchor > SOUTHEAST)
      throw new IllegalArgumentException("invalid anchor value");
    m_defaultAnchor = anchor;
  }
  /**
   * Get the default printing anchor position.
   * The value is one of #NORTH #NORTHEAST #NORTHWEST
   * #EAST #CENTER #WEST #SOUTHEAST #SOUTHWEST #SOUTH
   * @return the default anchor position
   */
  public int getDefaultAnchor() {
    return m_defaultAnchor;
  }
  /**
   * Restores all default printer values to system defaults
   */
  public void restoreDefaults() {
    m_defaultFormat = m_printerJob.defaultPage();
    m_pageSetup = true;
    m_defaultMaxWidth = 0;
    m_defaultMaxHeight = 0;
    m_autoOrient = true;
    m_nativePageSetup = false;
    m_printerSetup = false;
    m_defaultAnchor = NORTHWEST;
    m_userOriented = false;
    m_defaultTextFormating = true;
    m_defaultTextScale = 1.0;
  }

  /**
   * Print the given component in a single copy.
   * @see #print(Frame, Component, int)
   * @param document the GUI to scale and spit out to a printer
   * @return if job was accepted and started
   */
  public boolean print(Component document) {
    return print(m_frame, document, 1);
  }

  /**
   * Print the given component.
   * @see #print(Frame, Component, int)
   * @param document the GUI to scale and spit out to a printer
   * @param copies number of copies
   * @return if job was accepted and started
   */
  public boolean print(Component document, int copies) {
    return print(m_frame, document, copies);
  }

  /**
   * Print the given component, showing the enabled dialogs first.
   * @param frame parent frame of the dialogs; looked up from the component if null
   * @param document the GUI to scale and spit out to a printer
   * @param copies number of copies
   * @return if job was accepted and started
   */
  public boolean print(Frame frame, Component document, int copies) {
    String[] options;

    m_comp = document;
    if(m_comp == null)
      throw new IllegalArgumentException("Component cannot be null");
    m_anchor = m_defaultAnchor;
    m_copies = copies;
    if(copies <= 0)
      throw new IllegalArgumentException("Number of copies must be greater than zero");
    m_frame = frame;
    if(m_frame == null) {
      m_frame = SEToolkit.getFrame(m_comp);
    }
    m_pageFormat = (PageFormat) m_defaultFormat.clone();
    if(mayFormatAsText(document)) {
      m_textFormating = m_defaultTextFormating;
      m_scaleFactor = m_defaultTextScale;
      m_textView = new PrintView(m_comp);
    } else {
      m_textFormating = false;
      m_scaleFactor = 1.0;
    }
    if(m_autoOrient && !m_userOriented && m_comp.getSize().width > m_comp.getSize().height
    && (m_anchor == CENTER || m_spy.getNumberOfPages() > 1)) {
      m_pageFormat.setOrientation(PageFormat.LANDSCAPE);
      if(mayFormatAsText(document)) m_textView.invalidate();
    }
    if (m_defaultMaxWidth > 0 && (m_comp.getSize().width*m_scaleFactor/m_pageFormat.getImageableWidth() > m_defaultMaxWidth
    && !m_textFormating))
      m_scaleFactor = m_pageFormat.getImageableWidth() * m_defaultMaxWidth / m_comp.getSize().width;
    if (m_defaultMaxHeight > 0 && (m_comp.getSize().height*m_scaleFactor/m_pageFormat.getImageableHeight() > m_defaultMaxHeight
    && !m_textFormating))
      m_scaleFactor = m_pageFormat.getImageableHeight() * m_defaultMaxHeight / m_comp.getSize().height;

    //Step 1. Built-in page setup dialog
    if(m_frame != null && m_pageSetup) {
      options = new String[]{"Ok", "Cancel",};
      if(m_scalePanel == null) {
        m_scalePanel = new ScalePanel(this, m_spy);
      }
      m_scalePanel.init();
      if(JOptionPane.showOptionDialog(m_frame, m_scalePanel, "Page Setup",
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
      null, options, null) != 0) return false;
      m_frame.repaint();
      try {
        Thread.sleep(100); //Give the frame a moment to repaint
      }
      catch(Exception NPE) {}
    }

    //Step 2. Native page setup dialog
    m_printerJob.setCopies(m_copies);
    if(m_nativePageSetup) {
      m_pageFormat = m_printerJob.pageDialog(m_pageFormat);
      m_frame.repaint();
      try {
        Thread.sleep(100); //Give the frame a moment to repaint
      }
      catch(Exception NPE) {}
    }

    //Step 3. Native print dialog
    if(m_printerSetup) {
      if(!m_printerJob.printDialog()) {
        return false;
      }
      m_frame.repaint();
      try {
        Thread.sleep(100); //Give the frame a moment to repaint
      }
      catch(Exception NPE) {}
    }

    if(willFormatAsText(document))
      m_textView.invalidate();
    m_printerJob.setPrintable(m_spy);
    m_printerJob.setPageable(m_spy);
    try {
      m_printerJob.print();
      return true;
    }
    catch(Exception e) {
	  if(m_frame != null) JOptionPane.showMessageDialog(m_frame, "Printer exception: " + e.getMessage());
      else System.err.println("Printer exception " + e);
    }
    return false;
  }

  private boolean mayFormatAsText(Component comp) {
    return comp instanceof JTextComponent;
  }

  private boolean willFormatAsText(Component comp) {
    return m_textFormating && mayFormatAsText(comp);
  }
  private class Spy implements Printable, Pageable {
    /**
     * Number of pages needed for the component at the current scale,
     * or UNKNOWN_NUMBER_OF_PAGES if there is no component.
     */
    public int getNumberOfPages() {
      if(m_comp == null) return Pageable.UNKNOWN_NUMBER_OF_PAGES;
      if(willFormatAsText(m_comp))
        return m_textView.getNumberOfPages();
      return (int)Math.ceil((m_comp.getSize().height*m_scaleFactor) /
                m_pageFormat.getImageableHeight()) *
             (int)Math.ceil((m_comp.getSize().width*m_scaleFactor) /
                m_pageFormat.getImageableWidth());
    }
    public int getPagesWide() {
      if(willFormatAsText(m_comp))
        return 1;
      return (int)Math.ceil((m_scaleFactor*m_comp.getSize().width) /
                m_pageFormat.getImageableWidth());
    }
    public synchronized PageFormat getPageFormat(int page) {
      return m_pageFormat;
    }
    public int getTopOfPage(int page) {
      if(willFormatAsText(m_comp))
        return m_textView.getTopOfPage(page);
      return (int) ((page / (int)Math.ceil((m_comp.getSize().width*m_scaleFactor) /
                m_pageFormat.getImageableWidth())) *
                m_pageFormat.getImageableHeight() / m_scaleFactor);
    }
    public void print(Graphics2D g2) {
      if(willFormatAsText(m_comp))
        m_textView.print(g2);
      else
        m_comp.print(g2);
    }
    public Printable getPrintable(int i){return this;}
    public int print(Graphics g,PageFormat f,int i) throws PrinterException {
      Graphics2D g2 = (Graphics2D) g;
      int numXpages = getPagesWide();
      int numYpages = getNumberOfPages() / numXpages;
      if(i >= (numXpages*numYpages)) {
        return Printable.NO_SUCH_PAGE;
      }
      g2.translate(f.getImageableX(), f.getImageableY());
      int pageBegin = getTopOfPage(i);
      if(i < getNumberOfPages()-numXpages){
        int pageEnd = getTopOfPage(i+numXpages);
        g2.setClip(0, 0, (int) f.getImageableWidth()+1,
          (int)((pageEnd - pageBegin) * m_scaleFactor) + 1);
      } else {
        g2.setClip(0, 0, (int) f.getImageableWidth()+1,
          (int) f.getImageableHeight()+1);
      }
      double offsetX =0, offsetY=0;
      switch (m_anchor) {
      case NORTHWEST :
        break;
      case WEST :
      case CENTER :
      case EAST :
        offsetY = (f.getImageableHeight()*numYpages - m_comp.getSize().height*m_scaleFactor)/2;
        break;
      case SOUTHWEST :
      case SOUTH :
      case SOUTHEAST :
        offsetY = f.getImageableHeight()*numYpages - m_comp.getSize().height*m_scaleFactor;
        break;
      }
      switch (m_anchor) {
      case NORTH :
      case CENTER :
      case SOUTH :
        offsetX = (f.getImageableWidth()*numXpages - m_comp.getSize().width*m_scaleFactor)/2;
        break;
      case NORTHEAST :
      case EAST :
      case SOUTHEAST :
        offsetX = f.getImageableWidth()*numXpages - m_comp.getSize().width*m_scaleFactor;
        break;
      }
      g2.translate(offsetX, offsetY);
      g2.translate(0-(i % numXpages)*f.getImageableWidth(), 0-pageBegin*m_scaleFactor);
      g2.scale(m_scaleFactor, m_scaleFactor);
      print(g2);
      return Printable.PAGE_EXISTS;
    }
    //Utility function for manipulating margins
    protected void setMargins(PageFormat pf, double top, double bottom, double left, double right) {
      Paper p = pf.getPaper();
      switch (pf.getOrientation()) {
      case PageFormat.LANDSCAPE :
        p.setImageableArea(top,right,p.getWidth()-(top+bottom),p.getHeight()-(left+right));
        break;
      case PageFormat.PORTRAIT :
        p.setImageableArea(left,top,p.getWidth()-(left+right),p.getHeight()-(top+bottom));
        break;
      case PageFormat.REVERSE_LANDSCAPE :
        p.setImageableArea(bottom,left,p.getWidth()-(top+bottom),p.getHeight()-(left+right));
        break;
      }
      pf.setPaper(p);
    }
    //Utility function for manipulating the paper size
    protected void setPaperSize(PageFormat pf, double width, double height) {
      Paper p = pf.getPaper();
      Paper p0 = (Paper) p.clone();
      p.setSize(width, height);
      p.setImageableArea(p0.getImageableX(),
        p0.getImageableY(),
        p0.getImageableWidth()-(p0.getWidth()-width),
        p0.getImageableHeight()-(p0.getHeight()-height));
      pf.setPaper(p);
    }
  }

  /**
   * Take a text component, wrap the lines on the given paper
   * and produce an arbitrary number of pages
   * with page breaks between the views of the text.
   */
  private class PrintView {
    View m_rootView = null;
    int[] m_pageBreaks = null;
    int m_height = 0;
    JTextComponent m_tcomp = null;
    
    PrintView(Component tcomp) {
      m_tcomp = (JTextComponent)tcomp;
      invalidate();
    }
    void invalidate() {
      int pageWidth = (int) ( m_pageFormat.getImageableWidth() / m_scaleFactor );
      m_pageBreaks = null;
      ViewFactory vf = m_tcomp.getUI().getEditorKit(m_tcomp).getViewFactory();
      m_rootView = vf.create(m_tcomp.getDocument().getDefaultRootElement());
      m_rootView.setParent(new ParentView(m_rootView, vf, m_tcomp));
      m_rootView.setSize(pageWidth, 1);
      m_height = (int) m_rootView.getPreferredSpan(View.Y_AXIS); 
    }

    void validate() {
      int pageWidth = (int) ( m_pageFormat.getImageableWidth() / m_scaleFactor );
      int pageTop = 0;
      Dimension breakPoint = new Dimension();
      int pageHeight = (int) ( m_pageFormat.getImageableHeight() / m_scaleFactor );
      Vector pages = new Vector();
      breakPoint.height = 0;
      while (pageTop + pageHeight < m_height) {
        breakPoint.width = 0;
        breakPoint = findPageBreak(m_rootView, pageTop, pageTop + pageHeight, breakPoint, 0, 
                                   new Rectangle(0, 0, pageWidth, m_height));
        pageTop = breakPoint.height;
        pages.addElement(new Integer(pageTop));
      }
      m_pageBreaks = new int[pages.size()];
      for (int i=0; i < pages.size(); i++) {
        m_pageBreaks[i] = ((Integer)pages.elementAt(i)).intValue();
      }
    }
    
    /**
     * Prints the entire model to the given graphics context.
     *
     * @param g the graphics context
     */
    public void print(Graphics g) {
      if(m_pageBreaks == null) validate();
      //Render it all; the clip selects the page
      int pageWidth = (int) ( m_pageFormat.getImageableWidth() / m_scaleFactor );
      m_rootView.paint(g, new Rectangle(0, 0, pageWidth, m_height));
      int childCount = m_rootView.getViewCount();
      int height = 0;
      Rectangle rcc = new Rectangle(0, 0, pageWidth, m_height);
      for (int x=0; x < childCount; x++) {
        View cv = m_rootView.getView(x);
        Rectangle chi = (Rectangle) m_rootView.getChildAllocation(x, rcc);
      } 
    }

    /**
     * Returns number of printable pages.
     */
    public int getNumberOfPages() {
      if(m_pageBreaks == null) validate();
      return m_pageBreaks.length+1;
    }
    
    /**
     * Returns the top of the given page in view coordinates.
     */
    public int getTopOfPage(int page) {
      if (page <= 0) { return 0; }
      if(m_pageBreaks == null) validate();
      return m_pageBreaks[page-1];
    }
    

    /**
     * Finds where to break the page between pageTop and pageBottom.
     * The width of breakPoint holds the depth of the best candidate found
     * so far (deeper wins, then lower), its height the position of the break.
     */
    Dimension findPageBreak(View v, int pageTop, int pageBottom, 
                            Dimension breakPoint, int depth, Rectangle rcc) {
      int childCount = v.getViewCount();
      depth++;
      int breakCandidate;
      int newTop = pageTop;
      int newBottom = pageBottom;
      for (int x=0; x < childCount; x++) {
        View cv = v.getView(x);
        Rectangle r = (Rectangle) v.getChildAllocation(x, rcc);
        if (r != null) {
	      int candidateTop = r.y;
	      int candidateBottom = r.y + r.height;
          if (candidateTop > pageBottom) { break; }
          if (candidateTop > pageTop) {
            breakCandidate = depth;
            if (breakCandidate > breakPoint.width
                || (breakCandidate == breakPoint.width
                    && breakPoint.height < candidateTop)) {
              breakPoint.height = candidateTop;
              breakPoint.width = breakCandidate;
            }
          }
        }
      }

      if (breakPoint.width == 0 && depth < m_maxProbeDepth) { //We have to go deeper
        for (int x=0; x < childCount; x++) {
          View cv = v.getView(x);
          Rectangle chi = (Rectangle) v.getChildAllocation(x, rcc);
          
          if (cv.getViewCount() > 0 && chi != null) {
            breakPoint = findPageBreak(cv, pageTop, pageBottom, breakPoint, depth, chi);
          }
        }
      }
      //If we've failed all levels, break at given page size
      if (breakPoint.width == 0) {
        breakPoint.height = pageBottom;
      }
      return breakPoint;
    }
  }

  /**
   * Wrapper View class to act as a conduit for the JTextComponent
   * to the ViewFactory.
   */
  static class ParentView extends View {
    ViewFactory viewFactory;
    Container container;
    public ParentView(View viewToWrap, ViewFactory factory, Container c) {
	  super( viewToWrap.getElement() );
      viewFactory = factory;
      container = c;
    }
    public ViewFactory getViewFactory() {
      return viewFactory;
    }
    public Container getContainer() {
      return container;
    }
    public void paint(Graphics g, Shape allocation) { return; }
    public float getPreferredSpan(int i) { return 0f; }
    public int viewToModel(float x, float y, Shape s, Position.Bias[] b) { return 0; }
    public Shape modelToView(int i, Shape s, Position.Bias b) throws BadLocationException { return s; }
  }
  private static class ScalePanel extends JPanel implements ActionListener, FocusListener {
    boolean m_validate;
    JRadioButton m_portrait;
    JRadioButton m_landscape;
    JTextField m_leftMargin;
    JTextField m_rightMargin;
    JTextField m_topMargin;
    JTextField m_bottomMargin;
    JTextField m_scale;
    JTextField m_width;
    JTextField m_height;
    JComboBox m_page;
    JComboBox m_paper;
    JComboBox m_anchorPos;
    JTextField m_paperWidth;
    JTextField m_paperHeight;
    JTextField m_copyNum;
    JCheckBox m_isText;
    JLabel m_numPages;
    PreviewPanel m_preview;
    private final Printer owner;
    /**
     * Create the page setup panel.
     * @param spy printable rendered in the preview
     */
    ScalePanel(Printer printer, Printable spy) {
      owner = printer;
      m_validate = false;
      m_numPages = new JLabel();
      GridBagConstraints c;

      setLayout(new GridBagLayout());
      c = new GridBagConstraints();
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.HORIZONTAL;

      JPanel imagePanel = new JPanel();
      imagePanel.setBorder(BorderFactory.createTitledBorder("Image Info"));
      imagePanel.setLayout(new GridBagLayout());
      c.gridwidth = 1;
      imagePanel.add(new JLabel("Width (pg) ", SwingConstants.RIGHT), c);
      imagePanel.add(m_width = new JTextField(5), c);
      m_width.addActionListener(this);
      m_width.addFocusListener(this);
      imagePanel.add(new JLabel("Scale (%) ", SwingConstants.RIGHT), c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      imagePanel.add(m_scale = new JTextField(5), c);
      m_scale.addActionListener(this);
      m_scale.addFocusListener(this);
      c.gridwidth = 1;
      c.gridheight = GridBagConstraints.REMAINDER;
      imagePanel.add(new JLabel("Height (pg) ", SwingConstants.RIGHT), c);
      imagePanel.add(m_height = new JTextField(5), c);
      m_height.addActionListener(this);
      m_height.addFocusListener(this);
      c.gridwidth = GridBagConstraints.REMAINDER;
      imagePanel.add(m_isText = new JCheckBox("Text paging"), c);
      m_isText.addActionListener(this);
      m_isText.setForeground(m_numPages.getForeground());

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;
      c.gridheight = 1;
      add(imagePanel, c);
      c.gridx = 2;
      c.gridy = 0;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.SOUTH;
      c.fill = GridBagConstraints.BOTH;
      JPanel previewPanel = new JPanel();
      previewPanel.setLayout(new BorderLayout());
      m_preview = new PreviewPanel(printer, spy, 0.1);
      previewPanel.add("Center",m_preview);
      JPanel miniPanel = new JPanel();
      miniPanel.setLayout(new RowColumnLayout(0,1));
      JPanel subMiniPanel = new JPanel();
      subMiniPanel.add(new JLabel("Preview page "));
      subMiniPanel.add(m_page = new JComboBox());
      m_page.setEditable(false);
      m_page.addActionListener(this);
      m_page.setForeground(m_numPages.getForeground());
      subMiniPanel.add(new JLabel(" of "));
      subMiniPanel.add(m_numPages);
      miniPanel.add(subMiniPanel);
      subMiniPanel = new JPanel();
      subMiniPanel.add(new JLabel("Anchor ", SwingConstants.RIGHT));
      subMiniPanel.add(m_anchorPos = new JComboBox(m_anchorStr));
      m_anchorPos.setForeground(m_numPages.getForeground());
      m_anchorPos.addActionListener(this);
      miniPanel.add(subMiniPanel);
      subMiniPanel = new JPanel();
      subMiniPanel.add(new JLabel("Number of copies ", SwingConstants.RIGHT));
      subMiniPanel.add(m_copyNum = new JTextField(3));
      m_copyNum.addActionListener(this);
      m_copyNum.addFocusListener(this);
      miniPanel.add(subMiniPanel);
      previewPanel.add("South", miniPanel);
      add(previewPanel, c);

      c.gridx = 0;
      c.gridy = 1;
      c.gridheight = GridBagConstraints.RELATIVE;
      c.gridwidth = 2;
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.HORIZONTAL;
      JPanel marginPanel = new JPanel();
      marginPanel.setBorder(BorderFactory.createTitledBorder("Margins (inches)"));
      marginPanel.setLayout(new RowColumnLayout(2,4,5,5));
      marginPanel.add(new JLabel("Left:"));
      marginPanel.add(m_leftMargin = new JTextField(4));
      m_leftMargin.addActionListener(this);
      m_leftMargin.addFocusListener(this);
      marginPanel.add(new JLabel("Right:"));
      marginPanel.add(m_rightMargin = new JTextField(4));
      m_rightMargin.addActionListener(this);
      m_rightMargin.addFocusListener(this);
      marginPanel.add(new JLabel("Top:"));
      marginPanel.add(m_topMargin = new JTextField(4));
      m_topMargin.addActionListener(this);
      m_topMargin.addFocusListener(this);
      marginPanel.add(new JLabel("Bottom:"));
      marginPanel.add(m_bottomMargin = new JTextField(4));
      m_bottomMargin.addActionListener(this);
      m_bottomMargin.addFocusListener(this);
      add(marginPanel, c);

      c.gridx = 0;
      c.gridy = 2;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.gridwidth = 1;
      JPanel orientationPanel = new JPanel();
      orientationPanel.setBorder(BorderFactory.createTitledBorder("Orientation"));
      orientationPanel.setLayout(new RowColumnLayout(2,1));
      orientationPanel.add(m_portrait = new JRadioButton("Portrait"));
      m_portrait.addActionListener(this);
      m_portrait.setForeground(m_numPages.getForeground());
      orientationPanel.add(m_landscape = new JRadioButton("Landscape"));
      m_landscape.addActionListener(this);
      m_landscape.setForeground(m_numPages.getForeground());
      ButtonGroup gp = new ButtonGroup();
      gp.add(m_portrait);
      gp.add(m_landscape);
      add(orientationPanel, c);
      c.gridx = 1;
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.fill = GridBagConstraints.BOTH;
      JPanel paperPanel = new JPanel();
      paperPanel.setBorder(BorderFactory.createTitledBorder("Paper Size (inches)"));
      paperPanel.setLayout(new RowColumnLayout(2,2,5,5));

      paperPanel.add(new JLabel(" Width "));
      paperPanel.add(m_paperWidth = new JTextField(5));
      m_paperWidth.addActionListener(this);
      m_paperWidth.addFocusListener(this);
      paperPanel.add(new JLabel(" Height "));
      paperPanel.add(m_paperHeight = new JTextField(5));
      m_paperHeight.addActionListener(this);
      m_paperHeight.addFocusListener(this);
      add(paperPanel, c);
    }
    /**
     * Resync and render page setup panel for display.
     */
    public void init() {
      owner.m_anchor = owner.m_defaultAnchor;
      m_anchorPos.removeActionListener(this);
      m_anchorPos.setSelectedIndex(owner.m_anchor);
      m_anchorPos.addActionListener(this);
      //Resync calculation and UI initialization
      m_page.removeActionListener(this); //Don't trigger a preview while resetting the combo box
      m_page.setSelectedItem("1");
      m_page.addActionListener(this);

      if(owner.willFormatAsText(owner.m_comp))
        m_isText.setSelected(true);
      else
        m_isText.setSelected(false);

      update();
    }

    /**
     * Show the mapping between given conversion factor and how many pages it takes
     * to hold the thing.
     */
    synchronized void update() {
      if(m_validate) {
        owner.m_pageFormat = owner.m_printerJob.validatePage(owner.m_pageFormat);
        m_validate = false;
      }
      if(owner.m_pageFormat.getOrientation() == PageFormat.LANDSCAPE)
        m_landscape.setSelected(true);
      else
        m_portrait.setSelected(true);
      m_leftMargin.setText(String.valueOf(Math.round(100 * owner.m_pageFormat.getImageableX()/INCH)/100.0));
      m_rightMargin.setText(String.valueOf(Math.round(100 *
          (owner.m_pageFormat.getWidth()-owner.m_pageFormat.getImageableWidth()-owner.m_pageFormat.getImageableX())/INCH)/100.0));
      m_topMargin.setText(String.valueOf(Math.round(100 * owner.m_pageFormat.getImageableY()/INCH)/100.0));
      m_bottomMargin.setText(String.valueOf(Math.round(100 *
          (owner.m_pageFormat.getHeight()-owner.m_pageFormat.getImageableHeight()-owner.m_pageFormat.getImageableY())/INCH)/100.0));
      if(owner.willFormatAsText(owner.m_comp)) {
        m_width.setText("1.0");
        m_width.setEnabled(false);
        m_height.setEnabled(false);
      } else
      try {
        m_width.setText(String.valueOf(Math.round(100 * (owner.m_comp.getSize().width*owner.m_scaleFactor)/owner.m_pageFormat.getImageableWidth())/100.0));
      } catch(Exception NPE) {}
      try {
        m_scale.setText(String.valueOf(Math.round(100*owner.m_scaleFactor)));
      } catch(Exception NPE) {}
      try {
        m_height.setText(String.valueOf(Math.round(100 * (owner.m_comp.getSize().height*owner.m_scaleFactor)/owner.m_pageFormat.getImageableHeight())/100.0));
      } catch(Exception NPE) {}
      int numPages = owner.m_spy.getNumberOfPages();

      m_numPages.setText(String.valueOf(numPages));

      m_page.removeActionListener(this); //Don't trigger a preview while refilling the combo box
      if(m_page.getSelectedIndex() >= numPages)
        m_page.setSelectedIndex(-1);

      if(numPages != m_page.getItemCount()) {
        //Fill drop down page selections
        m_page.removeAllItems();
        for(int i=0; i<numPages; ++i) {
          m_page.addItem(String.valueOf(i+1));
        }
      }
      m_page.addActionListener(this);
      owner.m_anchor = m_anchorPos.getSelectedIndex();
      m_preview.showPage(m_page.getSelectedIndex());
      try {
        m_paperWidth.setText(String.valueOf(Math.round(100 * owner.m_pageFormat.getWidth())/(100.0 * INCH)));
      } catch(Exception NPE) {}
      try {
        m_paperHeight.setText(String.valueOf(Math.round(100 * owner.m_pageFormat.getHeight())/(100.0 * INCH)));
      } catch(Exception NPE) {}
      m_copyNum.setText(String.valueOf(owner.m_copies));
      repaint();
    }
    public void actionPerformed(ActionEvent ae) {
      updateSource(ae.getSource());
    }
    public synchronized void updateSource(Object src) {
      if(src == m_landscape) {
        owner.m_pageFormat.setOrientation(PageFormat.LANDSCAPE);
        if(owner.m_textView != null) owner.m_textView.invalidate();
        update();
      }
      else
      if(src == m_portrait) {
        owner.m_pageFormat.setOrientation(PageFormat.PORTRAIT);
        if(owner.m_textView != null) owner.m_textView.invalidate();
        update();
      } else
      if(src == m_anchorPos) {
        if(owner.willFormatAsText(owner.m_comp) &&
        m_anchorPos.getSelectedIndex() > 2 && //If it not top
        JOptionPane.showConfirmDialog(this, "Moving the anchor position from the top\n" +
        "will prevent text paging.\n\nKeep the new anchor position?", "Text Paging", JOptionPane.YES_NO_OPTION ) != 0) {
          m_anchorPos.setSelectedIndex(owner.m_anchor);
          return;
        } else
        owner.m_anchor = m_anchorPos.getSelectedIndex();
        if(m_page.getSelectedIndex() != -1)
          m_preview.showPage(m_page.getSelectedIndex());
        if(owner.m_anchor > 2) {
          m_isText.setSelected(false);
          owner.m_textFormating = false;
          update();
        }
      } else
      if(src == m_page) {
        m_preview.showPage(m_page.getSelectedIndex());
      } else
      if(src == m_isText) {
        if(!owner.mayFormatAsText(owner.m_comp) && m_isText.isSelected()) {
          JOptionPane.showMessageDialog(this, "The image you are printing\ndoes not support text paging!");
          m_isText.setSelected(false);
          return;
        }
        if(m_isText.isSelected()
        && owner.mayFormatAsText(owner.m_comp))
        if(m_anchorPos.getSelectedIndex() > 2 && //If it not top
        JOptionPane.showConfirmDialog(this, "Text paging requires the image\n" +
        "to be anchored at the top.\n\nSet new anchor position?", "Text Paging", JOptionPane.YES_NO_OPTION ) != 0) {
          owner.m_textFormating = false;
          m_isText.setSelected(false);
          return;
        }
      
        owner.m_textFormating = m_isText.isSelected();
        if(owner.m_textFormating) {
          owner.m_textView.invalidate();
          if(owner.m_anchor > 2) owner.m_anchor = NORTHWEST;
          owner.m_scaleFactor = owner.m_defaultTextScale;
          owner.m_textView.invalidate();
        }
        update();
      }
      try {
      if(src == m_topMargin) {
        String text = m_topMargin.getText();
        if(text != null && text.length() > 0) {
          double val = Double.valueOf(text).doubleValue();
          if(val*INCH >= 0 && (val*INCH < owner.m_pageFormat.getImageableY() + owner.m_pageFormat.getImageableHeight())) {
            owner.m_spy.setMargins(owner.m_pageFormat, val*INCH, owner.m_pageFormat.getHeight()-(owner.m_pageFormat.getImageableY() +
              owner.m_pageFormat.getImageableHeight()), owner.m_pageFormat.getImageableX(), owner.m_pageFormat.getWidth() -
              (owner.m_pageFormat.getImageableX() + owner.m_pageFormat.getImageableWidth()));
            m_validate = true;
            if(owner.m_textView != null) owner.m_textView.invalidate();
          } else
            Toolkit.getDefaultToolkit().beep(); //Invalid value
        }
        update();
      } else
      if(src == m_bottomMargin) {
        String text = m_bottomMargin.getText();
        if(text != null && text.length() > 0) {
          double val = Double.valueOf(text).doubleValue();
          if((val*INCH >= 0) && (val*INCH < owner.m_pageFormat.getHeight()- owner.m_pageFormat.getImageableY())) {
            owner.m_spy.setMargins(owner.m_pageFormat, owner.m_pageFormat.getImageableY(),
              val*INCH, owner.m_pageFormat.getImageableX(), owner.m_pageFormat.getWidth() -
              (owner.m_pageFormat.getImageableX() + owner.m_pageFormat.getImageableWidth()));
            m_validate = true;
            if(owner.m_textView != null) owner.m_textView.invalidate();
          } else
            Toolkit.getDefaultToolkit().beep(); //Invalid value
        }
        update();
      } else
      if(src == m_leftMargin) {
        String text = m_leftMargin.getText();
        if(text != null && text.length() > 0) {
          double val = Double.valueOf(text).doubleValue();
          if(val*INCH >=0 && (val*INCH < owner.m_pageFormat.getImageableX() + owner.m_pageFormat.getImageableWidth())) {
            owner.m_spy.setMargins(owner.m_pageFormat, owner.m_pageFormat.getImageableY(),
              owner.m_pageFormat.getHeight()-(owner.m_pageFormat.getImageableY() +
              owner.m_pageFormat.getImageableHeight()),val*INCH, owner.m_pageFormat.getWidth() -
              (owner.m_pageFormat.getImageableX() + owner.m_pageFormat.getImageableWidth()));
            m_validate = true;
            if(owner.m_textView != null) owner.m_textView.invalidate();
          } else
            Toolkit.getDefaultToolkit().beep(); //Invalid value
        }
        update();
      } else
      if(src == m_rightMargin) {
        String text = m_rightMargin.getText();
        if(text != null && text.length() > 0) {
          double val = Double.valueOf(text).doubleValue();
          if(val*INCH >= 0 && (val*INCH < owner.m_pageFormat.getWidth()- owner.m_pageFormat.getImageableX())) {
            owner.m_spy.setMargins(owner.m_pageFormat, owner.m_pageFormat.getImageableY(),
              owner.m_pageFormat.getHeight()-(owner.m_pageFormat.getImageableY() + owner.m_pageFormat.getImageableHeight()),
              owner.m_pageFormat.getImageableX(),val*INCH);
            m_validate = true;
            if(owner.m_textView != null) owner.m_textView.invalidate();
          } else
            Toolkit.getDefaultToolkit().beep(); //Invalid value
        }
        update();
      } else
      if(src == m_scale) {
        String text = m_scale.getText();
        if(text != null && text.length() > 0) {
          double val = Double.valueOf(text).doubleValue();
          if(val > 0) {
            owner.m_scaleFactor = val/100.0;
            if(owner.m_textView != null) owner.m_textView.invalidate();
          } else
            Toolkit.getDefaultToolkit().beep(); //Invalid value
        }
        update();
      } else
      if(src == m_paperWidth) {
        String text = m_paperWidth.getText();
        if(text != null && text.length() > 0) {
          owner.m_spy.setPaperSize(owner.m_pageFormat, Double.valueOf(text).doubleValue()*INCH,
                            owner.m_pageFormat.getHeight());
          m_validate = true;
          if(owner.m_textView != null) owner.m_textView.invalidate();
        }
        update();
      } else
      if(src == m_paperHeight) {
        String text = m_paperHeight.getText();
        if(text != null && text.length() > 0) {
          owner.m_spy.setPaperSize(owner.m_pageFormat, owner.m_pageFormat.getWidth(),
                      Double.valueOf(text).doubleValue()*INCH);
          m_validate = true;
          if(owner.m_textView != null) owner.m_textView.invalidate();
        }
        update();
      } else
      if(src == m_copyNum) {
        String text = m_copyNum.getText();
        if(text != null && text.length() > 0) {
          owner.m_copies = Math.max(1, Integer.valueOf(text).intValue());
        }
        update();
      } else
      if(src == m_width) {
        String text = m_width.getText();
        if(text != null && text.length() > 0 && !owner.m_textFormating) {
          owner.m_scaleFactor = (Double.valueOf(text).doubleValue() * owner.m_pageFormat.getImageableWidth()) / owner.m_comp.getSize().width;
        }
        update();
      } else
      if(src == m_height) {
        String text = m_height.getText();
        if(text != null && text.length() > 0 && !owner.m_textFormating) {
          owner.m_scaleFactor = (Double.valueOf(text).doubleValue() * owner.m_pageFormat.getImageableHeight()) / owner.m_comp.getSize().height;
        }

        update();
      }
      } catch (Exception NPE) { //Unparsable value
      Toolkit.getDefaultToolkit().beep(); //Invalid value
      }
    }
    public void focusGained(FocusEvent fe) {
      if(fe.getSource() == m_height &&
        owner.willFormatAsText(owner.m_comp))
        if(JOptionPane.showConfirmDialog(this, "Setting the image's height\n" +
        "will prevent text paging.\n\nSet the height?", "Text Paging",
        JOptionPane.YES_NO_OPTION )!= 0) {
          m_isText.requestFocus();
        } else {
          owner.m_textFormating = false;
          m_isText.setSelected(false);
          update();
        }
    }
    public void focusLost(FocusEvent fe) {
      updateSource(fe.getSource());
    }
  }
  private static class PreviewPanel extends JPanel implements MouseListener {
    double m_scale;
    Image m_img;
    Printable m_printable;
    int m_page;
    boolean m_thumbnail;
    boolean m_mousePressed;
    private final Printer owner;
    PreviewPanel(Printer printer, Printable printable, double scale) {
      owner = printer;
      m_img = null;
      m_mousePressed = false;
      m_printable = printable;
      m_scale = scale;
      m_thumbnail = true;
      addMouseListener(this);
      setToolTipText("Click to enlarge");
    }
    PreviewPanel(Printer printer, Printable printable, Image img, double scale) {
      owner = printer;
      m_img = null;
      m_mousePressed = false;
      m_printable = printable;
      m_scale = scale;
      m_img = img;
      m_thumbnail = false;
    }
    synchronized void showPage(int page) {
      m_page = page;
      if (m_img == null || m_img.getHeight(null) != owner.m_pageFormat.getHeight() || m_img.getWidth(null) != owner.m_pageFormat.getWidth()) {
          m_img = owner.m_frame.createImage((int)owner.m_pageFormat.getWidth(), (int)owner.m_pageFormat.getHeight());
      }
      if (m_img != null) {
        Graphics g = m_img.getGraphics();
        if (g != null) {
          g.setColor(Color.white);
          g.fillRect(0, 0, (int)owner.m_pageFormat.getWidth(), (int)owner.m_pageFormat.getHeight());
          try {
            m_printable.print(g, owner.m_spy.getPageFormat(page), page);
          }
          catch(Exception e) {
            e.printStackTrace(System.err);
          }
          g.dispose();
        }
      }
      repaint();
    }
    public Dimension getPreferredSize() {
      super.getPreferredSize();
      if(m_thumbnail) {
        int size = (int)Math.max(owner.m_pageFormat.getWidth() * m_scale + 10, owner.m_pageFormat.getHeight() * m_scale + 10);
        return new Dimension(size, size);
      } else
        return new Dimension((int)(owner.m_pageFormat.getWidth() * m_scale) + 10, (int)(owner.m_pageFormat.getHeight() * m_scale) + 10);
    }
    public void paint(Graphics g) {
      super.paint(g);
      double scale = m_scale, minWidth;
      if(m_thumbnail)
        minWidth = Math.min(m_scale, (Math.min(getSize().width, getSize().height)-10)/Math.max(owner.m_pageFormat.getWidth(), owner.m_pageFormat.getHeight()));
      else
        minWidth = Math.min(m_scale, Math.min((getSize().width-10)/owner.m_pageFormat.getWidth(), (getSize().height-10)/owner.m_pageFormat.getHeight()));
      int left = (int)(getSize().width - owner.m_pageFormat.getWidth()*minWidth+5) / 2;
      int top = (int)(getSize().height - owner.m_pageFormat.getHeight()*minWidth+5) / 2;
      if(m_thumbnail) {
        int increment = 6;
        if(m_mousePressed) 
          increment = 2;
        g.setColor(getBackground().darker());
        g.fillRect(left+increment, top+increment, (int)(owner.m_pageFormat.getWidth()*minWidth), (int)(owner.m_pageFormat.getHeight()*minWidth));
      }
      if(m_img != null) {
        g.drawImage(m_img, left, top, (int)(owner.m_pageFormat.getWidth()*minWidth), (int)(owner.m_pageFormat.getHeight()*minWidth), null);
      } else {
        g.setColor(Color.white);
        g.fillRect(left, top, (int)(owner.m_pageFormat.getWidth()*minWidth), (int)(owner.m_pageFormat.getHeight()*minWidth));
      }
      if(m_thumbnail) {
        g.setColor(Color.blue);
        g.drawRect(left + (int)(owner.m_pageFormat.getImageableX()*minWidth), top + (int)(owner.m_pageFormat.getImageableY()*minWidth),
          (int)(owner.m_pageFormat.getImageableWidth() * minWidth),
          (int)(owner.m_pageFormat.getImageableHeight() * minWidth));
      }
    }
    public void mouseClicked(MouseEvent me) {}
    public void mousePressed(MouseEvent me) {
      m_mousePressed = true;
      repaint();
    }
    public void mouseReleased(MouseEvent me) {
      m_mousePressed = false;
      repaint();
      new PreviewDialog(owner, m_page, m_img);
    }
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {
      if(m_mousePressed) {
        m_mousePressed = false;
        repaint();
      }
    }
  }
  private static class PreviewDialog extends JDialog implements ActionListener, FocusListener, KeyListener {
    PreviewPanel m_preview;
    int m_numPages;
    int m_curPage;
    JTextField m_page;
    JButton m_prevButton;
    JButton m_nextButton;
    JButton m_closeButton;
    private final Printer owner;
    PreviewDialog(Printer printer, int page, Image img) {
      super(printer.m_frame, true);
      owner = printer;
      m_curPage = 0;
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add("Center", new JScrollPane(m_preview = new PreviewPanel(printer, printer.m_spy, img, 1)));
      m_numPages = printer.m_spy.getNumberOfPages();
      m_curPage = page;
      JPanel pageControl = new JPanel();
      pageControl.setLayout(new FlowLayout());
      pageControl.add(m_prevButton = new JButton("<<Prev"));
      m_prevButton.addActionListener(this);
      if(m_curPage <= 0)
        m_prevButton.setEnabled(false);
      pageControl.add(new JLabel("Page "));
      pageControl.add(m_page = new JTextField(3));
      m_page.setText(String.valueOf(m_curPage + 1));
      pageControl.add(new JLabel(" of "+ m_numPages+ " "));
      m_page.addActionListener(this);
      m_page.addFocusListener(this);
      m_page.addKeyListener(this);
      pageControl.add(m_nextButton = new JButton("Next>>"));
      m_nextButton.addActionListener(this);
      if(m_curPage >= m_numPages-1)
        m_nextButton.setEnabled(false);
      getContentPane().add("North", pageControl);
      JPanel control = new JPanel();
      control.setLayout(new FlowLayout());
      control.add(m_closeButton = new JButton("Close"));
      m_closeButton.addActionListener(this);
      getContentPane().add("South", control);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      pack();
      setVisible(true);
    }
    public void showPage(int page) {
      setTitle("Page "+ (page+1) + " of "+ m_numPages);
      m_preview.showPage(page);
      m_page.setText(String.valueOf(page+1));
      m_nextButton.setEnabled(page < m_numPages - 1);
      m_prevButton.setEnabled(page > 0);
      repaint();
    }
    public void keyReleased(KeyEvent ae) {
      if(ae.getKeyCode() == KeyEvent.VK_ENTER) {
        showPage(m_curPage);
        return;
      }
      try {
      if(ae.getSource() == m_page) {
        String text = m_page.getText();
        if(text != null && text.length() > 0) {
          int value = Integer.valueOf(text).intValue();
          if(value > 0 && value <= m_numPages) {
            m_curPage = value-1;
          } else
            Toolkit.getDefaultToolkit().beep(); //Invalid value
        }
      }
      } catch (Exception NPE) {
      Toolkit.getDefaultToolkit().beep(); //Invalid value
      }
    }
    public void actionPerformed(ActionEvent ae) {
      if(ae.getSource() == m_prevButton) {
        showPage(--m_curPage);
      } else
      if(ae.getSource() == m_nextButton) {
        showPage(++m_curPage);
      } else
      if(ae.getSource() == m_closeButton) {
        setVisible(false);
        dispose();
      }
    }
    public void keyPressed(KeyEvent ae) {}
    public void keyTyped(KeyEvent ae) {}
    public void focusGained(FocusEvent fe) {
    }
    public void focusLost(FocusEvent fe) {
      showPage(m_curPage);
    }
  }
}
