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

public class Printer
implements LayoutConstants
{
    private static class PreviewDialog extends JDialog
    implements ActionListener, FocusListener, KeyListener
    {

	public void showPage(int i)
        {
            setTitle(new StringBuffer("Page ").append(i + 1).append(" of ").append(m_numPages).toString());
            m_preview.showPage(i);
            m_page.setText(String.valueOf(i + 1));
            m_nextButton.setEnabled(i < m_numPages - 1);
            m_prevButton.setEnabled(i > 0);
            repaint();
        }

        public void keyReleased(KeyEvent keyevent)
        {
            if(keyevent.getKeyCode() == KeyEvent.VK_ENTER)
            {
                showPage(m_curPage);
                return;
            }
            try
            {
                if(keyevent.getSource() == m_page)
                {
                    String s = m_page.getText();
                    if(s != null && s.length() > 0)
                    {
                        int i = Integer.valueOf(s).intValue();
                        if(i > 0 && i <= m_numPages)
                            m_curPage = i - 1;
                        else
                            Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
            catch(Exception exception)
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            if(actionevent.getSource() == m_prevButton)
                showPage(--m_curPage);
            else if(actionevent.getSource() == m_nextButton)
                showPage(++m_curPage);
            else if(actionevent.getSource() == m_closeButton)
            {
                setVisible(false);
                dispose();
            }
        }

        public void keyPressed(KeyEvent keyevent)
        {
        }

        public void keyTyped(KeyEvent keyevent)
        {
        }

        public void focusGained(FocusEvent focusevent)
        {
        }

        public void focusLost(FocusEvent focusevent)
        {
            showPage(m_curPage);
        }

        PreviewDialog(Printer owner, int i, Image image)
        {
            super(owner.m_frame, true);
            printer = owner;
            m_curPage = 0;
            getContentPane().setLayout(new BorderLayout());
            JScrollPane jscrollpane = new JScrollPane(m_preview = new PreviewPanel(owner, printer.m_spy, image, 1.0D));
            jscrollpane.setPreferredSize(new Dimension(700, 600));
            getContentPane().add("Center", jscrollpane);
            m_numPages = printer.m_spy.getNumberOfPages();
            m_curPage = i;
            JPanel jpanel = new JPanel();
            jpanel.setLayout(new FlowLayout());
            jpanel.add(m_prevButton = new JButton("<<Prev"));
            m_prevButton.addActionListener(this);
            if(i <= 0)
                m_prevButton.setEnabled(false);
            jpanel.add(new JLabel("Page "));
            jpanel.add(m_page = new JTextField(3));
            m_page.setText(String.valueOf(i + 1));
            jpanel.add(new JLabel(new StringBuffer(" of ").append(m_numPages).append(" ").toString()));
            m_page.addActionListener(this);
            m_page.addFocusListener(this);
            m_page.addKeyListener(this);
            jpanel.add(m_nextButton = new JButton("Next>>"));
            m_nextButton.addActionListener(this);
            if(i >= m_numPages - 1)
                m_nextButton.setEnabled(false);
            getContentPane().add("North", jpanel);
            jpanel = new JPanel();
            jpanel.setLayout(new FlowLayout());
            jpanel.add(m_closeButton = new JButton("Close"));
            m_closeButton.addActionListener(this);
            getContentPane().add("South", jpanel);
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

    private static class PreviewPanel extends JPanel
    implements MouseListener
    {

        synchronized void showPage(int i)
        {
            m_page = i;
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
                        m_printable.print(g, printer.m_spy.getPageFormat(i), i);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace(System.err);
                    }
                    g.dispose();
                }
            }
            repaint();
        }

        public Dimension getPreferredSize()
        {
            super.getPreferredSize();
            if(m_thumbnail)
            {
                int i = (int)Math.max(printer.m_pageFormat.getWidth() * m_scale + 10D, printer.m_pageFormat.getHeight() * m_scale + 10D);
                return new Dimension(i, i);
            } else
            {
                return new Dimension((int)(printer.m_pageFormat.getWidth() * m_scale) + 10, (int)(printer.m_pageFormat.getHeight() * m_scale) + 10);
            }
        }

        public void paint(Graphics g)
        {
            super.paint(g);
            double d = m_scale;
            if(m_thumbnail)
                d = Math.min(m_scale, (double)(Math.min(getSize().width, getSize().height) - 10) / Math.max(printer.m_pageFormat.getWidth(), printer.m_pageFormat.getHeight()));
            else
                d = Math.min(m_scale, Math.min((double)(getSize().width - 10) / printer.m_pageFormat.getWidth(), (double)(getSize().height - 10) / printer.m_pageFormat.getHeight()));
            int i = (int)((double)(getSize().width) - printer.m_pageFormat.getWidth() * d + 5D) / 2;
            int j = (int)((double)(getSize().height) - printer.m_pageFormat.getHeight() * d + 5D) / 2;

            if(m_thumbnail)
            {
                byte byte0 = 6;
                if(m_mousePressed)
                    byte0 = 2;
                g.setColor(getBackground().darker());
                g.fillRect(i + byte0, j + byte0, (int)(printer.m_pageFormat.getWidth() * d), (int)(printer.m_pageFormat.getHeight() * d));
            }
            if(m_img != null)
                g.drawImage(m_img, i, j, (int)(printer.m_pageFormat.getWidth() * d), (int)(printer.m_pageFormat.getHeight() * d), null);
            else
            {
                g.setColor(Color.white);
                g.fillRect(i, j, (int)(printer.m_pageFormat.getWidth() * d), (int)(printer.m_pageFormat.getHeight() * d));
            }
            if(m_thumbnail)
            {
                g.setColor(Color.blue);
                g.drawRect(i + (int)(printer.m_pageFormat.getImageableX() * d), j + (int)(printer.m_pageFormat.getImageableY() * d), (int)(printer.m_pageFormat.getImageableWidth() * d), (int)(printer.m_pageFormat.getImageableHeight() * d));
            }
        }

        public void mouseClicked(MouseEvent mouseevent)
        {
        }

        public void mousePressed(MouseEvent mouseevent)
        {
            m_mousePressed = true;
            repaint();
        }

        public void mouseReleased(MouseEvent mouseevent)
        {
            showPreview();
        }

        public void showPreview()
        {
            m_mousePressed = false;
            repaint();
            new PreviewDialog(printer, m_page, m_img);
        }

        public void mouseEntered(MouseEvent mouseevent)
        {
        }

        public void mouseExited(MouseEvent mouseevent)
        {
            if(m_mousePressed)
            {
                m_mousePressed = false;
                repaint();
            }
        }

        PreviewPanel(Printer owner, Printable printable, Image image, double d)
        {
            m_img = null;
            m_mousePressed = false;
            printer = owner;
            m_printable = printable;
            m_scale = d;
            m_img = image;
            m_thumbnail = false;
        }

        PreviewPanel(Printer owner, Printable printable, double d)
        {
            m_img = null;
            m_mousePressed = false;
            printer = owner;
            m_printable = printable;
            m_scale = d;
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

    private static class ScalePanel extends JPanel
    implements ActionListener, FocusListener
    {

	public void init()
	{
            printer.m_anchor = printer.m_defaultAnchor;
            m_anchorPos.removeActionListener(this);
            m_anchorPos.setSelectedIndex(printer.m_anchor);
            m_anchorPos.addActionListener(this);
            m_page.removeActionListener(this);
            m_page.setSelectedItem("1");
            m_page.addActionListener(this);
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
            updateSource(m_bottomMargin);
            updateSource(m_topMargin);
            updateSource(m_rightMargin);
            updateSource(m_leftMargin);
            updateSource(m_anchorPos);
            if(printer.isPreview)
                m_preview.showPreview();
	}

        synchronized void update()
        {
            if(m_validate)
            {
                printer.m_pageFormat = printer.m_printerJob.validatePage(printer.m_pageFormat);
                m_validate = false;
            }
            if(printer.m_pageFormat.getOrientation() == PageFormat.LANDSCAPE)
                m_landscape.setSelected(true);
            else
                m_portrait.setSelected(true);
            m_leftMargin.setText(String.valueOf(Math.round((100D * printer.m_pageFormat.getImageableX()) / 72D) / 100D));
            m_rightMargin.setText(String.valueOf(Math.round((100D * (printer.m_pageFormat.getWidth() - printer.m_pageFormat.getImageableWidth() - printer.m_pageFormat.getImageableX())) / 72D) / 100D));
            m_topMargin.setText(String.valueOf(Math.round((100D * printer.m_pageFormat.getImageableY()) / 72D) / 100D));
            m_bottomMargin.setText(String.valueOf(Math.round((100D * (printer.m_pageFormat.getHeight() - printer.m_pageFormat.getImageableHeight() - printer.m_pageFormat.getImageableY())) / 72D) / 100D));
            if(printer.willFormatAsText(printer.m_comp))
            {
                m_width.setText("1.0");
                m_width.setEnabled(false);
                m_height.setEnabled(false);
            } else
            {
                try
                {
                    m_width.setText(String.valueOf(Math.round(100D * ((double)printer.m_comp.getSize().width * printer.m_scaleFactor) / printer.m_pageFormat.getImageableWidth()) / 100D));
                }
                catch(Exception exception) { }
            }
            try
            {
                m_scale.setText(String.valueOf(Math.round(100D * printer.m_scaleFactor)));
            }
            catch(Exception exception1) { }
            try
            {
                m_height.setText(String.valueOf(Math.round(100D * ((double)printer.m_comp.getSize().height * printer.m_scaleFactor) / printer.m_pageFormat.getImageableHeight()) / 100D));
            }
            catch(Exception exception2) { }
            int i = printer.m_spy.getNumberOfPages();

            m_numPages.setText(String.valueOf(i));
            m_page.removeActionListener(this);
            if(m_page.getSelectedIndex() >= i)
                m_page.setSelectedIndex(-1);
            if(i != m_page.getItemCount())
            {
                m_page.removeAllItems();
                for(int j = 0; j < i; j++)
                    m_page.addItem(String.valueOf(j + 1));

            }
            m_page.addActionListener(this);
            printer.m_anchor = m_anchorPos.getSelectedIndex();
            m_preview.showPage(m_page.getSelectedIndex());
            try
            {
                m_paperWidth.setText(String.valueOf(Math.round(100D * printer.m_pageFormat.getWidth()) / 7200D));
            }
            catch(Exception exception3) { }
            try
            {
                m_paperHeight.setText(String.valueOf(Math.round(100D * printer.m_pageFormat.getHeight()) / 7200D));
            }
            catch(Exception exception4) { }
            m_copyNum.setText(String.valueOf(printer.m_copies));
            repaint();
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            updateSource(actionevent.getSource());
        }

        public synchronized void updateSource(Object obj)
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
            if(obj == m_landscape)
            {
                printer.m_pageFormat.setOrientation(PageFormat.LANDSCAPE);
                printer.m_textView.invalidate();
                update();
            } else
            if(obj == m_portrait)
            {
                printer.m_pageFormat.setOrientation(PageFormat.PORTRAIT);
                printer.m_textView.invalidate();
                update();
            } else
            if(obj == m_anchorPos)
            {
                if(printer.willFormatAsText(printer.m_comp) && m_anchorPos.getSelectedIndex() > 2 && JOptionPane.showConfirmDialog(this, "Moving the anchor position from the top\nwill prevent text paging.\n\nKeep the new anchor position?", "Text Paging", JOptionPane.YES_NO_OPTION) != 0)
                {
                    m_anchorPos.setSelectedIndex(printer.m_anchor);
                    return;
                }
                printer.m_anchor = m_anchorPos.getSelectedIndex();
                if(m_page.getSelectedIndex() != -1)
                    m_preview.showPage(m_page.getSelectedIndex());
                if(printer.m_anchor > 2)
                {
                    m_isText.setSelected(false);
                    printer.m_textFormating = false;
                    update();
                }
            } else
            if(obj == m_page)
                m_preview.showPage(m_page.getSelectedIndex());
            else
            if(obj == m_isText)
            {
                if(!printer.mayFormatAsText(printer.m_comp) && m_isText.isSelected())
                {
                    JOptionPane.showMessageDialog(this, "The image you are printing\ndoes not support text paging!");
                    m_isText.setSelected(false);
                    return;
                }
                if(m_isText.isSelected() && printer.mayFormatAsText(printer.m_comp) && m_anchorPos.getSelectedIndex() > 2 && JOptionPane.showConfirmDialog(this, "Text paging requires the image\nto be anchored at the top.\n\nSet new anchor position?", "Text Paging", JOptionPane.YES_NO_OPTION) != 0)
                {
                    printer.m_textFormating = false;
                    m_isText.setSelected(false);
                    return;
                }
                printer.m_textFormating = m_isText.isSelected();
                if(printer.m_textFormating)
                {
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
                if(obj == m_topMargin)
                {
                    String s = m_topMargin.getText();
                    if(s != null && s.length() > 0)
                    {
                        double d = Double.valueOf(s).doubleValue() * 72D;
                        if(d >= 0.0D && d < printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, d, printer.m_pageFormat.getHeight() - (printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight()), printer.m_pageFormat.getImageableX(), printer.m_pageFormat.getWidth() - (printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth()));
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(obj == m_bottomMargin)
                {
                    String s1 = m_bottomMargin.getText();
                    if(s1 != null && s1.length() > 0)
                    {
                        double d1 = Double.valueOf(s1).doubleValue() * 72D;
                        if(d1 >= 0.0D && d1 < printer.m_pageFormat.getHeight() - printer.m_pageFormat.getImageableY())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, printer.m_pageFormat.getImageableY(), d1, printer.m_pageFormat.getImageableX(), printer.m_pageFormat.getWidth() - (printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth()));
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(obj == m_leftMargin)
                {
                    String s2 = m_leftMargin.getText();
                    if(s2 != null && s2.length() > 0)
                    {
                        double d2 = Double.valueOf(s2).doubleValue() * 72D;
                        if(d2 >= 0.0D && d2 < printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, printer.m_pageFormat.getImageableY(), printer.m_pageFormat.getHeight() - (printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight()), d2, printer.m_pageFormat.getWidth() - (printer.m_pageFormat.getImageableX() + printer.m_pageFormat.getImageableWidth()));
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(obj == m_rightMargin)
                {
                    String s3 = m_rightMargin.getText();
                    if(s3 != null && s3.length() > 0)
                    {
                        double d3 = Double.valueOf(s3).doubleValue() * 72D;
                        if(d3 >= 0.0D && d3 < printer.m_pageFormat.getWidth() - printer.m_pageFormat.getImageableX())
                        {
                            printer.m_spy.setMargins(printer.m_pageFormat, printer.m_pageFormat.getImageableY(), printer.m_pageFormat.getHeight() - (printer.m_pageFormat.getImageableY() + printer.m_pageFormat.getImageableHeight()), printer.m_pageFormat.getImageableX(), d3);
                            m_validate = true;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(obj == m_scale)
                {
                    String s4 = m_scale.getText();
                    if(s4 != null && s4.length() > 0)
                    {
                        double d4 = Double.valueOf(s4).doubleValue();
                        if(d4 > 0.0D)
                        {
                            printer.m_scaleFactor = d4 / 100D;
                            printer.m_textView.invalidate();
                        } else
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                    update();
                } else
                if(obj == m_paperWidth)
                {
                    String s5 = m_paperWidth.getText();
                    if(s5 != null && s5.length() > 0)
                    {
                        printer.m_spy.setPaperSize(printer.m_pageFormat, Double.valueOf(s5).doubleValue() * 72D, printer.m_pageFormat.getHeight());
                        m_validate = true;
                        printer.m_textView.invalidate();
                    }
                    update();
                } else
                if(obj == m_paperHeight)
                {
                    String s6 = m_paperHeight.getText();
                    if(s6 != null && s6.length() > 0)
                    {
                        printer.m_spy.setPaperSize(printer.m_pageFormat, printer.m_pageFormat.getWidth(), Double.valueOf(s6).doubleValue() * 72D);
                        m_validate = true;
                        printer.m_textView.invalidate();
                    }
                    update();
                } else
                if(obj == m_copyNum)
                {
                    String s7 = m_copyNum.getText();
                    if(s7 != null && s7.length() > 0)
                        printer.m_copies = Math.max(1, Integer.valueOf(s7).intValue());
                    update();
                } else
                if(obj == m_width)
                {
                    String s8 = m_width.getText();
                    if(s8 != null && s8.length() > 0 && !printer.m_textFormating)
                    {
                        printer.m_scaleFactor = (Double.valueOf(s8).doubleValue() * printer.m_pageFormat.getImageableWidth()) / (double)printer.m_comp.getSize().width;
                    }
                    update();
                } else
                if(obj == m_height)
                {
                    String s9 = m_height.getText();
                    if(s9 != null && s9.length() > 0 && !printer.m_textFormating)
                    {
                        printer.m_scaleFactor = (Double.valueOf(s9).doubleValue() * printer.m_pageFormat.getImageableHeight()) / (double)printer.m_comp.getSize().height;
                    }
                    update();
                }
            }
            catch(Exception exception)
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void focusGained(FocusEvent focusevent)
        {
            if(focusevent.getSource() == m_height && printer.willFormatAsText(printer.m_comp))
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

        public void focusLost(FocusEvent focusevent)
        {
            updateSource(focusevent.getSource());
        }


        ScalePanel(Printer owner, Printable printable)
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
            m_preview = new PreviewPanel(owner, printable, 0.10000000000000001D);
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
            setLayout(new RowColumnLayout(1, 2));
            JPanel jpanel;
            m_portrait = new JRadioButton(Inter.get("panel.printOption.button.portait"));
            m_landscape = new JRadioButton(Inter.get("panel.printOption.button.landscape"));
            m_numPages = new JLabel();
            JPanel jpanel2 = new JPanel();
            jpanel2.setLayout(new RowColumnLayout(3, 1));
            jpanel = new JPanel(new RowColumnLayout(1, 2));
            jpanel.setBorder(BorderFactory.createTitledBorder(Inter.get("panel.printOptions.orientation")));
            jpanel.setLayout(new RowColumnLayout(3, 1));
            jpanel.add(m_portrait);
            m_portrait.addActionListener(this);
            jpanel.add(m_landscape);
            m_landscape.addActionListener(this);
            ButtonGroup buttongroup = new ButtonGroup();
            buttongroup.add(m_portrait);
            buttongroup.add(m_landscape);
            jpanel2.add(jpanel);
            // 空标签
            jpanel2.add(new JLabel("  "));
            // 比例
            double d[][] = {{5D, -1D, 5D, -2D, 5D}, {-1D}};
            jpanel = new JPanel(new TableLayout(d));
            jpanel.add(new JLabel("" + Inter.get("panel.printOption.label.scale") + " (%)"), "1,0,L,C");
            jpanel.add(m_scale, "3,0,R,C");
            jpanel2.add(jpanel);
            jpanel2.add(jpanel);
            add(jpanel2);
            jpanel2 = new JPanel();
            double ad1[] = {-1D};
            double ad2[] = {5D, -1D, 5D, -2D, 5D};
            double ad[][] = {ad1, ad2};
            jpanel2.setLayout(new TableLayout(ad));

            jpanel2.add(m_preview, "0,1,F,C");
            jpanel = new JPanel();
            double ad4[] = {5D, -2D, 5D, -2D, 5D, -2D, 5D, -2D};
            double ad5[] = {-1D};
            double ad6[][] = {ad4, ad5};
            jpanel.setLayout(new TableLayout(ad6));
            jpanel.add(new JLabel(Inter.get("panel.printOption.label.pagepreview")), "1,0,L,C");

            jpanel.add(m_page, "3,0,C,C");
            jpanel.add(new JLabel(Inter.get("panel.printOption.label.of")), "5,0,C,C");
            jpanel.add(m_numPages, "7,0,C,C");
            jpanel2.add(jpanel, "0,3,C,C");
            add(jpanel2);
        }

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
        JPanel jpanel = new JPanel(new RowColumnLayout(1, 2));
        frame.getContentPane().setLayout(new RowColumnLayout(3,1));
        frame.getContentPane().add(panel_or);
        jpanel.add(scale_lab);
        jpanel.add(scale_text);
        frame.getContentPane().add(jpanel);
        jpanel = new JPanel(new RowColumnLayout(1,2));
        jpanel.add(num_lab);
        jpanel.add(combo_number);
        frame.getContentPane().add(jpanel);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.show();
    }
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

        public void paint(Graphics g, Shape shape)
        {
        }

        public float getPreferredSpan(int i)
        {
            return 0.0F;
        }

        public int viewToModel(float f, float f1, Shape shape, Position.Bias abias[])
        {
            return 0;
        }

        public Shape modelToView(int i, Shape shape, Position.Bias bias)
        throws BadLocationException
        {
            return shape;
        }

        ViewFactory viewFactory;
        Container container;

        public ParentView(View view, ViewFactory viewfactory, Container container1)
        {
            super(view.getElement());
            viewFactory = viewfactory;
            container = container1;
        }
    }

    private class PrintView
    {

        void invalidate()
        {
            int i = (int)(Printer.this.m_pageFormat.getImageableWidth() / Printer.this.m_scaleFactor);
            m_pageBreaks = null;
            ViewFactory viewfactory = m_tcomp.getUI().getEditorKit(m_tcomp).getViewFactory();
            m_rootView = viewfactory.create(m_tcomp.getDocument().getDefaultRootElement());
            m_rootView.setParent(new ParentView(m_rootView, viewfactory, m_tcomp));
            m_rootView.setSize(i, 30F);
            m_height = (int)m_rootView.getPreferredSpan(1);
        }

        void validate()
        {
            int i = (int)(Printer.this.m_pageFormat.getImageableWidth() / Printer.this.m_scaleFactor);
            int j = 0;
            Dimension dimension = new Dimension();
            int k = (int)(Printer.this.m_pageFormat.getImageableHeight() / Printer.this.m_scaleFactor);
            Vector vector = new Vector();
            dimension.height = 0;
            while(j + k < m_height) 
            {
                dimension.width = 0;
                dimension = findPageBreak(m_rootView, j, j + k, dimension, 0, new Rectangle(0, 0, i, m_height));
                j = dimension.height;
                vector.addElement(new Integer(j));
            }
            m_pageBreaks = new int[vector.size()];
            for(int l = 0; l < vector.size(); l++)
                m_pageBreaks[l] = ((Integer)vector.elementAt(l)).intValue();

        }

        public void print(Graphics g)
        {
            if(m_pageBreaks == null)
                validate();
            int i = (int)(Printer.this.m_pageFormat.getImageableWidth() / Printer.this.m_scaleFactor);
            m_rootView.paint(g, new Rectangle(0, 0, i, m_height));
            int j = m_rootView.getViewCount();
            Rectangle rectangle = new Rectangle(0, 0, i, m_height);
            for(int k = 0; k < j; k++)
            {
                m_rootView.getView(k);
                Rectangle childAllocation = (Rectangle)m_rootView.getChildAllocation(k, rectangle);
            }

        }

        public int getNumberOfPages()
        {
            if(m_pageBreaks == null)
                validate();
            return m_pageBreaks.length + 1;
        }

        public int getTopOfPage(int i)
        {
            if(i <= 0)
                return 0;
            if(m_pageBreaks == null)
                validate();
            return m_pageBreaks[i - 1];
        }

        Dimension findPageBreak(View view, int i, int j, Dimension dimension, int k, Rectangle rectangle)
        {
            int l = view.getViewCount();
            k++;
            for(int i1 = 0; i1 < l; i1++)
            {
                view.getView(i1);
                Rectangle rectangle1 = (Rectangle)view.getChildAllocation(i1, rectangle);
                if(rectangle1 != null)
                {
                    int j1 = rectangle1.y;
                    int k1 = rectangle1.y;
                    int l1 = rectangle1.height;
                    if(j1 > j)
                        break;
                    if(j1 > i)
                    {
                        int i2 = k;
                        if(i2 > dimension.width || i2 == dimension.width && dimension.height < j1)
                        {
                            dimension.height = j1;
                            dimension.width = i2;
                        }
                    }
                }
            }

            if(dimension.width == 0 && k < 3)
            {
                for(int j2 = 0; j2 < l; j2++)
                {
                    View view2 = view.getView(j2);
                    Rectangle rectangle2 = (Rectangle)view.getChildAllocation(j2, rectangle);
                    if(view2.getViewCount() > 0)
                        dimension = findPageBreak(view2, i, j, dimension, k, rectangle2);
                }

            }
            if(dimension.width == 0)
                dimension.height = j;
            return dimension;
        }

        View m_rootView;
        int m_pageBreaks[];
        int m_height;
        JTextComponent m_tcomp;

        PrintView(Component component)
        {
            m_rootView = null;
            m_pageBreaks = null;
            m_height = 0;
            m_tcomp = null;
            m_tcomp = (JTextComponent)component;
            invalidate();
        }
    }

    private class Spy
    implements Printable, Pageable
    {

        public int getNumberOfPages()
        {
            if(Printer.this.m_comp == null)
                return -1;
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                return Printer.this.m_textView.getNumberOfPages();
            else
                return (int)Math.ceil(((double)Printer.this.m_comp.getSize().height * Printer.this.m_scaleFactor) / Printer.this.m_pageFormat.getImageableHeight()) * (int)Math.ceil(((double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor) / Printer.this.m_pageFormat.getImageableWidth());
        }

        public int getPagesWide()
        {
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                return 1;
            else
                return (int)Math.ceil((Printer.this.m_scaleFactor * (double)Printer.this.m_comp.getSize().width) / Printer.this.m_pageFormat.getImageableWidth());
        }

        public synchronized PageFormat getPageFormat(int i)
        {
            return Printer.this.m_pageFormat;
        }

        public int getTopOfPage(int i)
        {
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                return Printer.this.m_textView.getTopOfPage(i);
            else
            {
                int j = (int)Math.ceil(((double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor) / Printer.this.m_pageFormat.getImageableWidth());
                return (int)((double)(i / j) * Printer.this.m_pageFormat.getImageableHeight() / Printer.this.m_scaleFactor);
            }
        }

        public void print(Graphics2D graphics2d)
        {
            if(Printer.this.willFormatAsText(Printer.this.m_comp))
                Printer.this.m_textView.print(graphics2d);
            else
                Printer.this.m_comp.print(graphics2d);
        }

        public Printable getPrintable(int i)
        {
            return this;
        }

        public int print(Graphics g, PageFormat pageformat, int pageIndex)
        throws PrinterException
        {
            Graphics2D graphics2d = (Graphics2D)g;
            int pagesWide = getPagesWide();
            int pagesHigh = getNumberOfPages() / pagesWide;
            if(pageIndex >= pagesWide * pagesHigh){
                return 1;
            }
            graphics2d.translate(pageformat.getImageableX(), pageformat.getImageableY());
            int top = getTopOfPage(pageIndex);
            if(pageIndex < getNumberOfPages() - pagesWide)
            {
                int nextTop = getTopOfPage(pageIndex + pagesWide);
                graphics2d.setClip(0, 0, (int)pageformat.getImageableWidth() + 1, (int)((double)(nextTop - top) * Printer.this.m_scaleFactor) + 1);
            } else
            {
                graphics2d.setClip(0, 0, (int)pageformat.getImageableWidth() + 1, (int)pageformat.getImageableHeight() + 1);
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
                offsetY = (double)pagesHigh * pageformat.getImageableHeight() - (double)Printer.this.m_comp.getSize().height * Printer.this.m_scaleFactor;
                offsetY /= 2D;
                break;

            case 6:
            case 7:
            case 8:
                offsetY = (double)pagesHigh * pageformat.getImageableHeight() - (double)Printer.this.m_comp.getSize().height * Printer.this.m_scaleFactor;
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
                offsetX = (double)pagesWide * pageformat.getImageableWidth() - (double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor;
                offsetX /= 2D;
                break;

            case 2:
            case 5:
            case 8:
                offsetX = (double)pagesWide * pageformat.getImageableWidth() - (double)Printer.this.m_comp.getSize().width * Printer.this.m_scaleFactor;
                break;
            }
            graphics2d.translate(offsetX, offsetY);
            offsetX = 0.0D;
            offsetY = 0.0D;
            offsetX -= (double)(pageIndex % pagesWide) * pageformat.getImageableWidth();
            offsetY -= (double)top * Printer.this.m_scaleFactor;
            graphics2d.translate(offsetX, offsetY);
            graphics2d.scale(Printer.this.m_scaleFactor, Printer.this.m_scaleFactor);
            print(graphics2d);
            return 0;
        }

        protected void setMargins(PageFormat pageformat, double top, double bottom, double left, double right)
        {
            Paper paper = pageformat.getPaper();
            switch(pageformat.getOrientation())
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
            pageformat.setPaper(paper);
        }

        protected void setPaperSize(PageFormat pageformat, double width, double height)
        {
            Paper paper = pageformat.getPaper();
            Paper oldPaper = (Paper)paper.clone();
            paper.setSize(width, height);
            paper.setImageableArea(oldPaper.getImageableX(), oldPaper.getImageableY(), oldPaper.getImageableWidth() - (oldPaper.getImageableWidth() - width), oldPaper.getImageableHeight() - (oldPaper.getImageableHeight() - height));
            pageformat.setPaper(paper);
        }

        Spy()
        {
        }
    }


    public Printer()
    {
        this(null);
    }

    public Printer(Frame frame)
    {
        m_scalePanel = null;
        m_printerJob = PrinterJob.getPrinterJob();
        restoreDefaults();
        m_frame = frame;
        m_spy = new Spy();
    }

    public void setDefaultOrientation(int i)
    {
        m_defaultFormat.setOrientation(i);
        m_defaultFormat = m_printerJob.validatePage(m_defaultFormat);
        m_userOriented = true;
    }

    public int getDefaultOrientation()
    {
        return m_defaultFormat.getOrientation();
    }

    public void setDefaultMargins(double top, double bottom, double left, double right)
    {
        m_spy.setMargins(m_defaultFormat, top * 72D, bottom * 72D, left * 72D, right * 72D);
        m_defaultFormat = m_printerJob.validatePage(m_defaultFormat);
    }

    public void setDefaultMaxWidth(int i)
    {
        m_defaultMaxWidth = Math.max(i, 0);
    }

    public int getDefaultMaxWidth()
    {
        return m_defaultMaxWidth;
    }

    public void setDefaultMaxHeight(int i)
    {
        m_defaultMaxHeight = Math.max(i, 0);
    }

    public int getDefaultMaxHeight()
    {
        return m_defaultMaxHeight;
    }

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

    public void setNativePrinterSetupEnabled(boolean flag)
    {
        m_printerSetup = flag;
    }

    public boolean isNativePrinterSetupEnabled()
    {
        return m_printerSetup;
    }

    public void setNativePageSetupEnabled(boolean flag)
    {
        m_nativePageSetup = flag;
    }

    public boolean isNativePageSetupEnabled()
    {
        return m_nativePageSetup;
    }

    public void setPageSetupEnabled(boolean flag)
    {
        m_pageSetup = flag;
    }

    public boolean isPageSetupEnabled()
    {
        return m_pageSetup;
    }

    public void setAutoOrientEnabled(boolean flag)
    {
        m_autoOrient = flag;
    }

    public boolean isAutoOrientEnabled()
    {
        return m_autoOrient;
    }

    public double getDefaultTextScale()
    {
        return m_defaultTextScale;
    }

    public void setDefaultTextScale(double d)
    {
        m_defaultTextScale = d;
    }

    public void setDefaultTextFormatingEnabled(boolean flag)
    {
        m_defaultTextFormating = flag;
    }

    public boolean isDefaultTextFormatingEnabled()
    {
        return m_defaultTextFormating;
    }

    public boolean isFormatedAsText(Component component)
    {
        if(m_defaultTextFormating && (component instanceof JTextComponent))
            return true;
        else
            return false;
    }

    public void setDefaultAnchor(int i)
    {
        if(i < 0 || i > 8)
        {
            throw new IllegalArgumentException("invalid anchor value");
        } else
        {
            m_defaultAnchor = i;
            return;
        }
    }

    public int getDefaultAnchor()
    {
        return m_defaultAnchor;
    }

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

    public boolean print(Component component)
    {
        return print(m_frame, component, 1);
    }

    public boolean print(Component component, int copies)
    {
        return print(m_frame, component, copies);
    }

    public boolean print(Frame frame, Component component, int copies)
    {
        m_comp = component;
        if(component == null)
            throw new IllegalArgumentException("Component cannot be null");
        m_anchor = m_defaultAnchor;
        m_copies = copies;
        if(copies <= 0)
            throw new IllegalArgumentException("Number of copies must be greater than zero");
        m_frame = frame;
        if(frame == null)
            m_frame = SEToolkit.getFrame(m_comp);
        m_pageFormat = (PageFormat)m_defaultFormat.clone();
        if(mayFormatAsText(component))
        {
            m_textFormating = m_defaultTextFormating;
            m_scaleFactor = m_defaultTextScale;
            m_textView = new PrintView(m_comp);
        } else
        {
            m_scaleFactor = 1.0D;
        }
        if(m_autoOrient && !m_userOriented && m_comp.getSize().width > m_comp.getSize().height && (m_anchor == 4 || m_spy.getNumberOfPages() > 1))
            m_pageFormat.setOrientation(PageFormat.LANDSCAPE);
        if(m_defaultMaxWidth > 0 && ((double)m_comp.getSize().width * m_scaleFactor) / m_pageFormat.getImageableWidth() > (double)m_defaultMaxWidth && !m_textFormating)
            m_scaleFactor = (m_pageFormat.getImageableWidth() * (double)m_defaultMaxWidth) / (double)m_comp.getSize().width;
        if(m_defaultMaxHeight > 0 && ((double)m_comp.getSize().height * m_scaleFactor) / m_pageFormat.getImageableHeight() > (double)m_defaultMaxHeight && !m_textFormating)
            m_scaleFactor = (m_pageFormat.getImageableHeight() * (double)m_defaultMaxHeight) / (double)m_comp.getSize().height;
        if(m_frame != null && m_pageSetup)
        {
            String[] s1 = { "Ok", "Cancel" };
            if(m_scalePanel == null)
                m_scalePanel = new ScalePanel(this, m_spy);
            m_scalePanel.init();
            if(JOptionPane.showOptionDialog(m_frame, m_scalePanel, "Page Setup", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, s1, null) != 0)
                return false;
            m_frame.repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception2) { }
        }
        m_printerJob.setCopies(m_copies);
        if(m_nativePageSetup)
        {
            m_pageFormat = m_printerJob.pageDialog(m_pageFormat);
            m_frame.repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception3) { }
        }
        if(m_printerSetup)
        {
            if(!m_printerJob.printDialog())
                return false;
            m_frame.repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception4) { }
        }

        m_printerJob.setPrintable(m_spy);
        m_printerJob.setPageable(m_spy);
        try
        {
            m_printerJob.print();
            return true;
        }
        catch(Exception exception1)
        {
            if(m_frame != null)
                JOptionPane.showMessageDialog(m_frame, new StringBuffer("Printer exception: ").append(exception1.getMessage()).toString());
            else
                System.err.println(new StringBuffer("Printer exception ").append(exception1).toString());
        }
        return false;
    }

    private boolean mayFormatAsText(Component component)
    {
        return component instanceof JTextComponent;
    }

    private boolean willFormatAsText(Component component)
    {
        if(m_textFormating && mayFormatAsText(component))
            return true;
        else
            return false;
    }

    private static final String m_anchorStr[] = {
        "Top Left", "Top Center", "Top Right", "Center Left", "Center", "Center Right", "Bottom Left", "Bottom Center", "Bottom Right"
    };
    private static final int INCH = 72;
    private static final int m_maxProbeDepth = 3;
    private static final boolean m_license = true;
    private Spy m_spy;
    private Component m_comp;
    private Frame m_frame;
    private double m_scaleFactor;
    private double m_defaultTextScale;
    private PrinterJob m_printerJob;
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
    private boolean m_textFormating;
    private boolean m_defaultTextFormating;
    private int m_defaultAnchor;
    private int m_anchor;
    private int m_copies;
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
    public boolean isPreview;

}
