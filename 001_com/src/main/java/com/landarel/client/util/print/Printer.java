/*
 * Prints an AWT or Swing component across one or more pages, either by scaling it and cutting it
 * into a grid of page-sized tiles, or, for a text component, by laying out its document at the
 * page width and breaking pages between views. Printer holds the state every nested class reads:
 * the component, page format, scale factor, anchor and copy count. print(...) must fill that state
 * first; it then optionally shows a page setup form (ScalePanel with a PreviewPanel thumbnail),
 * and finally hands Spy to the PrinterJob. Spy answers page count and page tops, using PrintView
 * for text paging, and translates, clips and scales the graphics for each page.
 */
package com.landarel.client.util.print;

import com.landarel.client.components.LayoutConstants;
import com.landarel.client.util.Inter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import galrovel.awt.RowColumnLayout;
import galrovel.awt.SEToolkit;

/**
 * Owns all print settings; the nested panels and Spy read and write its private fields directly,
 * so a setting changed in the form is what the job prints with.
 */
public class Printer
implements LayoutConstants
{
    /**
     * Modal dialog showing one page at full scale with previous and next buttons and an editable
     * page number; m_curPage is the zero-based page shown or about to be shown.
     */
    private static class PreviewDialog extends JDialog
    implements ActionListener, FocusListener, KeyListener
    {

	/**
	 * Renders page into the preview panel and syncs title, number field and button states; the
	 * display number is page + 1, so with 3 pages, page 2 gives "Page 3 of 3" and disables Next.
	 */
	public void showPage(int page)
        {
            setTitle("Page " + (page + 1) + " of " + m_numPages);
            m_preview.showPage(page);
            m_page.setText(String.valueOf(page + 1));
            m_nextButton.setEnabled(page < m_numPages - 1);
            m_prevButton.setEnabled(page > 0);
            repaint();
        }

        public void keyReleased(KeyEvent ke)
        {
            // Earlier key releases have already copied the typed number into m_curPage, so typing
            // "2" then Enter shows index 1.
            if(ke.getKeyCode() == KeyEvent.VK_ENTER)
            {
                showPage(m_curPage);
                return;
            }
            try
            {
                if(ke.getSource() == m_page)
                {
                    String text = m_page.getText();
                    if(text != null && text.length() > 0)
                    {
                        // Non-numeric text throws NumberFormatException and is caught below with a
                        // beep; an out-of-range number beeps and leaves m_curPage as it was.
                        int value = Integer.valueOf(text).intValue();
                        if(value > 0 && value <= m_numPages)
                            m_curPage = value - 1;
                        else
                            Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
            catch(Exception ignored)
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void actionPerformed(ActionEvent ae)
        {
            // Relies on showPage having disabled the buttons at either end, so the pre/post
            // increment stays within 0 to m_numPages - 1.
            if(ae.getSource() == m_prevButton)
                showPage(--m_curPage);
            else if(ae.getSource() == m_nextButton)
                showPage(++m_curPage);
            else if(ae.getSource() == m_closeButton)
            {
                // Hiding first ends the modal wait in the constructor's setVisible(true); dispose
                // then frees the window resources.
                setVisible(false);
                dispose();
            }
        }

        public void keyPressed(KeyEvent ke)
        {
        }

        public void keyTyped(KeyEvent ke)
        {
        }

        public void focusGained(FocusEvent fe)
        {
        }

        /**
         * Leaving the number field commits the typed page just as Enter does.
         */
        public void focusLost(FocusEvent fe)
        {
            showPage(m_curPage);
        }

        /**
         * Shows the image already rendered by the thumbnail, so the first frame appears without
         * re-rendering; because the dialog is modal, setVisible(true) at the end blocks until it
         * closes.
         */
        PreviewDialog(Printer owner, int page, Image img)
        {
            super(owner.m_frame, true);
            printer = owner;
            m_curPage = 0;
            getContentPane().setLayout(new BorderLayout());
            // Scale 1.0 draws one point per pixel; the scroll pane keeps the dialog at 700x600
            // however large the page is.
            JScrollPane scrollPane = new JScrollPane(m_preview = new PreviewPanel(owner, printer.m_spy, img, 1.0D));
            scrollPane.setPreferredSize(new Dimension(700, 600));
            getContentPane().add("Center", scrollPane);
            // The page count is read once here, so the dialog does not follow setting changes made
            // while it is open.
            m_numPages = printer.m_spy.getNumberOfPages();
            m_curPage = page;
            JPanel pageControl = new JPanel();
            pageControl.setLayout(new FlowLayout());
            pageControl.add(m_prevButton = new JButton("<<Prev"));
            m_prevButton.addActionListener(this);
            // The initial button states mirror what showPage would set for the starting page.
            if(page <= 0)
                m_prevButton.setEnabled(false);
            pageControl.add(new JLabel("Page "));
            pageControl.add(m_page = new JTextField(3));
            m_page.setText(String.valueOf(page + 1));
            pageControl.add(new JLabel(" of " + m_numPages + " "));
            m_page.addActionListener(this);
            m_page.addFocusListener(this);
            m_page.addKeyListener(this);
            pageControl.add(m_nextButton = new JButton("Next>>"));
            m_nextButton.addActionListener(this);
            if(page >= m_numPages - 1)
                m_nextButton.setEnabled(false);
            getContentPane().add("North", pageControl);
            pageControl = new JPanel();
            pageControl.setLayout(new FlowLayout());
            pageControl.add(m_closeButton = new JButton("Close"));
            m_closeButton.addActionListener(this);
            getContentPane().add("South", pageControl);
            // Closing from the window frame also disposes the dialog, matching the Close button.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setVisible(true);
        }

        PreviewPanel m_preview;
        int m_numPages;
        int m_curPage;
        JTextField m_page;
        JButton m_prevButton;
        JButton m_nextButton;
        JButton m_closeButton;
        final Printer printer;
    }

    /**
     * Draws one page into an offscreen image sized to the page in points, then paints that image
     * scaled. Thumbnail mode (the three-argument constructor) adds a shadow, the imageable-area
     * outline and click-to-preview; full mode just draws the image.
     */
    private static class PreviewPanel extends JPanel
    implements MouseListener
    {

        /**
         * Recreates the image only when the page size changed, for example after an orientation
         * swap turns 612x792 into 792x612; it then fills it white and asks the Printable to draw
         * the page. The index is passed on as given, and print errors are logged while the panel
         * still repaints.
         */
        synchronized void showPage(int page)
        {
            m_page = page;
            // Image sizes are ints and page sizes doubles, so a fractional page size forces a new
            // image on every call.
            if(m_img == null || m_img.getHeight(null) != printer.m_pageFormat.getHeight() || m_img.getWidth(null) != printer.m_pageFormat.getWidth())
                m_img = printer.m_frame.createImage((int)printer.m_pageFormat.getWidth(), (int)printer.m_pageFormat.getHeight());
            if(m_img != null)
            {
                Graphics g = m_img.getGraphics();
                if(g != null)
                {
                    g.setColor(Color.white);
                    g.fillRect(0, 0, (int)printer.m_pageFormat.getWidth(), (int)printer.m_pageFormat.getHeight());
                    try
                    {
                        m_printable.print(g, printer.m_spy.getPageFormat(page), page);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace(System.err);
                    }
                    g.dispose();
                }
            }
            repaint();
        }

        /**
         * Thumbnails ask for a square so portrait and landscape fit the same slot: letter 612x792
         * at 0.1 gives max(71.2, 89.2) = 89, a size of 89x89. Full mode at 1.0 asks for 622x802.
         */
        public Dimension getPreferredSize()
        {
            super.getPreferredSize();
            if(m_thumbnail)
            {
                int size = (int)Math.max(printer.m_pageFormat.getWidth() * m_scale + 10D, printer.m_pageFormat.getHeight() * m_scale + 10D);
                return new Dimension(size, size);
            } else
            {
                return new Dimension((int)(printer.m_pageFormat.getWidth() * m_scale) + 10, (int)(printer.m_pageFormat.getHeight() * m_scale) + 10);
            }
        }

        public void paint(Graphics g)
        {
            super.paint(g);
            // The scale only shrinks to fit and never exceeds m_scale; in a 100x100 thumbnail,
            // letter gives (100-10)/792 = 0.114, so 0.1 is kept.
            double scale = m_scale;
            if(m_thumbnail)
                scale = Math.min(m_scale, (double)(Math.min(getSize().width, getSize().height) - 10) / Math.max(printer.m_pageFormat.getWidth(), printer.m_pageFormat.getHeight()));
            else
                scale = Math.min(m_scale, Math.min((double)(getSize().width - 10) / printer.m_pageFormat.getWidth(), (double)(getSize().height - 10) / printer.m_pageFormat.getHeight()));
            // Centers the page; with a 100px width and 61.2px page, (int)(100 - 61.2 + 5) = 43,
            // and 43 / 2 = 21 by integer division.
            int left = (int)((double)(getSize().width) - printer.m_pageFormat.getWidth() * scale + 5D) / 2;
            int top = (int)((double)(getSize().height) - printer.m_pageFormat.getHeight() * scale + 5D) / 2;

            if(m_thumbnail)
            {
                // The shadow sits 6px down-right and moves to 2px while the mouse is pressed, so
                // the thumbnail looks pushed in.
                byte increment = 6;
                if(m_mousePressed)
                    increment = 2;
                g.setColor(getBackground().darker());
                g.fillRect(left + increment, top + increment, (int)(printer.m_pageFormat.getWidth() * scale), (int)(printer.m_pageFormat.getHeight() * scale));
            }
            if(m_img != null)
                g.drawImage(m_img, left, top, (int)(printer.m_pageFormat.getWidth() * scale), (int)(printer.m_pageFormat.getHeight() * scale), null);
            else
            {
                g.setColor(Color.white);
                g.fillRect(left, top, (int)(printer.m_pageFormat.getWidth() * scale), (int)(printer.m_pageFormat.getHeight() * scale));
            }
            // The blue rectangle marks the imageable area, showing the current margins on the
            // thumbnail.
            if(m_thumbnail)
            {
                g.setColor(Color.blue);
                g.drawRect(left + (int)(printer.m_pageFormat.getImageableX() * scale), top + (int)(printer.m_pageFormat.getImageableY() * scale), (int)(printer.m_pageFormat.getImageableWidth() * scale), (int)(printer.m_pageFormat.getImageableHeight() * scale));
            }
        }

        public void mouseClicked(MouseEvent me)
        {
        }

        public void mousePressed(MouseEvent me)
        {
            // Only the pressed look changes here; the preview itself opens on release.
            m_mousePressed = true;
            repaint();
        }

        public void mouseReleased(MouseEvent me)
        {
            showPreview();
        }

        /**
         * Clears the pressed look and opens the modal full-size dialog on the current page,
         * sharing the rendered image; ScalePanel.init also calls this when the owner's isPreview
         * is set.
         */
        public void showPreview()
        {
            m_mousePressed = false;
            repaint();
            new PreviewDialog(printer, m_page, m_img);
        }

        public void mouseEntered(MouseEvent me)
        {
        }

        public void mouseExited(MouseEvent me)
        {
            // Restores the raised look when the pointer leaves during a press.
            if(m_mousePressed)
            {
                m_mousePressed = false;
                repaint();
            }
        }

        /**
         * Full-mode panel showing an image rendered elsewhere; it has no mouse listener.
         */
        PreviewPanel(Printer owner, Printable printable, Image img, double scale)
        {
            m_img = null;
            m_mousePressed = false;
            printer = owner;
            m_printable = printable;
            m_scale = scale;
            m_img = img;
            m_thumbnail = false;
        }

        /**
         * Thumbnail panel; its image is rendered on the first showPage call.
         */
        PreviewPanel(Printer owner, Printable printable, double scale)
        {
            m_img = null;
            m_mousePressed = false;
            printer = owner;
            m_printable = printable;
            m_scale = scale;
            m_thumbnail = true;
            addMouseListener(this);
            setToolTipText("Click to preview");
        }

        double m_scale;
        Image m_img;
        Printable m_printable;
        int m_page;
        boolean m_thumbnail;
        boolean m_mousePressed;
        final Printer printer;

    }

    /**
     * Page setup form shown inside the print dialog. Edits arrive as action or focus events and go
     * through updateSource, which changes the owner's state; update() then reads that state back
     * into every field and re-renders the thumbnail. m_validate defers validatePage until the next
     * update.
     */
    private static class ScalePanel extends JPanel
    implements ActionListener, FocusListener
    {

	public void init()
	{
            // Each print run starts from the default anchor and page one.
            printer.m_anchor = printer.m_defaultAnchor;
            m_anchorPos.removeActionListener(this);
            // Listeners are removed around programmatic changes so these setters do not feed back
            // into updateSource.
            m_anchorPos.setSelectedIndex(printer.m_anchor);
            m_anchorPos.addActionListener(this);
            m_page.removeActionListener(this);
            m_page.setSelectedItem("1");
            m_page.addActionListener(this);
            // The checkbox reflects whether text paging is on for this component right now, not
            // just whether it is allowed.
            if(printer.willFormatAsText(printer.m_comp))
                m_isText.setSelected(true);
            else
                m_isText.setSelected(false);
            update();
            m_anchorPos.setVisible(false);
            m_bottomMargin.setText("0.5");
            m_topMargin.setText("0.07");
            m_rightMargin.setText("0.13");
            m_leftMargin.setText("0.13");
            m_bottomMargin.setVisible(false);
            m_topMargin.setVisible(false);
            m_rightMargin.setVisible(false);
            m_leftMargin.setVisible(false);
            m_paperHeight.setVisible(false);
            m_paperWidth.setVisible(false);
            // Each call resets the margin texts to fixed values and then, for that source, parses
            // its text back; so these calls apply margins of 0.5 inch bottom (36 points), 0.07 top
            // and 0.13 left and right.
            updateSource(m_bottomMargin);
            updateSource(m_topMargin);
            updateSource(m_rightMargin);
            updateSource(m_leftMargin);
            // Re-running the anchor branch stores the reset anchor and renders the thumbnail for
            // the selected page.
            updateSource(m_anchorPos);
            // When the preview flag is set, the modal preview opens and blocks here before the
            // setup dialog appears.
            if(printer.isPreview)
                m_preview.showPreview();
	}

        /**
         * Reads every field back from the owner's state and re-renders the thumbnail; callers run
         * it after each change, so no field shows a stale value.
         */
        synchronized void update()
        {
            // Runs the printer's page validation once per margin or paper change, which may move
            // the imageable area to what the printer supports.
            if(m_validate)
            {
                printer.m_pageFormat = printer.m_printerJob.validatePage(printer.m_pageFormat);
                m_validate = false;
            }
            if(printer.m_pageFormat.getOrientation() == PageFormat.LANDSCAPE)
                m_landscape.setSelected(true);
            else
                m_portrait.setSelected(true);
            // Converts points to inches rounded to two decimals: imageableX 72 gives
            // round(100*72/72)/100 = 1.0.
            m_leftMargin.setText(String.valueOf(Math.round((100D * printer.m_pageFormat.getImageableX()) / 72D) / 100D));
            // The right margin is what is left of the width after the imageable origin and width,
            // e.g. 612 - 468 - 72 = 72 points, shown as 1.0.
            m_rightMargin.setText(String.valueOf(Math.round((100D * (printer.m_pageFormat.getWidth() - printer.m_pageFormat.getImageableWidth() - printer.m_pageFormat.getImageableX())) / 72D) / 100D));
            m_topMargin.setText(String.valueOf(Math.round((100D * printer.m_pageFormat.getImageableY()) / 72D) / 100D));
            m_bottomMargin.setText(String.valueOf(Math.round((100D * (printer.m_pageFormat.getHeight() - printer.m_pageFormat.getImageableHeight() - printer.m_pageFormat.getImageableY())) / 72D) / 100D));
            // In text paging the text wraps to the page width, so the width is fixed at one page
            // and both size fields are locked.
            if(printer.willFormatAsText(printer.m_comp))
            {
                m_width.setText("1.0");
                m_width.setEnabled(false);
                m_height.setEnabled(false);
            } else
            {
                try
                {
                    // Width in pages = component width x scale / imageable width, e.g. 1000px x
                    // 0.5 / 468 = 1.07.
                    m_width.setText(String.valueOf(Math.round(100D * ((double)printer.m_comp.getSize().width * printer.m_scaleFactor) / printer.m_pageFormat.getImageableWidth()) / 100D));
                }
                catch(Exception ignored) { }
            }
            try
            {
                // Shown as a percentage: a factor of 0.5 displays "50".
                m_scale.setText(String.valueOf(Math.round(100D * printer.m_scaleFactor)));
            }
            catch(Exception ignored) { }
            try
            {
                m_height.setText(String.valueOf(Math.round(100D * ((double)printer.m_comp.getSize().height * printer.m_scaleFactor) / printer.m_pageFormat.getImageableHeight()) / 100D));
            }
            catch(Exception ignored) { }
            // The page count can change with any setting, so the page combo is rebuilt only when
            // its item count differs, with its listener detached.
            int numPages = printer.m_spy.getNumberOfPages();

            m_numPages.setText(String.valueOf(numPages));
            m_page.removeActionListener(this);
            // A selection beyond the new page count is cleared before the items are replaced.
            if(m_page.getSelectedIndex() >= numPages)
                m_page.setSelectedIndex(-1);
            if(numPages != m_page.getItemCount())
            {
                m_page.removeAllItems();
                for(int j = 0; j < numPages; j++)
                    m_page.addItem(String.valueOf(j + 1));

            }
            m_page.addActionListener(this);
            // Keeps the owner's anchor equal to the combo so a later print uses what the form
            // shows.
            printer.m_anchor = m_anchorPos.getSelectedIndex();
            m_preview.showPage(m_page.getSelectedIndex());
            try
            {
                // Points to inches: 612 gives 61200 / 7200 = 8.5.
                m_paperWidth.setText(String.valueOf(Math.round(100D * printer.m_pageFormat.getWidth()) / 7200D));
            }
            catch(Exception ignored) { }
            try
            {
                m_paperHeight.setText(String.valueOf(Math.round(100D * printer.m_pageFormat.getHeight()) / 7200D));
            }
            catch(Exception ignored) { }
            // The copy count is shown as the owner holds it, after the minimum of 1 applied when
            // it is edited.
            m_copyNum.setText(String.valueOf(printer.m_copies));
            repaint();
        }

        /**
         * Every action from a registered control is routed through updateSource.
         */
        public void actionPerformed(ActionEvent ae)
        {
            updateSource(ae.getSource());
        }

        /**
         * Each call first resets the margin texts and disables the margin and paper fields, then
         * applies the change named by src; numeric branches share one catch so any parse error
         * beeps.
         */
        public synchronized void updateSource(Object src)
        {
            m_anchorPos.setVisible(false);
            m_bottomMargin.setText("0.5");
            m_topMargin.setText("0.07");
            m_rightMargin.setText("0.13");
            m_leftMargin.setText("0.13");
            m_bottomMargin.setEnabled(false);
            m_topMargin.setEnabled(false);
            m_rightMargin.setEnabled(false);
            m_leftMargin.setEnabled(false);
            m_paperHeight.setEnabled(false);
            m_paperWidth.setEnabled(false);
            if(src == m_landscape)
            {
                // Orientation swaps width and height, so the text layout must be rebuilt for the
                // new page width.
                printer.m_pageFormat.setOrientation(PageFormat.LANDSCAPE);
                printer.m_textView.invalidate();
                update();
            } else
            if(src == m_portrait)
            {
                printer.m_pageFormat.setOrientation(PageFormat.PORTRAIT);
                printer.m_textView.invalidate();
                update();
            } else
            if(src == m_anchorPos)
            {
                // Anchors 3 to 8 are not in the top row; with text paging on, the user must
                // confirm, and any answer but Yes restores the previous anchor.
                if(printer.willFormatAsText(printer.m_comp) && m_anchorPos.getSelectedIndex() > 2 && JOptionPane.showConfirmDialog(this, "Moving the anchor position from the top\nwill prevent text paging.\n\nKeep the new anchor position?", "Text Paging", JOptionPane.YES_NO_OPTION) != 0)
                {
                    m_anchorPos.setSelectedIndex(printer.m_anchor);
                    return;
                }
                printer.m_anchor = m_anchorPos.getSelectedIndex();
                if(m_page.getSelectedIndex() != -1)
                    m_preview.showPage(m_page.getSelectedIndex());
                // A non-top anchor and text paging cannot coexist, so paging is switched off.
                if(printer.m_anchor > 2)
                {
                    m_isText.setSelected(false);
                    printer.m_textFormating = false;
                    update();
                }
            } else
            if(src == m_page)
                m_preview.showPage(m_page.getSelectedIndex());
            else
            if(src == m_isText)
            {
                // Only text components can be paged as text; others are refused with a message.
                if(!printer.mayFormatAsText(printer.m_comp) && m_isText.isSelected())
                {
                    JOptionPane.showMessageDialog(this, "The image you are printing\ndoes not support text paging!");
                    m_isText.setSelected(false);
                    return;
                }
                // Turning paging on with a non-top anchor needs confirmation; declining leaves
                // paging off.
                if(m_isText.isSelected() && printer.mayFormatAsText(printer.m_comp) && m_anchorPos.getSelectedIndex() > 2 && JOptionPane.showConfirmDialog(this, "Text paging requires the image\nto be anchored at the top.\n\nSet new anchor position?", "Text Paging", JOptionPane.YES_NO_OPTION) != 0)
                {
                    printer.m_textFormating = false;
                    m_isText.setSelected(false);
                    return;
                }
                printer.m_textFormating = m_isText.isSelected();
                if(printer.m_textFormating)
                {
                    // Paging on moves a non-top anchor to top-left and resets the scale to the
                    // default text scale; the layout is rebuilt for the new width.
                    printer.m_textView.invalidate();
                    if(printer.m_anchor > 2)
                        printer.m_anchor = 0;
                    printer.m_scaleFactor = printer.m_defaultTextScale;
                    printer.m_textView.invalidate();
                }
                update();
            }
            try
            {
                if(src == m_topMargin)
                {
                    String text = m_topMargin.getText();
                    if(text != null && text.length() > 0)
                    {
                        // Inches to points: "0.5" becomes 36. The new top must stay above the
                        // bottom of the imageable area; the other three margins are taken from the
                        // current format.
                        double margin = Double.valueOf(text).doubleValue() * 72D;
                        if(margin >= 0.0D && margin < printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, margin, printer.m_pageFormat.getHeight() - (printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight()), printer.m_pageFormat.getImageableX(), printer.m_pageFormat.getWidth() - (printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth()));
                            // Validation is deferred to the update() call just below.
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(src == m_bottomMargin)
                {
                    String text = m_bottomMargin.getText();
                    if(text != null && text.length() > 0)
                    {
                        // The bottom margin must be smaller than the page height below the
                        // imageable top.
                        double margin = Double.valueOf(text).doubleValue() * 72D;
                        if(margin >= 0.0D && margin < printer.m_pageFormat.getHeight() - printer.m_pageFormat.getImageableY())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, printer.m_pageFormat.getImageableY(), margin, printer.m_pageFormat.getImageableX(), printer.m_pageFormat.getWidth() - (printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth()));
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(src == m_leftMargin)
                {
                    String text = m_leftMargin.getText();
                    if(text != null && text.length() > 0)
                    {
                        // The left margin must lie left of the imageable area's right edge; top,
                        // bottom and right are kept.
                        double margin = Double.valueOf(text).doubleValue() * 72D;
                        if(margin >= 0.0D && margin < printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, printer.m_pageFormat.getImageableY(), printer.m_pageFormat.getHeight() - (printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight()), margin, printer.m_pageFormat.getWidth() - (printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth()));
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(src == m_rightMargin)
                {
                    String text = m_rightMargin.getText();
                    if(text != null && text.length() > 0)
                    {
                        double margin = Double.valueOf(text).doubleValue() * 72D;
                        // The right margin must be smaller than the width right of the imageable
                        // origin.
                        if(margin >= 0.0D && margin < printer.m_pageFormat.getWidth() - printer.m_pageFormat.getImageableX())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, printer.m_pageFormat.getImageableY(), printer.m_pageFormat.getHeight() - (printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight()), printer.m_pageFormat.getImageableX(), margin);
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(src == m_scale)
                {
                    String text = m_scale.getText();
                    if(text != null && text.length() > 0)
                    {
                        double val = Double.valueOf(text).doubleValue();
                        // Percent to factor: 150 becomes 1.5; zero or negative values beep and
                        // leave the scale as it was.
                        if(val > 0.0D)
                        {
                            printer.m_scaleFactor = val / 100D;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(src == m_paperWidth)
                {
                    String text = m_paperWidth.getText();
                    if(text != null && text.length() > 0)
                    {
                        // Inches to points for the new paper width; the height stays as it is and
                        // validation follows in update().
                        printer.m_spy.setPaperSize(printer.m_pageFormat, Double.valueOf(text).doubleValue() * 72D, printer.m_pageFormat.getHeight());
                        m_validate = true;
                        printer.m_textView.invalidate();
                    }
                    update();
                } else
                if(src == m_paperHeight)
                {
                    String text = m_paperHeight.getText();
                    if(text != null && text.length() > 0)
                    {
                        printer.m_spy.setPaperSize(printer.m_pageFormat, printer.m_pageFormat.getWidth(), Double.valueOf(text).doubleValue() * 72D);
                        m_validate = true;
                        printer.m_textView.invalidate();
                    }
                    update();
                } else
                if(src == m_copyNum)
                {
                    String text = m_copyNum.getText();
                    if(text != null && text.length() > 0)
                        printer.m_copies = Math.max(1, Integer.valueOf(text).intValue());
                    update();
                } else
                if(src == m_width)
                {
                    String text = m_width.getText();
                    if(text != null && text.length() > 0 && !printer.m_textFormating)
                    {
                        // Pages wide to scale: 2 pages x 468 points / 1000px = 0.936. It is
                        // ignored while text paging is on.
                        printer.m_scaleFactor = (Double.valueOf(text).doubleValue() * printer.m_pageFormat.getImageableWidth()) / (double)printer.m_comp.getSize().width;
                    }
                    update();
                } else
                if(src == m_height)
                {
                    String text = m_height.getText();
                    if(text != null && text.length() > 0 && !printer.m_textFormating)
                    {
                        // The same conversion vertically: pages high x imageable height /
                        // component height.
                        printer.m_scaleFactor = (Double.valueOf(text).doubleValue() * printer.m_pageFormat.getImageableHeight()) / (double)printer.m_comp.getSize().height;
                    }
                    update();
                }
            }
            catch(Exception ignored)
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Editing the height ends text paging, so entering the field asks first; declining moves
         * focus to the checkbox instead.
         */
        public void focusGained(FocusEvent fe)
        {
            if(fe.getSource() == m_height && printer.willFormatAsText(printer.m_comp))
            {
                if(JOptionPane.showConfirmDialog(this, "Setting the image's height\nwill prevent text paging.\n\nSet the height?", "Text Paging", JOptionPane.YES_NO_OPTION) != 0)
                    m_isText.requestFocus();
                else
                {
                    printer.m_textFormating = false;
                    m_isText.setSelected(false);
                    update();
                }
            }
        }

        /**
         * Leaving a field commits its value through the same path as Enter.
         */
        public void focusLost(FocusEvent fe)
        {
            updateSource(fe.getSource());
        }


        /**
         * Builds a two-column form: orientation and scale on the left, the 0.1-scale thumbnail and
         * page selector on the right. Only the scale, copies, page combo and orientation buttons
         * get listeners here.
         */
        ScalePanel(Printer owner, Printable spy)
        {
            super();
            m_validate = false;
            printer = owner;
            m_width = new JTextField(5);
            m_scale = new JTextField(3);
            m_scale.addActionListener(this);
            m_scale.addFocusListener(this);
            m_height = new JTextField(5);
            m_isText = new JCheckBox("Text paging");
            m_preview = new PreviewPanel(owner, spy, 0.10000000000000001D);
            m_page = new JComboBox();
            m_page.addActionListener(this);
            m_anchorPos = new JComboBox(Printer.m_anchorStr);
            m_copyNum = new JTextField(3);
            m_copyNum.addActionListener(this);
            m_copyNum.addFocusListener(this);
            m_leftMargin = new JTextField(4);
            m_rightMargin = new JTextField(4);
            m_topMargin = new JTextField(4);
            m_bottomMargin = new JTextField(4);
            m_paperHeight = new JTextField(5);
            m_paperWidth = new JTextField(5);
            // In TableLayout size arrays, positive values are pixels, -1 fills the remaining space
            // and -2 takes the preferred size.
            setLayout(new RowColumnLayout(1, 2));
            JPanel subPanel;
            m_portrait = new JRadioButton(Inter.get("panel.printOption.button.portait"));
            m_landscape = new JRadioButton(Inter.get("panel.printOption.button.landscape"));
            m_numPages = new JLabel();
            JPanel columnPanel = new JPanel();
            columnPanel.setLayout(new RowColumnLayout(3, 1));
            subPanel = new JPanel(new RowColumnLayout(1, 2));
            subPanel.setBorder(BorderFactory.createTitledBorder(Inter.get("panel.printOptions.orientation")));
            subPanel.setLayout(new RowColumnLayout(3, 1));
            subPanel.add(m_portrait);
            m_portrait.addActionListener(this);
            subPanel.add(m_landscape);
            m_landscape.addActionListener(this);
            ButtonGroup gp = new ButtonGroup();
            gp.add(m_portrait);
            gp.add(m_landscape);
            columnPanel.add(subPanel);
            // 空标签
            columnPanel.add(new JLabel("  "));
            // 比例
            double scaleSizes[][] = {{5D, -1D, 5D, -2D, 5D}, {-1D}};
            subPanel = new JPanel(new TableLayout(scaleSizes));
            subPanel.add(new JLabel("" + Inter.get("panel.printOption.label.scale") + " (%)"), "1,0,L,C");
            subPanel.add(m_scale, "3,0,R,C");
            columnPanel.add(subPanel);
            columnPanel.add(subPanel);
            add(columnPanel);
            columnPanel = new JPanel();
            double previewColumns[] = {-1D};
            double previewRows[] = {5D, -1D, 5D, -2D, 5D};
            double previewSizes[][] = {previewColumns, previewRows};
            columnPanel.setLayout(new TableLayout(previewSizes));

            // "0,1,F,C" puts the thumbnail in column 0, row 1, filled horizontally and centred
            // vertically.
            columnPanel.add(m_preview, "0,1,F,C");
            subPanel = new JPanel();
            double pageColumns[] = {5D, -2D, 5D, -2D, 5D, -2D, 5D, -2D};
            double pageRows[] = {-1D};
            double pageSizes[][] = {pageColumns, pageRows};
            subPanel.setLayout(new TableLayout(pageSizes));
            subPanel.add(new JLabel(Inter.get("panel.printOption.label.pagepreview")), "1,0,L,C");

            subPanel.add(m_page, "3,0,C,C");
            subPanel.add(new JLabel(Inter.get("panel.printOption.label.of")), "5,0,C,C");
            subPanel.add(m_numPages, "7,0,C,C");
            columnPanel.add(subPanel, "0,3,C,C");
            add(columnPanel);
        }

        /**
         * Set after a margin or paper change; update() then validates the page format once and
         * clears it.
         */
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
        final Printer printer;

    }


    /**
     * Standalone demo that builds a small orientation and scale layout with RowColumnLayout; it
     * does not use Printer.
     */
    public static void main(String[] args){
        JFrame frame = new JFrame();
        JLabel scale_lab = new JLabel("Scale");
        JLabel scale_text = new JLabel("100%");
        JPanel panel_or = new JPanel();
        panel_or.setBorder(BorderFactory.createTitledBorder("Orientation"));
        panel_or.setLayout(new RowColumnLayout(2, 1));
        panel_or.add(new JLabel("pasdasdasdasdasdasd"));
        panel_or.add(new JLabel("Landscapeasdasdasd"));
        JLabel num_lab = new JLabel("Page number");
        JLabel combo_number = new JLabel("combo numer");
        JPanel rowPanel = new JPanel(new RowColumnLayout(1, 2));
        frame.getContentPane().setLayout(new RowColumnLayout(3,1));
        frame.getContentPane().add(panel_or);
        rowPanel.add(scale_lab);
        rowPanel.add(scale_text);
        frame.getContentPane().add(rowPanel);
        rowPanel = new JPanel(new RowColumnLayout(1,2));
        rowPanel.add(num_lab);
        rowPanel.add(combo_number);
        frame.getContentPane().add(rowPanel);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.show();
    }
    /**
     * Minimal parent for a detached view tree: child views reach the view factory and host
     * container through it while they lay out; its painting and geometry methods return neutral
     * values.
     */
    static class ParentView extends View
    {

        public ViewFactory getViewFactory()
        {
            return viewFactory;
        }

        public Container getContainer()
        {
            return container;
        }

        public void paint(Graphics g, Shape allocation)
        {
        }

        public float getPreferredSpan(int axis)
        {
            return 0.0F;
        }

        public int viewToModel(float x, float y, Shape allocation, Position.Bias biasReturn[])
        {
            return 0;
        }

        public Shape modelToView(int pos, Shape allocation, Position.Bias bias)
        throws BadLocationException
        {
            return allocation;
        }

        ViewFactory viewFactory;
        Container container;

        public ParentView(View viewToWrap, ViewFactory factory, Container hostContainer)
        {
            // Shares the wrapped view's element so the tree stays tied to the same document.
            super(viewToWrap.getElement());
            viewFactory = factory;
            container = hostContainer;
        }
    }

    /**
     * Lays out a text component's document at the page width, independently of the component on
     * screen, and finds page breaks on view boundaries so lines are not cut.
     */
    private class PrintView
    {

        /**
         * Rebuilds the view tree from the editor kit's factory at the page width in component
         * pixels (468 / 0.5 = 936); setting the width and asking for the Y-axis span (axis 1)
         * yields the wrapped height. Page breaks are cleared and recomputed lazily.
         */
        void invalidate()
        {
            int pageWidth = (int)(Printer.this.m_pageFormat.getImageableWidth() / Printer.this.m_scaleFactor);
            m_pageBreaks = null;
            ViewFactory vf = m_tcomp.getUI().getEditorKit(m_tcomp).getViewFactory();
            m_rootView = vf.create(m_tcomp.getDocument().getDefaultRootElement());
            m_rootView.setParent(new ParentView(m_rootView, vf, m_tcomp));
            m_rootView.setSize(pageWidth, 30F);
            m_height = (int)m_rootView.getPreferredSpan(1);
        }

        /**
         * Walks down the document a page at a time: each page ends at the break found within
         * [pageTop, pageTop + pageHeight], and the loop stops once the rest fits. For height 2500
         * and page height 1000, breaks at 980 and 1950 give 3 pages.
         */
        void validate()
        {
            int pageWidth = (int)(Printer.this.m_pageFormat.getImageableWidth() / Printer.this.m_scaleFactor);
            int pageTop = 0;
            Dimension breakPoint = new Dimension();
            int pageHeight = (int)(Printer.this.m_pageFormat.getImageableHeight() / Printer.this.m_scaleFactor);
            Vector pages = new Vector();
            breakPoint.height = 0;
            while(pageTop + pageHeight < m_height) 
            {
                breakPoint.width = 0;
                // breakPoint.width is reset to 0 (no break found yet) before each search;
                // breakPoint.height keeps the last break until replaced.
                breakPoint = findPageBreak(m_rootView, pageTop, pageTop + pageHeight, breakPoint, 0, new Rectangle(0, 0, pageWidth, m_height));
                pageTop = breakPoint.height;
                pages.addElement(new Integer(pageTop));
            }
            m_pageBreaks = new int[pages.size()];
            for(int i = 0; i < pages.size(); i++)
                m_pageBreaks[i] = ((Integer)pages.elementAt(i)).intValue();

        }

        /**
         * Paints the whole laid-out document; Spy's translation and clip select the part that
         * appears on the page.
         */
        public void print(Graphics g)
        {
            if(m_pageBreaks == null)
                validate();
            int pageWidth = (int)(Printer.this.m_pageFormat.getImageableWidth() / Printer.this.m_scaleFactor);
            m_rootView.paint(g, new Rectangle(0, 0, pageWidth, m_height));
            int childCount = m_rootView.getViewCount();
            Rectangle allocation = new Rectangle(0, 0, pageWidth, m_height);
            for(int i = 0; i < childCount; i++)
            {
                m_rootView.getView(i);
                Rectangle childAllocation = (Rectangle)m_rootView.getChildAllocation(i, allocation);
            }

        }

        /**
         * Pages are the stored breaks plus the first page.
         */
        public int getNumberOfPages()
        {
            if(m_pageBreaks == null)
                validate();
            return m_pageBreaks.length + 1;
        }

        /**
         * Page 0 starts at 0; page n starts at the (n-1)th break.
         */
        public int getTopOfPage(int page)
        {
            if(page <= 0)
                return 0;
            if(m_pageBreaks == null)
                validate();
            return m_pageBreaks[page - 1];
        }

        /**
         * breakPoint.width holds the depth of the chosen break (0 means none) and
         * breakPoint.height its y. At one level it picks the lowest child top strictly inside the
         * page; with none found it descends up to depth 3, and otherwise breaks hard at
         * pageBottom. With children at y 0, 400, 900 and 1200 on page 0 to 1000, the break is 900.
         */
        Dimension findPageBreak(View view, int pageTop, int pageBottom, Dimension breakPoint, int depth, Rectangle allocation)
        {
            int childCount = view.getViewCount();
            depth++;
            for(int i = 0; i < childCount; i++)
            {
                view.getView(i);
                Rectangle childAllocation = (Rectangle)view.getChildAllocation(i, allocation);
                if(childAllocation != null)
                {
                    int candidateTop = childAllocation.y;
                    int candidateY = childAllocation.y;
                    int candidateHeight = childAllocation.height;
                    // Children are visited in order, and once one starts below the page, none
                    // later is used.
                    if(candidateTop > pageBottom)
                        break;
                    if(candidateTop > pageTop)
                    {
                        int breakCandidate = depth;
                        if(breakCandidate > breakPoint.width || breakCandidate == breakPoint.width && breakPoint.height < candidateTop)
                        {
                            breakPoint.height = candidateTop;
                            breakPoint.width = breakCandidate;
                        }
                    }
                }
            }

            // Deeper levels are searched only when this level gave no break, so breaks land
            // between the largest blocks possible.
            if(breakPoint.width == 0 && depth < 3)
            {
                for(int i = 0; i < childCount; i++)
                {
                    View childView = view.getView(i);
                    Rectangle childAllocation = (Rectangle)view.getChildAllocation(i, allocation);
                    if(childView.getViewCount() > 0)
                        breakPoint = findPageBreak(childView, pageTop, pageBottom, breakPoint, depth, childAllocation);
                }

            }
            if(breakPoint.width == 0)
                breakPoint.height = pageBottom;
            return breakPoint;
        }

        View m_rootView;
        int m_pageBreaks[];
        int m_height;
        JTextComponent m_tcomp;

        PrintView(Component tcomp)
        {
            m_rootView = null;
            m_pageBreaks = null;
            m_height = 0;
            m_tcomp = null;
            m_tcomp = (JTextComponent)tcomp;
            invalidate();
        }
    }

    /**
     * Serves the job as both Printable and Pageable; every page uses the same current page format,
     * and pages run row by row across a grid pagesWide columns wide.
     */
    private class Spy
    implements Printable, Pageable
    {

        /**
         * Without text paging, pages = rows x columns: a 1000x2000 component at 0.5 on a 468x648
         * imageable area gives ceil(1000/648) = 2 rows and ceil(500/468) = 2 columns, so 4 pages.
         * It gives -1 before any component is set.
         */
        public int getNumberOfPages()
        {
            if(Printer.this.m_comp == null)
                return -1;
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                return Printer.this.m_textView.getNumberOfPages();
            else
                return (int)Math.ceil(((double)Printer.this.m_comp.getSize().height * Printer.this.m_scaleFactor) / Printer.this.m_pageFormat.getImageableHeight()) * (int)Math.ceil(((double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor) / Printer.this.m_pageFormat.getImageableWidth());
        }

        /**
         * Text paging always fits one page across because the layout wraps to the page width.
         */
        public int getPagesWide()
        {
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                return 1;
            else
                return (int)Math.ceil((Printer.this.m_scaleFactor * (double)Printer.this.m_comp.getSize().width) / Printer.this.m_pageFormat.getImageableWidth());
        }

        public synchronized PageFormat getPageFormat(int page)
        {
            return Printer.this.m_pageFormat;
        }

        /**
         * Returns the page top in component pixels. For a grid, row = page / pagesWide, so page 3
         * with 2 columns is row 1, and its top is 648 / 0.5 = 1296.
         */
        public int getTopOfPage(int page)
        {
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                return Printer.this.m_textView.getTopOfPage(page);
            else
            {
                int pagesWide = (int)Math.ceil(((double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor) / Printer.this.m_pageFormat.getImageableWidth());
                return (int)((double)(page / pagesWide) * Printer.this.m_pageFormat.getImageableHeight() / Printer.this.m_scaleFactor);
            }
        }

        /**
         * Draws either the laid-out text views or the component itself; the caller has already set
         * up translation, clip and scale.
         */
        public void print(Graphics2D g2)
        {
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                Printer.this.m_textView.print(g2);
            else
                Printer.this.m_comp.print(g2);
        }

        public Printable getPrintable(int pageIndex)
        {
            return this;
        }

        /**
         * Returns 1 (no such page) past the grid and 0 when the page was drawn. The drawing is
         * moved to the imageable origin, clipped to one page, shifted for the anchor, shifted to
         * this page's column and top, then scaled.
         */
        public int print(Graphics g, PageFormat pf, int pageIndex)
        throws PrinterException
        {
            Graphics2D g2 = (Graphics2D)g;
            int pagesWide = getPagesWide();
            int pagesHigh = getNumberOfPages() / pagesWide;
            if(pageIndex >= pagesWide * pagesHigh){
                return 1;
            }
            g2.translate(pf.getImageableX(), pf.getImageableY());
            int top = getTopOfPage(pageIndex);
            // Except on the last row, the clip stops at the next row's top, so a text page ending
            // early at a break does not show lines that start the next page.
            if(pageIndex < getNumberOfPages() - pagesWide)
            {
                int nextTop = getTopOfPage(pageIndex + pagesWide);
                g2.setClip(0, 0, (int)pf.getImageableWidth() + 1, (int)((double)(nextTop - top) * Printer.this.m_scaleFactor) + 1);
            } else
            {
                g2.setClip(0, 0, (int)pf.getImageableWidth() + 1, (int)pf.getImageableHeight() + 1);
            }
            double offsetX = 0.0D;
            double offsetY = 0.0D;
            // vertical placement of the anchor
            switch(Printer.this.m_anchor)
            {
            default:
                break;

            case 3:
            case 4:
            case 5:
                offsetY = (double)pagesHigh * pf.getImageableHeight() - (double)Printer.this.m_comp.getSize().height * Printer.this.m_scaleFactor;
                offsetY /= 2D;
                break;

            case 6:
            case 7:
            case 8:
                offsetY = (double)pagesHigh * pf.getImageableHeight() - (double)Printer.this.m_comp.getSize().height * Printer.this.m_scaleFactor;
                break;
            }
            // horizontal placement of the anchor
            switch(Printer.this.m_anchor)
            {
            default:
                break;

            case 1:
            case 4:
            case 7:
                offsetX = (double)pagesWide * pf.getImageableWidth() - (double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor;
                offsetX /= 2D;
                break;

            case 2:
            case 5:
            case 8:
                offsetX = (double)pagesWide * pf.getImageableWidth() - (double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor;
                break;
            }
            g2.translate(offsetX, offsetY);
            offsetX = 0.0D;
            offsetY = 0.0D;
            // Moves left by one imageable width per column and up by the page top converted from
            // component pixels to points.
            offsetX -= (double)(pageIndex % pagesWide) * pf.getImageableWidth();
            offsetY -= (double)top * Printer.this.m_scaleFactor;
            g2.translate(offsetX, offsetY);
            // Scaling last lets the component draw in its own pixel coordinates.
            g2.scale(Printer.this.m_scaleFactor, Printer.this.m_scaleFactor);
            print(g2);
            return 0;
        }

        /**
         * Paper coordinates are always portrait, so margins are rotated into paper terms by
         * orientation (0 landscape, 1 portrait, 2 reverse landscape). getPaper returns a copy, so
         * setPaper is needed to store the change.
         */
        protected void setMargins(PageFormat pf, double top, double bottom, double left, double right)
        {
            Paper paper = pf.getPaper();
            switch(pf.getOrientation())
            {
            case 0:
                paper.setImageableArea(top, right, paper.getWidth() - (top + bottom), paper.getHeight() - (left + right));
                break;

            case 1:
                paper.setImageableArea(left, top, paper.getWidth() - (left + right), paper.getHeight() - (top + bottom));
                break;

            case 2:
                paper.setImageableArea(bottom, left, paper.getWidth() - (top + bottom), paper.getHeight() - (left + right));
                break;
            }
            pf.setPaper(paper);
        }

        /**
         * Keeps the old imageable origin; the width and height expressions reduce to the new paper
         * width and height.
         */
        protected void setPaperSize(PageFormat pf, double width, double height)
        {
            Paper paper = pf.getPaper();
            Paper oldPaper = (Paper)paper.clone();
            paper.setSize(width, height);
            paper.setImageableArea(oldPaper.getImageableX(), oldPaper.getImageableY(), oldPaper.getImageableWidth() - (oldPaper.getImageableWidth() - width), oldPaper.getImageableHeight() - (oldPaper.getImageableHeight() - height));
            pf.setPaper(paper);
        }

        Spy()
        {
        }
    }


    /**
     * Without a frame, print looks one up from the component at print time.
     */
    public Printer()
    {
        this(null);
    }

    /**
     * The printer job must exist before restoreDefaults asks it for a default page.
     */
    public Printer(Frame frame)
    {
        m_scalePanel = null;
        m_printerJob = PrinterJob.getPrinterJob();
        restoreDefaults();
        m_frame = frame;
        m_spy = new Spy();
    }

    /**
     * Marks the orientation as chosen by the caller, which turns off auto-orientation in print.
     */
    public void setDefaultOrientation(int orientation)
    {
        m_defaultFormat.setOrientation(orientation);
        m_defaultFormat = m_printerJob.validatePage(m_defaultFormat);
        m_userOriented = true;
    }

    public int getDefaultOrientation()
    {
        return m_defaultFormat.getOrientation();
    }

    /**
     * Arguments are in inches and converted to points (1 inch = 72).
     */
    public void setDefaultMargins(double top, double bottom, double left, double right)
    {
        m_spy.setMargins(m_defaultFormat, top * 72D, bottom * 72D, left * 72D, right * 72D);
        m_defaultFormat = m_printerJob.validatePage(m_defaultFormat);
    }

    /**
     * Maximum width in pages; 0 means no limit and negative values are clamped to 0.
     */
    public void setDefaultMaxWidth(int maxWidth)
    {
        m_defaultMaxWidth = Math.max(maxWidth, 0);
    }

    public int getDefaultMaxWidth()
    {
        return m_defaultMaxWidth;
    }

    /**
     * Maximum height in pages; 0 means no limit.
     */
    public void setDefaultMaxHeight(int maxHeight)
    {
        m_defaultMaxHeight = Math.max(maxHeight, 0);
    }

    public int getDefaultMaxHeight()
    {
        return m_defaultMaxHeight;
    }

    /**
     * Arguments are in inches; the format is not validated here.
     */
    public void setDefaultPaperSize(double width, double height)
    {
        m_spy.setPaperSize(m_defaultFormat, width * 72D, height * 72D);
    }

    public double getDefaultPaperWidth()
    {
        return (int)(m_defaultFormat.getWidth() / 72D);
    }

    public double getDefaultPaperHeight()
    {
        return (int)(m_defaultFormat.getHeight() / 72D);
    }

    public void setNativePrinterSetupEnabled(boolean printerSetup)
    {
        m_printerSetup = printerSetup;
    }

    public boolean isNativePrinterSetupEnabled()
    {
        return m_printerSetup;
    }

    public void setNativePageSetupEnabled(boolean pageSetup)
    {
        m_nativePageSetup = pageSetup;
    }

    public boolean isNativePageSetupEnabled()
    {
        return m_nativePageSetup;
    }

    public void setPageSetupEnabled(boolean pageSetup)
    {
        m_pageSetup = pageSetup;
    }

    public boolean isPageSetupEnabled()
    {
        return m_pageSetup;
    }

    public void setAutoOrientEnabled(boolean autoOrient)
    {
        m_autoOrient = autoOrient;
    }

    public boolean isAutoOrientEnabled()
    {
        return m_autoOrient;
    }

    public double getDefaultTextScale()
    {
        return m_defaultTextScale;
    }

    public void setDefaultTextScale(double defaultTextScale)
    {
        m_defaultTextScale = defaultTextScale;
    }

    public void setDefaultTextFormatingEnabled(boolean defaultTextFormating)
    {
        m_defaultTextFormating = defaultTextFormating;
    }

    public boolean isDefaultTextFormatingEnabled()
    {
        return m_defaultTextFormating;
    }

    /**
     * Uses the default text flag rather than the current one, so it reports what a new print run
     * would do.
     */
    public boolean isFormatedAsText(Component comp)
    {
        if(m_defaultTextFormating && (comp instanceof JTextComponent))
            return true;
        else
            return false;
    }

    /**
     * Anchors run row by row over a 3x3 grid, 0 top-left to 8 bottom-right, matching the NORTHWEST
     * to SOUTHEAST constants.
     */
    public void setDefaultAnchor(int anchor)
    {
        if(anchor < 0 || anchor > 8)
        {
            throw new IllegalArgumentException("invalid anchor value");
        } else
        {
            m_defaultAnchor = anchor;
            return;
        }
    }

    public int getDefaultAnchor()
    {
        return m_defaultAnchor;
    }

    /**
     * The default page comes from the printer job, so a later setDefault... call changes only the
     * format kept here.
     */
    public void restoreDefaults()
    {
        m_defaultFormat = m_printerJob.defaultPage();
        m_pageSetup = true;
        m_defaultMaxWidth = 0;
        m_defaultMaxHeight = 0;
        m_autoOrient = false;
        m_nativePageSetup = false;
        m_printerSetup = false;
        m_defaultAnchor = 0;
        m_userOriented = false;

        m_defaultTextFormating = true;
        m_defaultTextScale = 1.0D;
    }

    public boolean print(Component document)
    {
        return print(m_frame, document, 1);
    }

    public boolean print(Component document, int copies)
    {
        return print(m_frame, document, copies);
    }

    /**
     * Sets up state, optionally shows the setup and native dialogs, then prints; it returns false
     * when a dialog is cancelled or printing throws.
     */
    public boolean print(Frame frame, Component document, int copies)
    {
        m_comp = document;
        if(document == null)
            throw new IllegalArgumentException("Component cannot be null");
        m_anchor = m_defaultAnchor;
        m_copies = copies;
        if(copies <= 0)
            throw new IllegalArgumentException("Number of copies must be greater than zero");
        m_frame = frame;
        if(frame == null)
            m_frame = SEToolkit.getFrame(m_comp);
        // Works on a clone so changes made in the setup form do not alter the default format.
        m_pageFormat = (PageFormat)m_defaultFormat.clone();
        // A new text layout is built each run, so later edits to the text component are seen.
        if(mayFormatAsText(document))
        {
            m_textFormating = m_defaultTextFormating;
            m_scaleFactor = m_defaultTextScale;
            m_textView = new PrintView(m_comp);
        } else
        {
            m_scaleFactor = 1.0D;
        }
        // Turns the page to landscape when the component is wider than tall and either centred or
        // spanning several pages, unless the caller set an orientation.
        if(m_autoOrient && !m_userOriented && m_comp.getSize().width > m_comp.getSize().height && (m_anchor == 4 || m_spy.getNumberOfPages() > 1))
            m_pageFormat.setOrientation(PageFormat.LANDSCAPE);
        // Shrinks the scale to the page limit: a 2000px component, 468-point width and limit 2
        // gives 468 x 2 / 2000 = 0.468, exactly 2 pages wide. The height limit runs next and may
        // shrink it further.
        if(m_defaultMaxWidth > 0 && ((double)m_comp.getSize().width * m_scaleFactor) / m_pageFormat.getImageableWidth() > (double)m_defaultMaxWidth && !m_textFormating)
            m_scaleFactor = (m_pageFormat.getImageableWidth() * (double)m_defaultMaxWidth) / (double)m_comp.getSize().width;
        if(m_defaultMaxHeight > 0 && ((double)m_comp.getSize().height * m_scaleFactor) / m_pageFormat.getImageableHeight() > (double)m_defaultMaxHeight && !m_textFormating)
            m_scaleFactor = (m_pageFormat.getImageableHeight() * (double)m_defaultMaxHeight) / (double)m_comp.getSize().height;
        // The setup form is reused across runs and reset by init; option index 0 is "Ok", and
        // anything else cancels the print.
        if(m_frame != null && m_pageSetup)
        {
            String[] options = { "Ok", "Cancel" };
            if(m_scalePanel == null)
                m_scalePanel = new ScalePanel(this, m_spy);
            m_scalePanel.init();
            if(JOptionPane.showOptionDialog(m_frame, m_scalePanel, "Page Setup", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null) != 0)
                return false;
            m_frame.repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception ignored) { }
        }
        // Copies may have been changed in the setup form since they were set above.
        m_printerJob.setCopies(m_copies);
        if(m_nativePageSetup)
        {
            // pageDialog returns the format it was given when the user cancels, so the run
            // continues with the current settings.
            m_pageFormat = m_printerJob.pageDialog(m_pageFormat);
            m_frame.repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception ignored) { }
        }
        if(m_printerSetup)
        {
            // Cancelling the native print dialog aborts without printing.
            if(!m_printerJob.printDialog())
                return false;
            m_frame.repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception ignored) { }
        }

        // Spy is set both ways; with setPageable last, the job takes the page count and format
        // from Spy's Pageable methods.
        m_printerJob.setPrintable(m_spy);
        m_printerJob.setPageable(m_spy);
        try
        {
            m_printerJob.print();
            return true;
        }
        catch(Exception e)
        {
            if(m_frame != null)
                JOptionPane.showMessageDialog(m_frame, "Printer exception: " + e.getMessage());
            else
                System.err.println("Printer exception " + e);
        }
        return false;
    }

    /**
     * Only Swing text components have a document that can be laid out for text paging.
     */
    private boolean mayFormatAsText(Component comp)
    {
        return comp instanceof JTextComponent;
    }

    /**
     * Text paging needs both the current flag and a text component.
     */
    private boolean willFormatAsText(Component comp)
    {
        if(m_textFormating && mayFormatAsText(comp))
            return true;
        else
            return false;
    }

    /**
     * Labels are indexed by anchor value 0 to 8.
     */
    private static final String m_anchorStr[] = {
        "Top Left", "Top Center", "Top Right", "Center Left", "Center", "Center Right", "Bottom Left", "Bottom Center", "Bottom Right"
    };
    private static final int INCH = 72;
    private static final int m_maxProbeDepth = 3;
    private static final boolean m_license = true;
    /**
     * Single instance that the job, the setup form and the previews all read.
     */
    private Spy m_spy;
    private Component m_comp;
    private Frame m_frame;
    /**
     * Points per component pixel; 1.0 prints one pixel per point.
     */
    private double m_scaleFactor;
    private double m_defaultTextScale;
    private PrinterJob m_printerJob;
    /**
     * Format used by the current run; ScalePanel and Spy read and change it.
     */
    private PageFormat m_pageFormat;
    private PageFormat m_defaultFormat;
    private ScalePanel m_scalePanel;
    private int m_defaultMaxWidth;
    private int m_defaultMaxHeight;
    private boolean m_pageSetup;
    private boolean m_printerSetup;
    private boolean m_nativePageSetup;
    private boolean m_autoOrient;
    private boolean m_userOriented;
    /**
     * Current text-paging choice, seeded from the default for text components and changed by the
     * form.
     */
    private boolean m_textFormating;
    private boolean m_defaultTextFormating;
    private int m_defaultAnchor;
    /**
     * Current anchor for this run; it is reset from m_defaultAnchor each time print or
     * ScalePanel.init runs.
     */
    private int m_anchor;
    private int m_copies;
    /**
     * Created only for text components; non-text runs leave the previous instance in place.
     */
    private PrintView m_textView;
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
    /**
     * When true, the setup form opens the full-size preview as soon as it is initialised.
     */
    public boolean isPreview;

}
