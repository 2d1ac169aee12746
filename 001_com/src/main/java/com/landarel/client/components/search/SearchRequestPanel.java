/*
 * Builds and edits one SearchRequest in a Swing panel: a list of conditions, a user filter, a
 * file-type (schema) selector and a result-type selector. OperandListModel keeps no data of its
 * own and reads and writes the operand list of the panel's current request directly. Each add,
 * remove or reload ends in updateButtonState, which recomputes the Save, Save As, advanced-search
 * and file-type enablement and then notifies the change listener. Toolbar actions call back into
 * private methods that open modal dialogs and pass the result to the model. The constructor must
 * run prepare, then prepareListeners, then setSearchRequest, because each step uses components
 * created by the one before.
 */
package com.landarel.client.components.search;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.actions.LoadQueryAction;
import com.landarel.client.actions.NewQueryAction;
import com.landarel.client.actions.SaveQueryAction;
import com.landarel.client.actions.SaveQueryAsAction;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.DialogToolbar;
import com.landarel.client.components.EllipsisField;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.SchemaInfoListCellRenderer;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.ISearchRequestContainer;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.entity.IUser;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.Operand;
import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.CommonUtilities;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchRequestPanel extends JPanel implements LayoutConstants, ISearchRequestContainer {
	/**
	 * Mode values compared in prepare; only REQUEST_MODE adds the new/load/save/save-as toolbar.
	 */
	public static final int REQUEST_MODE = 0;

	public static final int EDIT_MODE = 1;

	/**
	 * Preference key that holds the URI of the last chosen schema, or an empty string when none
	 * was selected.
	 */
	private static final String FILE_TYPE_KEY = "searchRequestFileType";

	/**
	 * Localized combo labels; getResultType maps them back to 0, 1 or 2 by equality, so they must
	 * stay distinct.
	 */
	private static final String RESULT_TYPE_DEFAULT = Inter
			.get("option.searchResult.value.default");

	private static final String RESULT_TYPE_FULL = Inter
			.get("option.searchResult.value.full");

	private static final String RESULT_TYPE_LINKS = Inter
			.get("option.searchResult.value.tags");

	/**
	 * Array order is the order shown in the result-type combo.
	 */
	private static final String[] RESULT_TYPES = {RESULT_TYPE_DEFAULT,
			RESULT_TYPE_FULL, RESULT_TYPE_LINKS};

	/**
	 * Открыть окно расширенного поиска
	 */
	private Action advancedSearchAction;

	/**
	 * Слушатель, следящий за состоянием запроса
	 */
	private ChangeListener changeListener;

	/**
	 * Таблица свойств условий, необходимых для выборки результата
	 */
	private OperandListModel dataModel;

	/**
	 * Диалог редактирования условия выборки
	 */
	private Action editAction;

	/**
	 * Тип объекта (файла), для которого выводятся результаты выборки
	 */
	private JComboBox fileTypeComboBox;

	/**
	 * Режим диалога (редактирование или выполнение запроса)
	 */
	private int mode;

	/**
	 * Создать пустой запрос
	 */
	private Action newQueryAction;

	/**
	 * Загрузить запрос
	 */
	private Action openQueryAction;

	/**
	 * Таблица условий, необходимых для выборки результата
	 */
	private JList operandJList;

	/**
	 * Объект запроса по поиску
	 */
	private SearchRequest searchRequest;

	/**
	 * Удалить выбранные условия
	 */
	private Action removeAction;

	/**
	 * Объект, содержащий запрос
	 */
	private Object requestContainer;

	/**
	 * Тип вывода результатов
	 */
	private JComboBox resultTypeComboBox;

	/**
	 * Отрабатывает отображение таблицы условий
	 */
	private OperandCellRenderer operandRenderer;

	/**
	 * Сохранить запрос
	 */
	private Action saveQueryAction;

	/**
	 * Сохранить запрос как
	 */
	private Action saveQueryAsAction;

	/**
	 * Opens the dialog for a plain condition, as opposed to advancedSearchAction.
	 */
	private Action simpleSearchAction;

	/**
	 * Диалог, в котором расположена панель. Необходим для показа диалогов
	 */
	private JDialog owner;

	/**
	 * Хранение настроек пользователя
	 */
	private Preferences prefs;

	/**
	 * Идентификатор пользователя-владельца запроса
	 */
	private Long ownerUserId;

	/**
	 * Кэш существующих пользователей
	 */
	private IUser[] users;

	/**
	 * Поле выбора пользователей
	 */
	private UsersField usersField;

	public SearchRequestPanel(int mode) {
		// The node belongs to JPanel's package (javax.swing), so FILE_TYPE_KEY shares that node
		// with any other code using it.
		prefs = Preferences.userNodeForPackage(JPanel.class);
		this.mode = mode;
		prepare();
		prepareListeners();
		setSearchRequest(new SearchRequest());
	}

	/**
	 * The schema is locked once the request holds any advanced operand or any condition with a tag
	 * name, because those depend on the chosen schema; an empty list returns true.
	 */
	private boolean canSelectFileType() {
		List operandList = searchRequest.getOperandList();
		for (int i = 0; i < operandList.size(); i++) {
			Operand op = (Operand) operandList.get(i);
			if (op instanceof AdvancedOperand) {
				return false;
			}
			if (op instanceof OperandCondition) {
				OperandCondition condition = (OperandCondition) op;
				if (condition.getTagName() != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Очистить текущий запрос
	 */
	public void clearCurrentRequest() {
		// A fresh request resets the list, users, file type and result type through
		// setSearchRequest.
		setSearchRequest(new SearchRequest());
		revalidate();
		repaint();
	}

	private ActionListener createGetUsersActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Users are fetched once and cached; if login or the server call fails, users
				// stays null and the next click tries again.
				if (users == null) {
					users = receiveUsers();
				}
				if (users != null) {
					selectUser();
				}
			}
		};
	}

	final void editOperandDialog() {
		Object operand = operandJList.getSelectedValue();
		// The index is read before the modal dialog opens so the edited operand replaces the same
		// row.
		int index = operandJList.getSelectedIndex();
		if (operand instanceof OperandCondition) {
			OperandDialog dialog = new OperandDialog(this.getOwnerImpl(),
					(OperandCondition) operand);
			dialog.show();
			if (!dialog.wasCanceled()) {
				OperandCondition cond = dialog.getOperand();
				// A condition emptied in the dialog is removed rather than kept.
				if (cond.isNotEmpty()) {
					dataModel.operandChanged(index, cond);
				} else {
					dataModel.removeOperand(cond);
				}
			}
		} else if (operand instanceof AdvancedOperand) {
			AdvancedOperand op = (AdvancedOperand) operand;
			AdvancedOperandDialog dialog = new AdvancedOperandDialog(this.getOwnerImpl(),
					op);
			dialog.show();
			if (!dialog.wasCanceled()) {
				// The renderer's remove is called on the old operand before it is replaced, as
				// removeOperand does on deletion.
				operandRenderer.remove(op);
				dataModel.operandChanged(index, dialog.getOperand());
			}
		}
		// operandChanged does not refresh button state itself, so it is done here after either
		// branch.
		updateButtonState();
	}

	public Window getOwner() {
		return getOwnerImpl();
	}

	/**
	 * The window is looked up lazily because the panel has no ancestor until it is added to a
	 * dialog; a null result is not cached, and the cast requires that ancestor to be a JDialog.
	 */
	private JDialog getOwnerImpl() {
		if (this.owner == null) {
			this.owner = (JDialog) SwingUtilities.getWindowAncestor(this);
		}
		return this.owner;
	}

	/**
	 * Unmatched selections, including the default label and null, give 0.
	 */
	private int getResultType() {
		Object value = resultTypeComboBox.getSelectedItem();
		if (RESULT_TYPE_FULL.equals(value)) {
			return 1;
		} else if (RESULT_TYPE_LINKS.equals(value)) {
			return 2;
		} else return 0;
	}

	/**
	 * Получить запрос поиска
	 *
	 * @return запрос на выборку данных
	 */
	public SearchRequest getSearchRequest() {
		// The combo's current value is copied into the request on every read, so the request only
		// holds the selected result type once this getter runs.
		this.searchRequest.setResultType(getResultType());
		return this.searchRequest;
	}

	/**
	 * Получить объект, содержащий запрос
	 *
	 * @return объект, содержимое которого определяет условия запроса
	 */
	public Object getSearchRequestContainer() {
		return requestContainer;
	}

	private void newAdvancedOperandDialog() {
		// The new operand starts with the selected schema URI; advancedSearchAction is disabled
		// without a selection, but null is still checked.
		SchemaInfo schemaInfo = (SchemaInfo) fileTypeComboBox.getSelectedItem();
		AdvancedOperand newOperand = new AdvancedOperand();
		if (schemaInfo != null) {
			newOperand.setUri(schemaInfo.getUri());
		}
		AdvancedOperandDialog dialog = new AdvancedOperandDialog(this.getOwnerImpl(),
				newOperand);
		dialog.show();
		if (!dialog.wasCanceled()) {
			AdvancedOperand operand = dialog.getOperand();
			dataModel.addOperand(operand);
		}
	}

	private void newOperandDialog() {
		SchemaInfo schemaInfo = (SchemaInfo) fileTypeComboBox.getSelectedItem();
		OperandCondition operand = new OperandCondition();
		if (schemaInfo != null) {
			operand.setUri(schemaInfo.getUri());
		}
		OperandDialog dialog = new OperandDialog(this.getOwnerImpl(), operand);
		dialog.show();
		if (!dialog.wasCanceled()) {
			operand = dialog.getOperand();
			// Empty conditions are dropped without notice.
			if (operand.isNotEmpty()) {
				dataModel.addOperand(operand);
			}
		}
	}

	protected void prepare() {
		dataModel = new OperandListModel(this);
		operandJList = new JList(dataModel);
		// Seven rows are requested as the list's preferred viewport height.
		operandJList.setVisibleRowCount(7);
		operandRenderer = new OperandCellRenderer();
		operandJList.setCellRenderer(operandRenderer);
		saveQueryAction = new SaveQueryAction(this);
		saveQueryAsAction = new SaveQueryAsAction(this);
		openQueryAction = new LoadQueryAction(this);
		newQueryAction = new NewQueryAction(this);
		JPanel topPanel = new JPanel(new BorderLayout());
		{
			DialogToolbar mainToolBar = new DialogToolbar();
			editAction = new EditAction(this);
			removeAction = new RemoveAction(this);
			simpleSearchAction = new SimpleSearchAction(this);
			advancedSearchAction = new AdvancedSearchAction(this);
			mainToolBar.add(new Action[]{simpleSearchAction, advancedSearchAction});
			mainToolBar.add(editAction);
			mainToolBar.add(removeAction, true);
			mainToolBar.adjustButtonSizes();
			topPanel.add(mainToolBar, BorderLayout.WEST);
		}
		if (mode == REQUEST_MODE) {
			DialogToolbar persistToolBar = new DialogToolbar();
			persistToolBar.add(newQueryAction);
			persistToolBar.add(openQueryAction);
			persistToolBar.add(this.saveQueryAction);
			persistToolBar.add(saveQueryAsAction);
			persistToolBar.adjustButtonSizes();
			topPanel.add(persistToolBar, BorderLayout.EAST);
		}
		JLabel usersLabel = ComponentFactory.createJLabel("panel.dbSearch.label.users");
		usersField = new UsersField(this, createGetUsersActionListener());
		List schemas = Utilities.getSchemaInfos(true);
		fileTypeComboBox = new JComboBox(schemas.toArray());
		fileTypeComboBox.setRenderer(new SchemaInfoListCellRenderer());
		resultTypeComboBox = new JComboBox(RESULT_TYPES);
		// In TableLayout, -2.0 means preferred size, -1.0 fills the remaining space and 5 is a gap
		// in pixels. The columns are label, gap, field; the rows are toolbar, list (which takes
		// the extra height), users, file type and result type, each followed by a gap except the
		// last.
		double[][] sizes = new double[][]{{-2.0, 5, -1.0}, // columns
			{-2.0, 5, -1.0, 5, -2.0, 5, -2.0, 5, -2.0}
		};
		setLayout(new TableLayout(sizes));
		// "0,0,2,0" spans columns 0 to 2 of row 0; the later "R,C" and "F,C" suffixes mean
		// right-aligned or filled horizontally, centered vertically.
		add(topPanel, "0,0,2,0");
		add(new JScrollPane(operandJList), "0,2,2,2");
		add(usersLabel, "0,4,R,C");
		add(usersField, "2,4,F,C");
		add(ComponentFactory.createJLabelWithColumn("label.fileType"), "0,6,R,C");
		add(fileTypeComboBox, "2,6,F,C");
		add(ComponentFactory
						.createJLabelWithColumn("panel.dbSearch.label.resultType"),
				"0,8,R,C");
		add(resultTypeComboBox, "2,8,F,C");
	}

	protected void prepareListeners() {
		fileTypeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SchemaInfo schemaInfo = (SchemaInfo) fileTypeComboBox.getSelectedItem();
				// The choice is saved so that an empty request restores it in selectFileType.
				prefs.put(FILE_TYPE_KEY,
						schemaInfo != null ? schemaInfo.getUri() : "");
				// Only the first operand carries the schema URI, because selectFileType reads the
				// request's file type from operand 0.
				if (searchRequest.getOperandList().size() > 0) {
					Operand op = (Operand) searchRequest.getOperandList().get(0);
					if (schemaInfo != null) {
						op.setUri(schemaInfo.getUri());
					} else {
						op.setUri(null);
					}
				}
				updateButtonState();
			}
		});
		operandJList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag are skipped; enablement is set once the
				// selection settles.
				if (e.getValueIsAdjusting()) {
					return;
				}
				int selectedIndex = operandJList.getSelectedIndex();
				boolean isSelected = selectedIndex != -1;
				editAction.setEnabled(isSelected);
				removeAction.setEnabled(isSelected);
			}
		});
		operandJList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click opens the same editor as editAction.
				if (e.getClickCount() > 1) {
					editOperandDialog();
				}
			}
		});
	}

	private IUser[] receiveUsers() {
		// Returns null if login is refused or the server call fails; in the failure case an error
		// dialog is shown first.
		if (LoginPerformer.getInstance().login(getOwner())) {
			try {
				return ServerUserCache.getInstance().getVisibleUsers(true);
			} catch (ServerSideException ex) {
				GuiUtils.showErrorMessage(this, ex);
			}
		}
		return null;
	}

	private void removeSelectedOperand() {
		// The selection is copied to an array before removals, so each remove does not shift what
		// is iterated.
		Object[] obj = operandJList.getSelectedValues();
		for (int i = 0; i < obj.length; i++) {
			dataModel.removeOperand((Operand) obj[i]);
		}
	}

	/**
	 * Сохранить текущий запрос
	 */
	public void saveSearchRequest() {
		if (saveQueryAction != null) {
			// A null event is passed; how it is handled is left to SaveQueryAction.
			saveQueryAction.actionPerformed(null);
		}
	}

	public void saveSearchRequest(File file) {
		if (saveQueryAction != null) {
			// The target path travels as the event's action command.
			saveQueryAction.actionPerformed(new ActionEvent(this, 0, file.getAbsolutePath()));
		}
	}

	private void selectFileType(List operandList) {
		SchemaInfo schemaInfo = null;
		String uri;
		// The request's first operand decides the schema; an empty request falls back to the saved
		// preference. An unknown or absent URI selects null.
		if (operandList.size() > 0) {
			Operand operand = (Operand) operandList.get(0);
			uri = operand.getUri();
		} else {
			uri = prefs.get(FILE_TYPE_KEY, null);
		}
		if (uri != null) {
			schemaInfo = NodeFactory.getSchemaInfo(uri);
		}
		// JComboBox fires its action event on setSelectedItem, so the listener in prepareListeners
		// runs here as well.
		fileTypeComboBox.setSelectedItem(schemaInfo);
	}

	public void selectFileType(String uri) {
		fileTypeComboBox.setSelectedItem(NodeFactory.getSchemaInfo(uri));
	}

	private void selectResultType(int type) {
		Object item;
		// Any type other than FULL or TAG selects the default label.
		if (type == IServerSideConstants.SEARCH_RESULTS_FULL) {
			item = RESULT_TYPE_FULL;
		} else if (type == IServerSideConstants.SEARCH_RESULTS_TAG) {
			item = RESULT_TYPE_LINKS;
		} else {
			item = RESULT_TYPE_DEFAULT;
		}
		resultTypeComboBox.setSelectedItem(item);
	}

	private void selectUser() {
		// The current user list is passed in as the initial selection.
		VSelectUsersDialog dialog = new VSelectUsersDialog(this.getOwnerImpl(), users,
				searchRequest.getUserList());
		dialog.show();
		if (!dialog.wasCanceled()) {
			List selectedUsers = dialog.getSelectedUsers();
			// The dialog's list replaces the request's user list only on OK; cancel leaves both
			// the request and the field unchanged.
			searchRequest.setUserList(selectedUsers);
			usersField.updateUsersField(selectedUsers);
			updateButtonState();
		}
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
		// Setting the listener also fires it once with the current state.
		updateButtonState();
	}

	public void setOwnerUserId(Long id) {
		// A null id means the request has no owner, so saving is not restricted by user.
		this.ownerUserId = id;
	}

	/**
	 * Установить возможность сохранения запроса
	 *
	 * @param flag параметр активности состояния запроса
	 */
	public void setSaveActionEnabled(boolean flag) {
		saveQueryAction.setEnabled(flag);
	}

	public void setSearchRequest(SearchRequest searchRequest) {
		// The request must be assigned before initModel, because the model and updateButtonState
		// read it through this field.
		this.searchRequest = searchRequest;
		dataModel.initModel();
		usersField.updateUsersField(searchRequest.getUserList());
		selectFileType(searchRequest.getOperandList());
		selectResultType(searchRequest.getResultType());
	}

	/**
	 * Задать объект, содержащий содержимое запроса поиска
	 *
	 * @param container объект, в котором будет изменяться запрос
	 */
	public void setSearchRequestContainer(Object container) {
		this.requestContainer = container;
	}

	private void updateButtonState() {
		// Save needs a valid request owned by the logged-in user or with no owner; Save As needs
		// only validity. For example, ownerUserId 5 with current user 7 disables Save but leaves
		// Save As enabled.
		this.saveQueryAction
				.setEnabled(searchRequest.isValid()
						&& (ownerUserId == null || ownerUserId
						.equals(ServerUserCache.getInstance().getUser().getId())));
		this.saveQueryAsAction.setEnabled(searchRequest.isValid());
		advancedSearchAction.setEnabled(fileTypeComboBox.getSelectedItem() != null);
		fileTypeComboBox.setEnabled(canSelectFileType());
		if (changeListener != null) {
			// The listener runs after every state refresh, including list edits and user changes.
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	private static class AdvancedSearchAction extends AbstractAction {
		final SearchRequestPanel searchPanel;

		public AdvancedSearchAction(SearchRequestPanel searchPanel) {
			this.searchPanel = searchPanel;
			ActionUtils.configureAction(this, "advancedSearch");
		}

		public void actionPerformed(ActionEvent e) {
			searchPanel.newAdvancedOperandDialog();
		}
	}

	/**
	 * Класс для открытия окна редактирования условия выборки
	 */
	private static class EditAction extends AbstractAction {
		/**
		 * Панель, отображающая список условий
		 */
		final SearchRequestPanel searchPanel;

		/**
		 * Конструктор
		 *
		 * @param searchPanel панель, из таблицы которой выбираются условия для редактирования
		 */
		public EditAction(SearchRequestPanel searchPanel) {
			this.searchPanel = searchPanel;
			ActionUtils.configureAction(this, "editItem");
			// Starts disabled until the list selection listener enables it.
			setEnabled(false);
		}

		/**
		 * Собственно обработчик события
		 *
		 * @param event объект, содержащий информацию о выполняемом событии;
		 */
		public void actionPerformed(ActionEvent event) {
			searchPanel.editOperandDialog();
		}
	}

	/**
	 * Модель данных
	 */
	private static class OperandListModel extends AbstractListModel {
		/**
		 * Every call reads through searchPanel.searchRequest, so replacing the request needs
		 * initModel to refresh the view.
		 */
		final SearchRequestPanel searchPanel;

		private OperandListModel(SearchRequestPanel searchPanel) {
			this.searchPanel = searchPanel;
		}

		public void addOperand(Operand operand) {
			List operandList = searchPanel.searchRequest.getOperandList();
			operandList.add(operand);
			// The index is looked up after appending so the list is told which row was added.
			int index = operandList.indexOf(operand);
			fireIntervalAdded(this, index, index);
			searchPanel.updateButtonState();
		}

		public Object getElementAt(int index) {
			return searchPanel.searchRequest.getOperandList().get(index);
		}

		public int getSize() {
			return searchPanel.searchRequest.getOperandList().size();
		}

		public void initModel() {
			searchPanel.operandJList.clearSelection();
			// The range up to Integer.MAX_VALUE makes the list redraw everything whatever its old
			// size was.
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
			searchPanel.updateButtonState();
		}

		public void operandChanged(int index, Operand operand) {
			// Unlike add and remove, this leaves button state to the caller.
			searchPanel.searchRequest.getOperandList().set(index, operand);
			fireContentsChanged(this, index, index);
		}

		public void removeOperand(Operand operand) {
			searchPanel.operandRenderer.remove(operand);
			List operandList = searchPanel.searchRequest.getOperandList();
			// The index is taken before removal, since indexOf after remove would no longer find
			// the operand.
			int index = operandList.indexOf(operand);
			operandList.remove(operand);
			fireIntervalRemoved(this, index, index);
			searchPanel.updateButtonState();
		}
	}

	/**
	 * Удаление выбранных условий
	 */
	private static class RemoveAction extends AbstractAction {
		/**
		 * Панель, из списка которой удаляются условия
		 */
		final SearchRequestPanel searchPanel;

		public RemoveAction(SearchRequestPanel searchPanel) {
			this.searchPanel = searchPanel;
			ActionUtils.configureAction(this, "removeItem");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent event) {
			searchPanel.removeSelectedOperand();
		}
	}

	private static class SimpleSearchAction extends AbstractAction {
		final SearchRequestPanel searchPanel;

		public SimpleSearchAction(SearchRequestPanel searchPanel) {
			this.searchPanel = searchPanel;
			ActionUtils.configureAction(this, "simpleSearch");
		}

		public void actionPerformed(ActionEvent e) {
			searchPanel.newOperandDialog();
		}
	}

	private static class UsersField extends EllipsisField {
		final SearchRequestPanel searchPanel;

		/**
		 * Конструктор класса
		 *
		 * @param listener задаваемый переключатель действий
		 */
		public UsersField(SearchRequestPanel searchPanel, ActionListener listener) {
			super(listener);
			this.searchPanel = searchPanel;
		}

		public void setEditable(boolean flag) {
			// Only editButton is toggled; the text field is left as it is.
			editButton.setEnabled(flag);
		}

		/**
		 * Обновить поле выбора пользователей
		 *
		 * @param userList список пользователей системы
		 */
		public void updateUsersField(List userList) {
			StringBuffer users = new StringBuffer();
			// An empty list shows the current-user label, a null first element shows the all-users
			// label, and otherwise titles are joined with ", " (two users give "A, B").
			if (userList.size() == 0) {
				users.append(Inter.get("panel.dbSearch.label.currentUser"));
			} else {
				if (userList.get(0) != null) {
					for (int i = 0; i < userList.size(); i++) {
						if (i > 0) {
							users.append(", ");
						}
						IUser user = (IUser) userList.get(i);
						users.append(CommonUtilities.getUserTitle(user));
					}
				} else {
					users.append(Inter.get("panel.dbSearch.label.allUsers"));
				}
			}
			textField.setText(users.toString());
		}
	}
}
