/*
 * Turns symbolic image keys into icons and images loaded from classpath resources. Each key is
 * looked up in the image resource bundle obtained from Inter to get a resource path, and that path
 * is resolved against this class. getIcon caches each icon it resolves in a static table shared by
 * all callers. getIconURL and getWindowIcon resolve the path again on every call and cache
 * nothing.
 */
package com.landarel.client.images;

import com.landarel.client.util.Inter;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Images {
	/**
	 * Icon cache keyed by image id. Hashtable synchronizes each call, but two threads that miss on
	 * the same id may both load it, and the later put replaces the earlier one.
	 */
	private static Hashtable<String, Icon> imageMap = new Hashtable<String, Icon> ();
	/**
	 * The bundle is fetched once when the class is initialized, so Inter must be usable before any
	 * Images member is first touched.
	 */
	private static ResourceBundle imgBundle = Inter.getInstance().getImgBundle();

	/**
	 * Every constant below is a key into the image bundle, not a file path.
	 */
	public static final String WAIT_IMAGE = "wait";
	public static final String LOAD_ICON = "loadIcon";
	public static final String CLOSE_TAB = "closeTabImage";
	public static final String CLOSE_TAB_OVER = "closeTabOverImage";
	public static final String CLOSE_TAB_LITTLE = "closeTabImageLittle";
	public static final String CLOSE_TAB_OVER_LITTLE = "closeTabOverImageLittle";
	public static final String ABOUT_IMAGE = "aboutImage";
    public static final String SHARE_ICON = "share";
	public static final String EMPTY_ICON = "emptyIcon";
	/**
	 * Private, and reachable only through getWindowIcon, which returns an AWT Image rather than an
	 * Icon.
	 */
	private static final String WINDOW_ICON = "windowIcon";

    // icons
    public static final String ICON_ABOUT = "about";
    public static final String ICON_HELP = "help";
    public static final String ICON_FOLDER = "folder";
    public static final String ICON_DOCUMENT = "document";
    public static final String ICON_NODE = "iconNode";
    public static final String ICON_ROOT = "iconRoot";
    public static final String ICON_USER = "user";
    public static final String ICON_GROUP = "group";
    public static final String ICON_FOLDER_RESTRICTED = "folder-restricted";
    public static final String ICON_DOCUMENT_RESTRICTED = "document-restricted";
    public static final String ICON_FAVORITES = "favorites";
    public static final String ICON_FAVORITES_RESTRICTED = "favorites-restricted";
    public static final String ICON_USER_RESTRICTED = "user-restricted";
    public static final String ICON_GROUP_RESTRICTED = "group-restricted";
    public static final String ICON_RIGHT_ARROW = "rightArrow";
    public static final String ICON_COPY = "iconCopy";
    public static final String ICON_CUT = "iconCut";
    public static final String ICON_PASTE = "iconPaste";
    public static final String ICON_TEXT = "iconText";
    public static final String ICON_QUERY = "iconQuery";
    public static final String ICON_SPELL_CHECK = "spellCheck";
    public static final String ICON_INSERT_TABLE = "insertTable";
    public static final String ICON_INSERT_TABLE_ROW = "insertTableRow";
    public static final String ICON_INSERT_TABLE_COLUMN = "insertTableColumn";
    public static final String ICON_REMOVE_TABLE_ROW = "removeTableRow";
    public static final String ICON_REMOVE_TABLE_COLUMN = "removeTableColumn";
    /**
     * Both this key and the next are "insertTable", the same key as ICON_INSERT_TABLE. All three
     * therefore resolve to the same icon and share one cache entry.
     */
    public static final String ICON_MERGE_TABLE_CELLS = "insertTable";
    public static final String ICON_SPLIT_TABLE_CELLS = "insertTable";

    public static final String ICON_INSERT_LINK = "insertLink";
    public static final String ICON_NODE_LINK = "node-link";
    public static final String ICON_DOCUMENT_LINK = "document-link";
    public static final String ICON_SCAN_IMAGE = "scanImage";
    public static final String ICON_INSERT_IMAGE = "insertImage";
    public static final String ICON_INSERT_NUMBERED_LIST = "insertNumberedlist";
    public static final String ICON_INSERT_UNNUMBERED_LIST = "insertUnnumberedlist";

    public static final String ICON_XML_FILE = "xmlFile";
    public static final String ICON_XML_FILE_ON_SERVER = "xmlFileOnServer";
    public static final String ICON_FIND_ON_SERVER = "findOnServer";

    public static final String ICON_FIND_TAG = "findTag";
    public static final String ICON_EDIT = "commonEdit";
    public static final String ICON_ADD = "commonAdd";
    public static final String ICON_SIMPLE_ADD = "simpleAdd";
    public static final String ICON_SIMPLE_REMOVE = "simpleRemove";
    public static final String ICON_DELETE = "commonDelete";
    public static final String ICON_FORMAT_BOLD = "formatBold";
    public static final String ICON_FORMAT_ITALIC = "formatItalic";
    public static final String ICON_FORMAT_UNDERLINED = "formatUnderlined";
    public static final String ICON_JUSTIFY_LEFT = "justifyLeft";
    public static final String ICON_JUSTIFY_CENTER = "justifyCenter";
    public static final String ICON_JUSTIFY_RIGHT = "justifyRight";

    public static final String ICON_FIND = "find";
    public static final String ICON_FIND_NEXT = "findNext";
    public static final String ICON_UNDO = "iconUndo";
    public static final String ICON_REDO = "iconRedo";
    public static final String ICON_MOVE_UP = "commonMoveUp";
    public static final String ICON_MOVE_DOWN = "commonMoveDown";
    public static final String ICON_VIEW_FULL = "iconViewFull";
    public static final String ICON_VIEW_SHORT = "iconViewShort";
    public static final String ICON_VIEW_NOTAG = "iconViewNoTag";

    public static final String ICON_ALLOWED = "allowed";
    public static final String ICON_RESTRICTED = "restricted";
    public static final String ICON_SYNC = "sync";
    public static final String ICON_ASTERIX = "asterix";
    public static final String ICON_ELLIPSIS = "ellipsis";

    /**
     * Goes through the cached getIcon path, so it returns null when the resource is absent.
     */
    public static Icon getEmptyIcon() {
		return getIcon(EMPTY_ICON);
	}

	public static Icon getIcon(String imgId) {
		// Example: the first call with "find" misses the cache, reads the path from the bundle,
		// finds the resource and stores the icon. Later calls return that same icon without
		// reading the bundle.
		Icon img = imageMap.get(imgId);
		if (img == null) {
			// An id missing from the bundle throws MissingResourceException, and a null id already
			// fails at the Hashtable get with NullPointerException.
			String imgPath = imgBundle.getString(imgId);
			// A path without a leading slash resolves relative to this class's package, and one
			// with a leading slash resolves from the classpath root.
			URL url = Images.class.getResource(imgPath);
			// A missing resource is not cached, so the method returns null and every later call
			// repeats the bundle and resource lookup.
			if (url != null) {
				// ImageIcon waits for the image to load before returning, so the cached icon is
				// ready to paint.
				img = new ImageIcon(url);
				imageMap.put(imgId, img);
			}
		}
		return img;
	}

	/**
	 * Resolves the URL fresh on each call, without loading the image or touching the cache. It
	 * returns null for an absent resource and throws for an unknown key.
	 */
	public static URL getIconURL(String imgId) {
		String imgPath = imgBundle.getString(imgId);
		URL url = Images.class.getResource(imgPath);
		return url;
	}

	public static Image getWindowIcon() {
		String imgPath = imgBundle.getString(WINDOW_ICON);
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Toolkit.createImage returns an Image that loads asynchronously, and a new one is created
		// on every call because nothing is cached.
		return tk.createImage(Images.class.getResource(imgPath));
	}
}
