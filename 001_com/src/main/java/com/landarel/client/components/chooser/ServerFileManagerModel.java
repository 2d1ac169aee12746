package com.landarel.client.components.chooser;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.DirectoryService;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.ExceptionHandler;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class provides methods to control components, such as trees and JLists,
 * to display document directory structure <p/> IMPORTANT: this class does not
 * provides any information about the root directories. Application must define
 * initial root objects params to show elements proper.
 */
public class ServerFileManagerModel extends DefaultTreeModel {
	/** Defines delay before updating displayed subcontent of directory */
	private static final long DELAY = 200;

	/**
	 * Retrieves content that is on one level deeper starting from given node
	 */
	protected static class RetrieveSubLevelTask extends RetrieveTask {
		/** Filter to determine acceptable server file objects */
		protected IServerFileFilter filter;
		/** Base node for getting one level deeper */
		protected DefaultMutableTreeNode node;
		/** Model that owns this task */
		final ServerFileManagerModel model;

		/**
		 * @param model
		 *            - the model to update
		 * @param node
		 *            - the base node to get data one level deeper
		 * @param filter
		 *            - to determine acceptable server file objects
		 */
		public RetrieveSubLevelTask(ServerFileManagerModel model,
				DefaultMutableTreeNode node, IServerFileFilter filter) {
			super();
			this.model = model;
			this.node = node;
			this.filter = filter;
		}

		@Override
		public Object getTarget() {
			return node;
		}

		@Override
		public boolean needToRetrive() {
			if (node != null && node.getChildCount() == 1
					&& ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() == null)
				return true;
			return false;
		}

		/**
		 * Gets new subcontent elements
		 * 
		 * @param directory
		 *            - the directory to get elements from. If given value is
		 *            <code>null</code> then user homes are retrieved.
		 * @return -Array of {@link DefaultMutableTreeNode} of new and updated
		 *         subcontent
		 * @throws ServerSideException
		 *             - to pass server errors to upper levels
		 */
		protected DefaultMutableTreeNode[] requestNextLevel(Dir directory)
				throws ServerSideException {
			// get Dirs
			Object[] content = (directory == null) ? ServerUserCache
					.getInstance().getUserHomes() : DirectoryService.getInstance()
					.getContent(directory, model.fileType);

			// prepare items to build part of tree
			ArrayList nodeList = new ArrayList();

			for (int i = 0; i < content.length; i++)
				if (filter == null || filter.accept((IFileEntity) content[i])) {
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(
							content[i]);
					nodeList.add(prepareNode(node));
				}

			return (DefaultMutableTreeNode[]) nodeList
					.toArray(new DefaultMutableTreeNode[nodeList.size()]);
		}

		/**
		 * Gets the document skeleton from the server
		 * 
		 * @param document
		 * @throws java.io.IOException
		 * @throws org.jdom.JDOMException
		 */
		protected DefaultMutableTreeNode[] requestNextLevel(com.landarel.entity.Document document)
				throws ServerSideException, JDOMException, IOException {
			String skelet = DocumentService.getXMLNode(document);
			if (skelet == null)
				throw ServerSideException.create("error.getSkeletFromServer");
			org.jdom.Document domSkelet = model.builder
					.build(new StringReader(skelet));
			return buildTree(domSkelet);
		}

		/**
		 * Gets the part of the document skeleton below the given element
		 * 
		 * @param element
		 * @throws java.io.IOException
		 * @throws org.jdom.JDOMException
		 */
		protected DefaultMutableTreeNode[] requestNextLevel(Element element)
				throws ServerSideException, JDOMException, IOException {
			String nodeId = element.getAttribute("ipad_id").getValue();
			String skelet = DocumentService.getXMLNode(Long.valueOf(nodeId));
			if (skelet == null)
				throw ServerSideException.create("error.getSkeletFromServer");
			org.jdom.Document domSkelet = model.builder
					.build(new StringReader(skelet));
			return buildTree(domSkelet);
		}

		/**
		 * Tries to retrieve the information and update the model
		 */
		@Override
		public void run() {
			if (needToRetrive())
				try {
					updateNode();
				} catch (Exception ex) {
					model.exceptionHandler.handleException(ex);
				}
			else
				model.fireTreeStructureChanged(this, node.getPath(), null, null);
			synchronized (model) {
				if (model.updateTask == this)
					model.updateTask = model.NULL_TASK;
			}
		}

		/**
		 * Retrieves subcontent and puts it to model
		 * 
		 * @throws Exception
		 */
		protected void updateNode() throws Exception {
			// retrieve next level
			Object obj = node.getUserObject();
			DefaultMutableTreeNode[] nextLevel = (DefaultMutableTreeNode[]) null;
			if (obj instanceof Dir || obj == null)
				nextLevel = requestNextLevel((Dir) obj);
			else if (obj instanceof com.landarel.entity.Document)
				nextLevel = requestNextLevel((com.landarel.entity.Document) obj);
			else if (obj instanceof Element)
				nextLevel = requestNextLevel((Element) obj);
			// update node
			if (node.getChildCount() > 0)
				node.remove(0);
			for (int i = 0; i < nextLevel.length; i++)
				node.add(nextLevel[i]);
			model
					.fireTreeStructureChanged(this, node.getPath(), null,
							nextLevel);
		}
	}

