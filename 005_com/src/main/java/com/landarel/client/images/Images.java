/*
 * Resolves symbolic image keys to icons, URLs and AWT images through a resource bundle that maps
 * each key to a resource path. The public string constants are those keys. getIcon, getIconURL and
 * getWindowIcon each look the path up in imgBundle and resolve it against the Class object of this
 * class, so relative paths are found in this package on the classpath. Only getIcon caches its
 * result, in imageMap, so repeated requests for the same key share one ImageIcon. The Class object
 * is obtained lazily and kept in imagesClass, where all three methods share it.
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

/**
 *  Class with static methods which give access to icons and other images
 */
public class Images
{
    /**
     * Each constant is a key into imgBundle, not a file name. Adding an image means adding both a
     * constant and a matching bundle entry, or getString fails when the key is looked up.
     */
    public final static String ABOUT_IMAGE = "aboutImage";
    public final static String WAIT_IMAGE = "wait";
    public final static String ICON_FIND = "find";
    public final static String ICON_FIND_NEXT = "findNext";
    public final static String ICON_FORMAT_BOLD = "formatBold";
    public final static String ICON_FORMAT_ITALIC = "formatItalic";
    public final static String ICON_FORMAT_UNDERLINED = "formatUnderlined";
    public final static String ICON_INSERT_IMAGE = "insertImage";
    public final static String ICON_INSERT_LINK = "insertLink";
    public final static String ICON_INSERT_NUMBERED_LIST = "insertNumberedlist";
    public final static String ICON_INSERT_TABLE_COLUMN = "insertTableColumn";
    public final static String ICON_INSERT_TABLE_ROW = "insertTableRow";
    public final static String ICON_INSERT_TABLE = "insertTable";
    public final static String ICON_JUSTIFY_CENTER = "justifyCenter";
    public final static String ICON_JUSTIFY_LEFT = "justifyLeft";
    public final static String ICON_JUSTIFY_RIGHT = "justifyRight";
    /**
     * ICON_MERGE_TABLE_CELLS and ICON_SPLIT_TABLE_CELLS hold the same key as ICON_INSERT_TABLE, so
     * all three resolve to the same bundle entry and the same cached icon.
     */
    public final static String ICON_MERGE_TABLE_CELLS = "insertTable";
    public final static String ICON_REMOVE_TABLE_COLUMN = "removeTableColumn";
    public final static String ICON_REMOVE_TABLE_ROW = "removeTableRow";
    public final static String ICON_SCAN_IMAGE = "scanImage";
    public final static String ICON_INSERT_UNNUMBERED_LIST = "insertUnnumberedlist";
    public final static String ICON_SPELL_CHECK = "spellCheck";
    public final static String ICON_SPLIT_TABLE_CELLS = "insertTable";
    public final static String ICON_FIND_ON_SERVER = "findOnServer";
    public final static String CLOSE_TAB = "closeTabImage";
    public final static String CLOSE_TAB_OVER = "closeTabOverImage";
    public final static String ICON_ELLIPSIS = "ellipsis";
    public final static String ICON_ALLOWED = "allowed";
    public final static String ICON_RESTRICTED = "restricted";
    public final static String ICON_SYNC = "sync";
    public final static String EMPTY_ICON = "emptyIcon";
    public final static String ICON_ADD = "commonAdd";
    public final static String ICON_EDIT = "commonEdit";
    public final static String ICON_DELETE = "commonDelete";
    public final static String ICON_MOVE_UP = "commonMoveUp";
    public final static String ICON_MOVE_DOWN = "commonMoveDown";
    /**
     * Cache of loaded icons by key, filled only by getIcon. A key whose resource was not found is
     * never stored, so it is looked up again on every call.
     */
    private static Hashtable imageMap = new Hashtable();
    /**
     * Fetched once when the class initializes, so Inter must be able to supply its image bundle
     * before any member of Images is first used. An exception here stops the class from
     * initializing at all.
     */
    private static ResourceBundle imgBundle = Inter.getInstance().getImgBundle();
    public final static String ICON_DOCUMENT = "document";
    public final static String ICON_DOCUMENT_LINK = "document-link";
    public final static String ICON_DOCUMENT_RESTRICTED = "document-restricted";
    public final static String ICON_FOLDER = "folder";
    public final static String ICON_FOLDER_RESTRICTED = "folder-restricted";
    public final static String ICON_NODE = "iconNode";
    public final static String ICON_NODE_LINK = "node-link";
    public final static String ICON_RIGHT_ARROW = "rightArrow";
    public final static String ICON_ROOT = "iconRoot";
    public final static String ICON_XML_FILE = "xmlFile";
    public final static String ICON_XML_FILE_ON_SERVER = "xmlFileOnServer";
    public final static String ICON_USER = "user";
    public final static String ICON_USER_RESTRICTED = "user-restricted";
    public final static String ICON_GROUP = "group";
    public final static String ICON_GROUP_RESTRICTED = "group-restricted";
    public final static String ICON_VIEW_FULL = "iconViewFull";
    public final static String ICON_VIEW_NOTAG = "iconViewNoTag";
    public final static String ICON_VIEW_SHORT = "iconViewShort";
    public final static String ICON_HELP = "help";
    public final static String ICON_ABOUT = "about";
    public final static String ICON_TEXT = "iconText";
    public final static String ICON_COPY = "iconCopy";
    public final static String ICON_CUT = "iconCut";
    public final static String ICON_PASTE = "iconPaste";
    public final static String ICON_UNDO = "iconUndo";
    public final static String ICON_REDO = "iconRedo";
    public final static String ICON_QUERY = "iconQuery";
    public final static String ICON_FAVORITES = "favorites";
    public final static String ICON_FAVORITES_RESTRICTED = "favorites-restricted";
    public final static String ICON_FIND_TAG = "findTag";
    public final static String ICON_SIMPLE_ADD = "simpleAdd";
    public final static String ICON_SIMPLE_REMOVE = "simpleRemove";
    public final static String ICON_ASTERIX = "asterix";
    public final static String SHARE_ICON = "share";
    
    

