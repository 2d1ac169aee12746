/*
 * Shows the locally registered schemas and the server's schemas side by side in two single-column
 * tables, with buttons that stage uploads, downloads and removals. Staged work is kept in three
 * pending lists, and each action re-sorts the tables and enables Apply and Revert. Apply runs the
 * pending lists on a background thread in a fixed order: download to local files, store the local
 * registry, upload to the server, delete on the server. It then reloads everything on the event
 * thread. Revert discards the pending lists by reloading. Selecting a row in the active table
 * selects the schema with the same URL in the other table.
 */
package com.landarel.tools.schemamanager;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.SchemaService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.LocalSchemaLoader;
import com.landarel.editor.model.LocalSchemasRegistry;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.entity.Document;
import com.landarel.entity.IUser;
import com.landarel.entity.Schema;
import com.landarel.entity.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.ArrayUtils;

/**
 * Panel for managing local schemas and the schemas stored on the server.
 */
public class SchemaManagerPanel extends JPanel {

	/**
	 * Prefix for every localized key this panel looks up through Inter.
	 */
	private static final String MSG_PREFIX = "tools.schemamanager.";
	private static final String BUTTON_TITLE_PREFIX = MSG_PREFIX + "button.";
	
	/**
	 * Short aliases that keep the many GridBagConstraints calls compact; INS leaves a 5-pixel gap
	 * to the right of each cell.
	 */
	private static final int WEST = GridBagConstraints.WEST;
	private static final int NONE = GridBagConstraints.NONE;
	private static final int H = GridBagConstraints.HORIZONTAL;
	private static final Insets INS = new Insets(0,0,0,5);

	
	/**
	 * Cell renderer for the schema tables; keeps the opposite table's list for comparison.
	 */
	protected static class CellRenderer extends DefaultTableCellRenderer {

		final private Color HIGHLIGHT_COLOR;
		final SchemaManagerPanel panel;
		private List listToCompare;

		public CellRenderer(
		SchemaManagerPanel panel,
		List listToCompare
		) {
			this.panel = panel;				
			this.HIGHLIGHT_COLOR = Color.magenta;
			this.listToCompare = listToCompare;
		}
		