	/**
	 * Represents asynchronous task executor
	 */
	static class RetrieveTask extends TimerTask {

		/**
		 * Gets target object
		 */
		public Object getTarget() {
			return null;
		}

		/** Determines type of task */
		public boolean needToRetrive() {
			return false;
		}

		/** Does nothing - it's a stub */
		@Override
		public void run() {
		}
	}

	/**
	 * Builds set of tree nodes filled from the given skeleton
	 * 
	 * @param skelet
	 *            - XML representation of document subtree
	 */
	private static DefaultMutableTreeNode[] buildTree(
			org.jdom.Document skelet) {
		Element root = skelet.getRootElement();
		List children = root.getChildren();
		if (children == null)
			return new DefaultMutableTreeNode[0];

		DefaultMutableTreeNode[] result = new DefaultMutableTreeNode[children
				.size()];
		Element el;
		for (int i = 0; i < children.size(); i++) {
			el = (Element) children.get(i);
			result[i] = prepareNode(new DefaultMutableTreeNode(el));
		}
		return result;
	}

	/**
	 * Determines whether the children of the given node are not loaded yet
	 * 
	 * @param node
	 *            - the node to check
	 * @return <code>true</code> if its only child is the empty placeholder and
	 *         <code>false</code> otherwise
	 */
	static boolean isEmpty(DefaultMutableTreeNode node) {
		if (node.getChildCount() == 1
				&& ((DefaultMutableTreeNode) node.getChildAt(0))
						.getUserObject() == null)
			return true;
		return false;
	}

	/**
	 * Adds an empty placeholder child to the given node
	 * 
	 * @param node
	 * @return the given node
	 */
	private static DefaultMutableTreeNode prepareNode(
			DefaultMutableTreeNode node) {
		node.add(new DefaultMutableTreeNode(null));
		return node;
	}

	/**
	 * Creates the skeleton builder which does not resolve external entities
	 * 
	 * @return the configured {@link SAXBuilder}
	 */
	private static SAXBuilder createBuilder() {
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return saxBuilder;
	}

	/** Builder for skeletons */
	private SAXBuilder builder = createBuilder();

	/** Server side exception handler */
	ExceptionHandler exceptionHandler;

	/** Defines type of files to be shown */
	private short fileType = 255;

	/** Null retrieve task */
	private final RetrieveTask NULL_TASK = new RetrieveTask();

	/** Asynchronous processor timer */
	private Timer timer = new Timer(true);

	/** Current update task */
	private RetrieveTask updateTask = NULL_TASK;

	/**
	 * Creates a new tree with fixed root node <p/> Constructs a
	 * DefaultTreeModel with the specified root.
	 */
	public ServerFileManagerModel() {
		super(new DefaultMutableTreeNode(null));
	}

	/**
	 * Constructs a DefaultTreeModel with the specified root.
	 */
	public ServerFileManagerModel(TreeNode root) {
		super(root);
	}

