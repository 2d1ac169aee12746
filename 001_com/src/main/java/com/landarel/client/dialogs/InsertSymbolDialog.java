/*
 * Shows a modal grid of character buttons grouped into tabs and records the character the user
 * clicks. The page layout is read once, when the class loads, into a static description. prepare
 * builds one tab per described page, and createPage turns each page's single codes and code ranges
 * into buttons. All buttons share one listener that stores the clicked text in symbol and hides
 * the dialog, so callers read getSymbol after show returns.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.DialogDescription;
import com.landarel.client.components.DialogDescriptionSerializer;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Resources;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.components.ClosableDialog;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class InsertSymbolDialog extends ClosableDialog {
	/**
	 * Shared by every instance; if reading the description throws, the error is logged and this
	 * stays null.
	 */
	private static DialogDescription dialogDescr;
	private static final String TITLE = Inter.get("dialog.title.insertSymbol");

	static {
		FileReader r = null;
		try {
			r = new FileReader(Resources.getFileName(Resources.INSERT_SYMBOL_DESCRIPTION));
			dialogDescr = DialogDescriptionSerializer.read(r);
		} catch (Exception e) {
			LogUtils.log(e);
		} finally {
			// The reader is closed in finally, so the file handle is released whether or not
			// parsing succeeded.
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					LogUtils.log(e);
				}
			}
		}
	}

	// For testing only
	public static void main(String[] args) {
		GuiUtils.setLookAndFeel();
		InsertSymbolDialog insertSymbolDialog = new InsertSymbolDialog(new JFrame());
		insertSymbolDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		insertSymbolDialog.show();
		if (!insertSymbolDialog.wasCanceled())
			System.out.println("insertSymbolDialog.getSymbol() = " + insertSymbolDialog.getSymbol());
	}

	private ActionListener buttonListener;
	private Map/*<JButton,String>*/ buttonToTextMap;

	private String symbol;

	public InsertSymbolDialog(Frame owner) {
		super(owner, TITLE, true);
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		symbol = null;
	}

	public void close() {
		// Hiding instead of disposing keeps the instance and its chosen symbol readable after the
		// modal show returns.
		hide();
	}

	private JPanel createPage(DialogDescription.PageDescription pageDescr) {
		java.util.List/*<Character>*/ symbolTextList = new ArrayList();

		java.util.List/*<Object>*/ symbolList = pageDescr.getSymbolList();
		for (Iterator i = symbolList.iterator(); i.hasNext();) {
			Object objSymbol = i.next();
			if (objSymbol instanceof DialogDescription.Symbol) {
				DialogDescription.Symbol symbol = (DialogDescription.Symbol) objSymbol;
				// The code is cast to char, so only its low 16 bits are kept.
				symbolTextList.add(new Character((char) symbol.getCode()));
			} else if (objSymbol instanceof DialogDescription.SymbolRange) {
				DialogDescription.SymbolRange symbolRange = (DialogDescription.SymbolRange) objSymbol;
				DialogDescription.Symbol symbol = symbolRange.getFrom();
				// Ranges include both ends: a range from 65 to 67 adds 'A', 'B' and 'C'.
				for (int code = symbol.getCode(); code <= symbolRange.getTo().getCode(); code++) {
					symbolTextList.add(new Character((char) code));
				}
			}
		}

		int cols = dialogDescr.getWidth();

		// Zero rows lets GridLayout add rows as needed: a width of 10 with 25 symbols gives 3
		// rows. Every page uses the same column count.
		JPanel panel = new JPanel(new GridLayout(0, cols));

		for (int i = 0; i < symbolTextList.size(); i++) {
			Character insertChar = (Character) symbolTextList.get(i);
			String insertText = insertChar.toString();
			JButton button = new JButton(insertText);
			button.addActionListener(getButtonListener());
			panel.add(button);
			// The map is keyed by the button instance, which is how the shared listener finds the
			// text to insert.
			buttonToTextMap.put(button, insertText);
		}
		return panel;
	}

	protected ActionListener getButtonListener() {
		// Created lazily and reused, so every symbol button on every page shares this one
		// listener.
		if (buttonListener == null) {
			buttonListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() instanceof JButton) {
						String insertText = (String) buttonToTextMap.get(e.getSource());
						if (insertText != null) {
							symbol = insertText;
							modalResult = 1;
							hide();
						}
					}
				}
			};
		}
		return buttonListener;
	}

	public String getSymbol() {
		return symbol;
	}

	protected void prepare() {
		super.prepare();

		// A fresh map is made here before any page is built, because createPage adds each of its
		// buttons to it.
		buttonToTextMap = new HashMap();

		JTabbedPane tabbedPaneSymbols = new JTabbedPane();
		for (Iterator i = dialogDescr.getPageList().iterator(); i.hasNext();) {
			DialogDescription.PageDescription pageDescr = (DialogDescription.PageDescription) i.next();
			JPanel page = createPage(pageDescr);
			String pageKey = pageDescr.getKey();
			String pageTitle = null;
			try {
				pageTitle = Inter.get("dialog.insertSymbol.page." + pageKey);
			} catch (MissingResourceException e) {
				// If there is no translation under dialog.insertSymbol.page plus the key, the raw
				// page key becomes the tab title.
				pageTitle = pageKey;
			}
			tabbedPaneSymbols.add(pageTitle, page);
		}

		JButton buttonClose = new JButton(Inter.get("button.close"));
		buttonClose.addActionListener(getCloseDialogAction());

		// The columns are a 5-pixel margin, a filling cell and another margin. The tabs take all
		// spare height, and the Close button sits right-aligned in row 3 at its preferred height.
		double[][] sizes = {{5, TableLayout.FILL, 5}, {5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5}};
		Container pane = getContentPane();
		pane.setLayout(new TableLayout(sizes));
		pane.add(tabbedPaneSymbols, "1,1,F,F");
		pane.add(buttonClose, "1,3,R,C");
	}
}