		public Component getTableCellRendererComponent(
		JTable table, 
		Object value, 
		boolean isSelected, 
		boolean hasFocus, 
		int row,
		int column) {
			// The superclass configures this renderer's text and colours from the value and
			// selection state, so returning this yields a plain label.
			super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);
			return this;
		}

	}

	
	/**
	 * Simple immutable data holder for schema info.
	 */
	protected class SchemaViewInfo implements Comparable {
		
		private String url;
		private String name;
		
		public SchemaViewInfo(String url, String name) {			
			this.url = url;
			this.name = name;
		}
		
		public int compareTo(Object obj) {
			if (this == obj) {
				return 0;				
			}
			// Any non-SchemaViewInfo sorts after this one.
			if (!(obj instanceof SchemaViewInfo)) {
				return 1;
			}
			SchemaViewInfo info = (SchemaViewInfo) obj;
			return name.compareTo(info.name);
		}
		
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;				
			}
			if (!(obj instanceof SchemaViewInfo)) {
				return false;
			}
			SchemaViewInfo info = (SchemaViewInfo) obj;
			return url.equals(info.url);
		}
		
		public String getName() {
			return name;
		}
		
		public String getURL() {
			return url;
		}
		
		/**
		 * The table cells show the schema name, because the default renderer displays toString().
		 */
		public String toString() {
			return getName();
		}
		
	}
	
	
	/**
	 * Table model that reads rows straight from a caller-owned list instead of copying it, so
	 * changes to that list appear only after the table is revalidated and repainted, as
	 * updateTables does.
	 */
	protected static class SchemasTableModel extends DefaultTableModel {
	
		private String columnNameKey;
		private List schemas;
		
		public SchemasTableModel(
		String columnNameKey, 
		List schemas
		) {
			this.columnNameKey = columnNameKey;
			this.schemas = schemas;
		}
		
		public int getColumnCount() {
			return 1;
		}
		
		/**
		 * Every column shares one header, the localized text for MSG_PREFIX plus the key, e.g.
		 * "tools.schemamanager.localSchemas".
		 */
		public String getColumnName(int col) {
			return Inter.get(
				MSG_PREFIX
				+ columnNameKey);
		}
		
		/**
		 * A null list shows as an empty table rather than failing.
		 */
		public int getRowCount() {
			return schemas == null ? 0 : schemas.size();
		}
		
		/**
		 * The column index is ignored because there is only one column.
		 */
		public Object getValueAt(int row, int col) {
			return schemas.get(row);
		}
		
	}
	/**
	 * Left table, backed by localSchemasList.
	 */
	JTable localSchemasTable;
	/**
	 * Right table, backed by serverSchemasList.
	 */
	JTable serverSchemasTable;
	
	// table the remove action and selection syncing apply to
	JTable activeTable;
	
	// all action buttons
	private JButton addToServerButton;
	private JButton addAllToServerButton;
	private JButton updateFromServerButton;
	private JButton updateAllFromServerButton;
	private JButton addButton;
	private JButton editButton;
	private JButton removeButton;
	private JButton applyButton;
	private JButton revertButton;
	
	// lists for storing existing local schemas and server-side schemas (from the server)
	private List localSchemasList = new ArrayList();
	/**
	 * Server entries currently shown, which can include local schemas staged for upload that are
	 * not yet on the server.
	 */
	private List serverSchemasList = new ArrayList();
	/**
	 * Server Schema objects keyed by URI, rebuilt on each server load and kept in step when a
	 * server schema is marked for removal.
	 */
	private HashMap serverSchemasMap = new HashMap();
	
	// lists for marking server-side schemas to remove and schemas to update
	private ArrayList serverSchemasToRemove = new ArrayList();
	/**
	 * Local schemas to upload on Apply.
	 */
	private ArrayList serverSchemasToUpdate = new ArrayList();
	/**
	 * Server schemas to download over their local files on Apply.
	 */
	private ArrayList localSchemasToUpdate = new ArrayList();
	
	
	/**
	 * Constructor for the Schema Manager Panel. 
	 */
	public SchemaManagerPanel() {
		// prepare builds the tables, buttons and listeners and loads the initial data, so the
		// panel is usable once constructed.
		super( new GridBagLayout());
		prepare();
	}

	
	/**
	 * Stages an upload for every row of the local table; rows already pending are skipped inside
	 * updateServerSchema.
	 */
	private void addAllToServer() {
		for (int i = 0, n = localSchemasTable.getRowCount(); i < n; i++) {
			updateServerSchema(getLocalSchema(i));
		}
	}
	
	
	/**
	 * Apply changes which were detected.
	 */
	void applyChanges() {
		// 1. Process updating of local schemas
		// (download from the server to the local files)
		setEdited(false);
		// The work runs off the event thread because it makes server calls and file writes. Local
		// downloads come before storing the registry, and uploads come before removals, so an
		// entry that was re-added after a removal is uploaded without being deleted again.
		new Thread() {
			public void run() {
				doUpdateLocalSchemas();		
				// 2. Store the local schemas
				new LocalSchemaLoader().storeLocalSchemas();
				// 3. Process updating of the server-side schemas 
				// (upload from the local to the server)
				doUpdateServerSchemas();
				doRemoveServerSchemas();
				// The reload touches the tables, so it goes back onto the event thread. It also
				// clears any pending lists and resets the edited state.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						loadData();
					}
				});
			}
		}.start();
	}
	
	/**
	 * Button text comes from the localized key BUTTON_TITLE_PREFIX plus key, e.g.
	 * "tools.schemamanager.button.apply".
	 */
	private JButton createButton(String key) {
		return new JButton(Inter.get( 
				BUTTON_TITLE_PREFIX
				+ key));
	}
	
	/**
	 * Lays out add, edit and remove on the left, then an empty filler panel with weight 1 that
	 * pushes apply and revert to the right edge.
	 */
	protected JPanel createHorizontalButtonsPanel() {
		JPanel panel= new JPanel(new GridBagLayout());
		addButton = createButton("add");
		editButton = createButton("edit");
		removeButton = createButton("remove");
		applyButton = createButton("apply");
		revertButton = createButton("revert");
		
		panel.add(addButton, 
			new GridBagConstraints(
				0, 0, 1, 1, 0, 1, WEST, NONE, INS, 0, 0));
		panel.add(editButton, 
			new GridBagConstraints(
				1, 0, 1, 1, 0, 1, WEST, NONE, INS, 0, 0));
		panel.add(removeButton, 
			new GridBagConstraints(
				2, 0, 1, 1, 0, 1, WEST, NONE, INS, 0, 0));
		panel.add(new JPanel(), 
			new GridBagConstraints(
				3, 0, 1, 1, 1, 1, WEST, H, INS, 0, 0));
		panel.add(applyButton, 
			new GridBagConstraints(
				4, 0, 1, 1, 0, 1, WEST, NONE, INS, 0, 0));
		panel.add(revertButton, 
			new GridBagConstraints(
				5, 0, 1, 1, 0, 1, WEST, NONE, new Insets(0,0,0,0), 0, 0));
		return panel;
	}
	
	/**
	 * Builds a read-only, single-selection table over the live schemas list. The renderer gets the
	 * other side's list.
	 */
	private JTable createSchemasTable(String titleKey, List schemas, List otherSchemas) {
		JTable table = new JTable() {
			public boolean isCellEditable(int row, int col) {
			return false;
			}
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		DefaultTableModel model = new SchemasTableModel(titleKey, schemas);
		table.setModel(model);
		TableCellRenderer renderer = new CellRenderer(this, otherSchemas);
		table.setDefaultRenderer(Object.class, renderer);
		return table;
	}
	
	/**
	 * Stacks the four transfer buttons, each stretched to the column width. A filler row with full
	 * weight takes the leftover height, so the buttons stay at the top.
	 */
	protected JPanel createVerticalButtonsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		addToServerButton = createButton("addToServer");
		addAllToServerButton =  createButton("addAllToServer");
		updateFromServerButton = createButton("updateFromServer");
		updateAllFromServerButton = createButton("updateAllFromServer");
		
		panel.add(addToServerButton, 
			new GridBagConstraints(
				0, 0, 1, 1, 1, 0, WEST, H, INS, 0, 0));
		panel.add(addAllToServerButton, 
			new GridBagConstraints(
				0, 1, 1, 1, 1, 0, WEST, H, INS, 0, 0));
		panel.add(updateFromServerButton, 			
			new GridBagConstraints(
				0, 2, 1, 1, 1, 0, WEST, H, INS, 0, 0));
		panel.add(updateAllFromServerButton, 
			new GridBagConstraints(
				0, 3, 1, 1, 1, 0, WEST, H, INS, 0, 0));
		panel.add(new JPanel(), 
			new GridBagConstraints(
				0, 4, 1, 1, 1, 1, WEST, GridBagConstraints.BOTH, 
				INS, 0, 0));
		return panel;
	}
	
	
    /**
     * Deletes one schema on the server. The server returns the documents still related to the
     * schema. An empty or null result means the delete succeeded, and the server list is reloaded
     * on the event thread. Otherwise a warning dialog lists each related document with its owner's
     * login. Any exception is shown as a removal error.
     */
    private void doRemoveServerSchema(SchemaViewInfo schema) {
        try {
            // delete on the server side
            Document[] relatedDocuments = ServerKeeper.getServerSide().deleteSchema(schema.getURL(), Session.getUID());
            
            if (relatedDocuments == null || relatedDocuments.length == 0) {
                // everything is ok, just reload the server schemas
            	SwingUtilities.invokeLater(new Runnable() {
            		public void run() {
            			loadServerSchemas();
            		}
            	});
                return;
            }
            
            // we could not remove schema from the server, because it is related to some existing documents

            final String[][] details = new String[relatedDocuments.length][2];
            
            // Each detail row holds the document name and the owner login. The owner is found in
            // the cached user list by equality with a User that carries only the document's user
            // id. When no user matches, the login cell stays null.
            for (int i = 0; i < details.length; i++) {
                details[i][0] = relatedDocuments[i].getName();
                
                User user = new User();
                user.setId(relatedDocuments[i].getUserId());
                IUser[] allUsers = ServerUserCache.getInstance().getAllUsers();
                int userIndex = ArrayUtils.indexOf(allUsers, user);
                if (userIndex >= 0) {
                    details[i][1] = allUsers[userIndex].getLogin();
                }
                
            }
            JTable detailsTable = new ReadOnlyTable(this, details,
                new String[] { Inter.get("tools.schemamanager.documentName"),
                    Inter.get("tools.schemamanager.documentUser")
                });
            final JScrollPane sp = new JScrollPane(detailsTable);
            // The dialog is built and shown on the event thread because this method runs on
            // Apply's background thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane pane = new JOptionPane(Inter.get("tools.schemamanager.msg.foundRelatedDocuments"), JOptionPane.ERROR_MESSAGE);
                    pane.add(sp, BorderLayout.SOUTH);
                    JDialog dialog = pane.createDialog(SchemaManagerPanel.this, Inter.get("dialog.title.warning"));
                    dialog.pack();
                    dialog.show();
                    dialog.dispose();
                }
            });
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(this, "tools.schemamanager.msg.errorOnRemove", ex);
        }
    }
	
	/**
	 * Processes every staged removal and then empties the list, so a later Apply does not repeat
	 * them.
	 */
	final void doRemoveServerSchemas() {
		for (int i = 0; i < serverSchemasToRemove.size(); i++) {
			doRemoveServerSchema((SchemaViewInfo)serverSchemasToRemove.get(i));
		}		
		serverSchemasToRemove.clear();
	}

	
	/**
	 * Downloads the server text for the schema's URL and overwrites the file at the location that
	 * the local registry gives for that URL. Any failure, including a URL missing from the
	 * registry, is reported with the schema name instead of being thrown.
	 */
	private void doUpdateLocalSchema(SchemaViewInfo serverSchemaInfo) {
		String uri = serverSchemaInfo.getURL();
		SchemaInfo info = LocalSchemasRegistry.getInstance().getSchemaInfo(uri);
		try {
			String schemaStr = ServerKeeper.getServerSide().getSchema(uri, Session.getUID());
			writeFile(info.getSchemaLocation(), schemaStr);
		} catch (Exception ex) {
			GuiUtils.showErrorMessage(
				this, MSG_PREFIX + "msg.cannotUpdateLocalSchema", 
				new String[] {serverSchemaInfo.getName()});
		}
	}
	
	/**
	 * Downloads every staged schema and then empties the list.
	 */
	final void doUpdateLocalSchemas() {
		for (int i = 0; i < localSchemasToUpdate.size(); i++) {
			doUpdateLocalSchema((SchemaViewInfo)localSchemasToUpdate.get(i));
		}
		localSchemasToUpdate.clear();
	}
	
	/**
	 * Uploads the local schema file's contents to the server, along with its URI, prefix and name,
	 * an empty string and only the bare file name of the description location, not that file's
	 * contents. Any failure is reported with the schema name.
	 */
	private void doUpdateServerSchema(SchemaViewInfo schemaInfo) {
		SchemaInfo info = LocalSchemasRegistry.getInstance().getSchemaInfo(schemaInfo.getURL());		
		try {

			String schemaXml = readFile(info.getSchemaLocation());
			String descriptionXml = new File(info.getDescriptionLocation()).getName();
			ServerKeeper.getServerSide().saveXMLSchema(
				info.getUri(), info.getPrefix(), info.getName(), "", schemaXml, 
				descriptionXml, Session.getUID());
		} catch (Exception e) {
			GuiUtils.showErrorMessage(
				this, MSG_PREFIX + "msg.cannotUpdateServerSchema", 
				new String[] {schemaInfo.getName()});
		}
	}
	
	/**
	 * Uploads every staged schema and then empties the list.
	 */
	final void doUpdateServerSchemas() {
		for (int i = 0; i < serverSchemasToUpdate.size(); i++) {
			doUpdateServerSchema((SchemaViewInfo)serverSchemasToUpdate.get(i));
		}
		serverSchemasToUpdate.clear();
	}
	
	/**
	 * Returns the selected local entry, or null when nothing is selected (row -1) or the row is
	 * beyond the list.
	 */
	private SchemaViewInfo getLocalSchema() {
		int row = localSchemasTable.getSelectedRow();
		return (row >= 0 && row < localSchemasList.size()) ? getLocalSchema(row) : null;
	}
	
	private SchemaViewInfo getLocalSchema(int row) {
		return (SchemaViewInfo)localSchemasTable.getValueAt(row, 0);
	}
	
	/**
	 * Fixed preferred size of 450 by 250 pixels, whatever the table contents.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(450, 250);
	}
	
	/**
	 * Returns the selected server entry, or null when no valid row is selected.
	 */
	private SchemaViewInfo getServerSchema() {
		int row = serverSchemasTable.getSelectedRow();
		return (row >= 0 && row < serverSchemasList.size()) ? getServerSchema(row) : null;
	}
	
	private SchemaViewInfo getServerSchema(int row) {
		return (SchemaViewInfo)serverSchemasTable.getValueAt(row, 0);
	}
	
	/**
	 * Returns true if some lists have been updated (i.e. there are edits to be applied).
	 * @return true if some lists have been updated (i.e. there are edits to be applied).
	 */
	boolean isEdited() {  
		// The Apply button's enabled state doubles as the edited flag, because setEdited is the
		// only place that changes it.
		return applyButton.isEnabled();
	}	
	
	/**
	 * Drops all staged work and reloads both sides. setEdited(false) must come last because
	 * updateTables marks the panel as edited.
	 */
	final void loadData() {
		// clear everything
		serverSchemasToRemove.clear();
		serverSchemasToUpdate.clear();
		localSchemasToUpdate.clear();
		// load
		loadLocalSchemas();
		loadServerSchemas();
		updateTables();
		setEdited(false);
	}
	
	/**
	 * Refreshes the registry from disk and mirrors its entries as view rows. A loading failure is
	 * only logged, and whatever the registry then holds is still listed.
	 */
	private void loadLocalSchemas() {
		localSchemasList.clear();
		try {
			new LocalSchemaLoader().loadLocalSchemas();
		} catch (Exception ex) {
			LogUtils.log(ex);
		}
		for (int i = 0; i < LocalSchemasRegistry.getInstance().getSchemaInfoCount(); i++) {
			SchemaInfo schemaInfo = LocalSchemasRegistry.getInstance().getSchemaInfoAt(i);
			localSchemasList.add(new SchemaViewInfo(schemaInfo.getUri(), schemaInfo.getName()));
		}
	}
	
	/**
	 * Fetches the server's schemas into the view list and the URI map. A server error is only
	 * logged and leaves both empty.
	 */
	private void loadServerSchemas() {
		serverSchemasList.clear();
		serverSchemasMap.clear();
		try {
			Schema[] schemas = SchemaService.getServerSchemas();
			for (int i = 0; i < schemas.length; i++) {
				serverSchemasList.add(
					new SchemaViewInfo(
						schemas[i].getUri(), 
						schemas[i].getName()));
				serverSchemasMap.put(schemas[i].getUri(), schemas[i]);
			}
		} catch (ServerSideException ex) {
			LogUtils.log(ex);
		}
	}
	
	/**
	 * Order matters here. The tables and buttons must exist before listeners are attached, and
	 * loadData needs both the tables and the Apply and Revert buttons.
	 */
	protected void prepare() {
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		localSchemasTable = createSchemasTable("localSchemas", localSchemasList, serverSchemasList);		
		JScrollPane leftScrollPane = new JScrollPane(localSchemasTable);
		
		serverSchemasTable = createSchemasTable("serverSchemas", serverSchemasList, localSchemasList);				
		JScrollPane rightScrollPane = new JScrollPane(serverSchemasTable);
		
		JPanel vPanel = createVerticalButtonsPanel();		
		JPanel hPanel = createHorizontalButtonsPanel();

		// Grid columns are: local table, transfer buttons, server table. Both tables take the
		// spare width and height, and the bottom button row spans all three columns.
		add(leftScrollPane, 
			new GridBagConstraints(
				0, 0, 1, 1, 1, 1, WEST, 
				GridBagConstraints.BOTH, INS, 0, 0));		
		add(vPanel, 
			new GridBagConstraints(
				1, 0, 1, 1, 0, 1, WEST, 
				GridBagConstraints.VERTICAL, INS, 0, 0));		
		add(rightScrollPane, 
			new GridBagConstraints(
				2, 0, 1, 1, 1, 1, WEST,
				GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));		
		add(hPanel, 
			new GridBagConstraints(
				0, 1, 3, 1, 1, 0, WEST, H, 
				new Insets(0,0,0,0), 0, 0));
		
		prepareListeners();
		loadData();
		updateButtons();
	}
	
	protected void prepareListeners() {
		
		// Shared by both selection models. It updates the buttons, then selects in the opposite
		// table the entry equal by URL to the active table's selection. For example, if the local
		// row chosen has URL u and the server list holds u at index 0, server row 0 is selected;
		// if u is absent, the server selection is cleared. When activeTable is neither table, only
		// the buttons are updated.
		ListSelectionListener tablesUpdater = 
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateButtons();
					Object value;
					JTable oppositeTable;
					List oppositeValues;
					if (activeTable == localSchemasTable) {
						value = getLocalSchema();
						oppositeTable = serverSchemasTable;
						oppositeValues = serverSchemasList;
					} else if (activeTable == serverSchemasTable) {
						value = getServerSchema();
						oppositeTable = localSchemasTable;
						oppositeValues = localSchemasList;
					} else {
						return; // nothing to do
					}					
					if (value != null) {
						int index = oppositeValues.indexOf(value);
						if (index >= 0) {
							// This change re-enters the listener, but activeTable is unchanged, so
							// it only reapplies the same selection.
							oppositeTable.getSelectionModel().setSelectionInterval(index, index);
						} else {
							oppositeTable.getSelectionModel().clearSelection();
						}
					}
				}
		};		
		
		localSchemasTable.getSelectionModel().addListSelectionListener(tablesUpdater);
		serverSchemasTable.getSelectionModel().addListSelectionListener(tablesUpdater);
		localSchemasTable.addFocusListener(new LocalSchemasFocusListener(this));
		serverSchemasTable.addFocusListener(new ServerSchemasFocusListener(this));
		addToServerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateServerSchema(getLocalSchema());
			}
		});
		addAllToServerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAllToServer();
			}
		});
		// Remove acts on whichever table is active: server entries are only staged for deletion,
		// while local entries leave the registry at once.
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (activeTable == serverSchemasTable) {
					removeServerSchema(getServerSchema());
				} else if (activeTable == localSchemasTable) {
					removeLocalSchema(getLocalSchema());
				}
			}			
		});
		updateFromServerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSchemaFromServer(getServerSchema());
			}
		});
		updateAllFromServerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateAllSchemasFromServer();
			}
		});
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChanges();
			}
		});
		revertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadData();
			}
		});
	}
	
	/**
	 * Reads the file line by line and appends '\n' after each line, so line endings become '\n'
	 * and the result always ends with one. For example, "a\r\nb" becomes "a\nb\n". The reader is
	 * closed even when reading fails.
	 */
	private String readFile(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		StringBuffer result = new StringBuffer();
		try {
			String s = reader.readLine();
			while (s != null) {
				result.append(s).append('\n');
				s = reader.readLine();
			}
		} finally {
			reader.close();
		}
		return result.toString();
	}
	/**
	 * After the user confirms, the schema is dropped from the registry and the view right away,
	 * and any download staged for it is cancelled. A null selection does nothing.
	 */
	private void removeLocalSchema(SchemaViewInfo schema) {
		if (schema != null && requestRemoveSchema(schema)) {
			// remove from locally stored schemas
			LocalSchemasRegistry.getInstance().remove(schema.getURL());
			localSchemasList.remove(schema);
			localSchemasToUpdate.remove(schema);
			updateTables();
		}
	}
	/**
	 * After the user confirms, the schema is staged for deletion and hidden from the server view
	 * and map, and any upload staged for it is cancelled.
	 */
	private void removeServerSchema(SchemaViewInfo schema) {
		if (schema != null && requestRemoveSchema(schema)) {
			// mark for removal from the server
			serverSchemasToRemove.add(schema);
			serverSchemasList.remove(schema);
			serverSchemasMap.remove(schema.getURL());
			serverSchemasToUpdate.remove(schema);
			updateTables();
		}
	}
	
	/**
	 * Asks the user with the schema name filled into the localized message. Only Yes returns true,
	 * so No or closing the dialog keeps the schema.
	 */
	private boolean requestRemoveSchema(SchemaViewInfo schema) {
		if (JOptionPane.showConfirmDialog(
			this, 
			MessageFormat.format(
				Inter.get(MSG_PREFIX + "msg.removeRequest"), 
				new String[] {schema.getName()}),
			Inter.get("dialog.title.confirm"),
			JOptionPane.YES_NO_OPTION		
		) == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Apply and Revert are always enabled or disabled together.
	 */
	private void setEdited(boolean edited) {
		applyButton.setEnabled(edited);
		revertButton.setEnabled(edited);
	}
	
	/**
	 * Stages a download for each server schema. updateSchemaFromServer skips entries not present
	 * locally or already pending.
	 */
	private void updateAllSchemasFromServer() {
		for (int i = 0; i < serverSchemasList.size(); i++) {
			updateSchemaFromServer((SchemaViewInfo)serverSchemasList.get(i));
		}
	}
	
	/**
	 * Add and Edit are always disabled. Remove needs a selection in either table. Upload needs a
	 * local selection not already pending upload. Download needs a server selection that exists
	 * locally, with neither the local selection pending upload nor the server selection pending
	 * download, so one schema is never staged in both directions.
	 */
	protected void updateButtons() {
		boolean localTableHasSelection = (localSchemasTable.getSelectedRowCount() > 0);
		boolean serverTableHasSelection = (serverSchemasTable.getSelectedRowCount() > 0);		
		addButton.setEnabled(false);
		editButton.setEnabled(false);
		removeButton.setEnabled(localTableHasSelection || serverTableHasSelection);		
		boolean isUpdated =  serverSchemasToUpdate.contains(getLocalSchema()) 
			|| localSchemasToUpdate.contains(getServerSchema());
		addToServerButton.setEnabled(
			localTableHasSelection 
			&& !serverSchemasToUpdate.contains(getLocalSchema()));
		updateFromServerButton.setEnabled(
			serverTableHasSelection 
			&& !isUpdated 
			&& localSchemasList.contains(getServerSchema()));		
	}
	
	/**
	 * A download is staged only for a schema that exists locally and is not already pending,
	 * because the target file comes from the local registry.
	 */
	private void updateSchemaFromServer(SchemaViewInfo schemaInfo) {
		if (localSchemasToUpdate.contains(schemaInfo) 
			|| !localSchemasList.contains(schemaInfo)) {
			return;
		}
		localSchemasToUpdate.add(schemaInfo);
		updateTables();
	}

	/**
	 * Stages an upload and cancels any pending removal of the same URL. The local entry is added
	 * to the server view, or replaces the server entry with that URL, so the row shows the local
	 * name. For example, re-adding a schema removed earlier puts it back in the server list, and
	 * Apply uploads it without deleting it.
	 */
	private void updateServerSchema(SchemaViewInfo schema) {
		if (serverSchemasToUpdate.contains(schema)) {
			return;
		}
		serverSchemasToRemove.remove(schema);
		serverSchemasToUpdate.add(schema);
		int index = serverSchemasList.indexOf(schema);
		if (index < 0) {
			serverSchemasList.add(schema);
		} else {
			serverSchemasList.set(index, schema);
		}
		updateTables();
	}
	
	/**
	 * The models read the lists directly, so after sorting by name the tables need revalidate and
	 * repaint to show the change. Every caller counts as an edit, which enables Apply and Revert.
	 */
	private void updateTables() {		
		Collections.sort(localSchemasList);
		Collections.sort(serverSchemasList);
		localSchemasTable.revalidate();
		localSchemasTable.repaint();
		serverSchemasTable.revalidate();
		serverSchemasTable.repaint();
		updateButtons();
		setEdited(true);
	}
	
	
	/**
	 * Replaces the whole file with the content, creating it if needed, and closes the writer even
	 * if writing fails.
	 */
	private void writeFile(String fileName, String content) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}
}