	/**
	 * Creates a new document directory
	 * 
	 * @param node
	 *            - parent node for the new directory
	 * @param name
	 *            - new directory name
	 * @param parent
	 *            - the parent directory
	 */
	public void createDirectory(final DefaultMutableTreeNode node,
			final String name, final Dir parent) {
		new Thread() {
			@Override
			public void run() {
				try {
					// create dir
					Dir dirToCreate = new Dir();
					dirToCreate.setName(name);
					dirToCreate.setParentDirId(parent.getId());
					dirToCreate.setUserId(ServerUserCache.getUser().getId());

					Dir directory = (Dir) FileService.create(dirToCreate);
					// register just created directory
					ServerUserPermissionCache.getInstance().registerEntity(
							directory);

					// add new node
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
							directory);

					node.add(newNode);
					fireTreeNodesInserted(ServerFileManagerModel.this,
							node.getPath(), null,
							new Object[] { newNode });
				} catch (ServerSideException ex) {
					exceptionHandler.handleException(ex);
				}
			}
		}.start();
	}

	/**
	 * Removes the given node from model
	 * 
	 * @param node -
	 *            the {@link DefaultMutableTreeNode} to delete
	 */
	public void delete(DefaultMutableTreeNode node) {
		final IFileEntity file = (IFileEntity) node.getUserObject();
		final DefaultMutableTreeNode target = node;
		new Thread() {
			@Override
			public void run() {
				try {
					FileService.delete(file);
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target
							.getParent();
					parent.remove(target);
					fireTreeNodesRemoved(ServerFileManagerModel.this, parent
							.getPath(), null, new Object[] { target });
				} catch (ServerSideException ex) {
					exceptionHandler.handleException(ex);
				}
			}
		}.start();
	}

	/**
	 * Gets the node which user object is equals the given directory
	 * 
	 * @param parent
	 *            - the starting point to find node from
	 * @param dir
	 *            - the directory to search node for
	 * @return the founded node or <code>null</code> otherwise
	 */
	final DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Dir dir) {
		if (parent.getUserObject() instanceof Dir
				&& ((Dir) parent.getUserObject()).getId()
						.equals(dir.getId()))
			return parent;

		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent
					.getChildAt(i);
			DefaultMutableTreeNode result = findNode(node, dir);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * Gets the root directory element
	 * 
	 * @return - {@link DefaultMutableTreeNode} that is a root for the tree
	 */
	public DefaultMutableTreeNode getTheRoot() {
		return (DefaultMutableTreeNode) root;
	}

	/**
	 * Gets the current update task
	 */
	public RetrieveTask getUpdateTask() {
		return updateTask;
	}

	/**
	 * Prepares model storage for given root node
	 * 
	 * @param root
	 */
	public void initialize(DefaultMutableTreeNode root) {
		initialize(root, null);
	}

	/**
	 * Initializes model by given root node with filter
	 * 
	 * @param root
	 *            - root to start with
	 * @param filter
	 *            - to filter content of root node
	 */
	public void initialize(DefaultMutableTreeNode root, IServerFileFilter filter) {
		this.root = root;
		// prepare the given node content
		prepareNode(getTheRoot());
		// force first child filling
		new RetrieveSubLevelTask(this, getTheRoot(), filter).run();
	}

	/**
	 * Moves the given node to another directory
	 * 
	 * @param node -
	 *            the {@link DefaultMutableTreeNode} to move
	 * @param parentDir -
	 *            new parent for the node inner object.
	 */
	public void move(DefaultMutableTreeNode node, final Dir parentDir) {
		final IFileEntity file = (IFileEntity) node.getUserObject();
		final DefaultMutableTreeNode target = node;
		new Thread() {
			@Override
			public void run() {
				try {
					FileService.move(file, parentDir);
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target
							.getParent();
					parent.remove(target);
					fireTreeNodesRemoved(ServerFileManagerModel.this, parent
							.getPath(), null, new Object[] { target });

					// appear in new place
					DefaultMutableTreeNode newParent = findNode(
							getTheRoot(), parentDir);

					// verify that node is loaded or not
					if (newParent != null && !isEmpty(newParent)) {
						newParent.add(target);
						fireTreeNodesInserted(ServerFileManagerModel.this,
								newParent.getPath(),
								null, new Object[0]);
					}
				} catch (ServerSideException ex) {
					exceptionHandler.handleException(ex);
				}
			}
		}.start();
	}

	/**
	 * Puts the document into the node of the given directory
	 * 
	 * @param document
	 *            - document to put
	 * @param dir
	 *            - the directory to put the document to
	 */
	public void paste(final IFileEntity document, final Dir dir) {
		new Thread() {
			@Override
			public void run() {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode();

				node.setUserObject(document);
				DefaultMutableTreeNode newParent = findNode(
						getTheRoot(), dir);
				// verify that node is loaded or not
				if (newParent != null && !isEmpty(newParent)) {
					newParent.add(node);
					fireTreeNodesInserted(ServerFileManagerModel.this,
							newParent.getPath(), null,
							new Object[0]);
				}
			}
		}.start();
	}

	/**
	 * Renames the node
	 * 
	 * @param node -
	 *            {@link DefaultMutableTreeNode} for object to rename
	 * @param newName -
	 *            new name to use
	 */
	public void rename(DefaultMutableTreeNode node, final String newName) {
		final IFileEntity file = (IFileEntity) node.getUserObject();
		final DefaultMutableTreeNode target = node;
		new Thread() {
			@Override
			public void run() {
				try {
					FileService.rename(file, newName);
					if (file instanceof com.landarel.entity.Document)
						PersistentUtils.scanOpenedDocuments((com.landarel.entity.Document) file,
								true);
					fireTreeNodesChanged(ServerFileManagerModel.this, target
							.getPath(), null, new Object[] { target });
				} catch (ServerSideException ex) {
					exceptionHandler.handleException(ex);
				}
			}
		}.start();
	}

	/**
	 * Sets new update task
	 * 
	 * @param task -
	 *            the task to execute
	 * @param delay
	 *            minimal delay before launch
	 */
	private synchronized void scheduleTask(RetrieveTask task, long delay) {
		updateTask.cancel();
		updateTask = task;
		timer.schedule(updateTask, delay);
	}

	/**
	 * Sets exception handler to this model
	 * 
	 * @param handler -
	 *            exception handler to set
	 */
	public void setExceptionHandler(ExceptionHandler handler) {
		this.exceptionHandler = handler;
	}

	/**
	 * Sets filter for files to be visualized
	 * 
	 * @param filter -
	 *            new file filter
	 */
	public void setFileType(short filter) {
		fileType = filter;
	}

	/**
	 * Updates the given node <p/> The new task can be queued
	 * 
	 * @param node -
	 *            {@link DefaultMutableTreeNode} to update one level below
	 */
	public void update(DefaultMutableTreeNode node) {
		scheduleTask(new RetrieveSubLevelTask(this, node, null), DELAY);
	}
}