    /**
     * Shortcut for the EMPTY_ICON key that shares getIcon's caching and returns null if that
     * resource is absent.
     */
    public static Icon getEmptyIcon()
    {
        return Images.getIcon(Images.EMPTY_ICON);
    }

    /**
     * Returns the cached icon for the key, or loads it on the first request. The bundle gives the
     * resource path, the path is resolved to a URL, and the URL is wrapped in an ImageIcon and
     * cached. Returns null when the resource cannot be found, while a key missing from the bundle
     * raises MissingResourceException from getString.
     */
    public static Icon getIcon(String key)
    {
        // A null key fails here with NullPointerException, since Hashtable rejects null keys.
        Icon res = (Icon)imageMap.get(key);
        if(res==null)
        {
            String iconPath = Images.imgBundle.getString(key);
            URL url = null;
            // Obtains the Class object once and shares it with getIconURL and getWindowIcon. The
            // name looked up is that of the running class itself, and the NoClassDefFoundError
            // only turns the checked exception into an error.
            if(Images.imagesClass==null)
            {
                try
                {
                    Images.imagesClass = Class.forName("com.landarel.client.images.Images");
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
            }
            // Class.getResource treats a path without a leading slash as relative to the
            // com/landarel/client/images package and one with a leading slash as absolute on the
            // classpath. It returns null when nothing is found.
            url = Images.imagesClass.getResource(iconPath);
            if(url != null)
            {
                res = new ImageIcon(url);
                imageMap.put(key,res);
            }
        }
        return res;
    }
    
    /**
     * Same bundle and resource lookup as getIcon, but it returns the raw URL and caches nothing.
     * The result is null when the bundle path names no resource.
     */
    public static URL getIconURL(String key)
    {
        String iconPath = Images.imgBundle.getString(key);
        URL url = null;
        if(Images.imagesClass==null)
        {
            try
            {
                Images.imagesClass = Class.forName("com.landarel.client.images.Images");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        url = Images.imagesClass.getResource(iconPath);
        return url;
    }

    /**
     * Builds the window icon from the private WINDOW_ICON bundle entry with the default AWT
     * toolkit rather than ImageIcon. Nothing is cached, so each call creates a new Image.
     */
    public static Image getWindowIcon()
    {
        String iconPath = Images.imgBundle.getString(Images.WINDOW_ICON);
        Image image = null;
        Toolkit tk = Toolkit.getDefaultToolkit();
        
        if(Images.imagesClass==null)
        {
            try
            {
                Images.imagesClass = Class.forName("com.landarel.client.images.Images");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        // Toolkit.createImage returns at once, and the pixel data is loaded when the image is
        // first drawn or queried.
        image = tk.createImage(Images.imagesClass.getResource(iconPath));
        
        return image;
    }
    
    /**
     * LOAD_ICON and WINDOW_ICON are further bundle keys. WINDOW_ICON is private and used only by
     * getWindowIcon.
     */
    public final static String LOAD_ICON = "loadIcon";
    private final static String WINDOW_ICON = "windowIcon";
    /**
     * Null until one of the lookup methods first runs, then holds the Class object for this class.
     */
    static Class imagesClass;
}
