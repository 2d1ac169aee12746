/*
 * Lazily loads the client settings once into two Properties sets. The merged set answers every
 * lookup. The local set holds only values from config-local.properties and those written through
 * setProperty, so only that file is rewritten on change. Typed getters turn the merged strings
 * into booleans, ints, colours and token lists, with defaults for absent or unparsable values. The
 * exit performer is chosen from a JVM system property rather than from the settings.
 */
package com.landarel.client.util;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Keeps the client settings. They are read from config/config.properties of the
 * program's home folder; config/config-local.properties is applied on top of it.
 * Changed settings are written to the local file only, because the installer
 * overwrites config.properties on every start.
 */
public class Config {
    private static final String SERVER_URL = "server.url";
    private static final String WEB_PORTAL_URL = "webportal.url";
    private static final String SERVER_PATH_SEPARATOR = "server.path.separator";
    private static final String SPECIAL_GROUPS = "specialgroups.login";
    private static final String DISABLE_CHANGE_PASSWORD_USERS = "disable.change.password.users";
    private static final String EXIT_PERFORMER_CLASS = "exitPerformerClass";

    private static Config Instance;

    /**
     * Merged view: base file values overlaid by local ones; all getters read from here.
     */
    private Properties props = new Properties();
    /**
     * Only the local overrides; this is the set that setProperty writes back to disk.
     */
    private Properties localProps = new Properties();

    private static class SystemExitPerformer implements IExitPerformer {
        public void exit() {
            System.exit(0);
        }
    }

    private Config() {
        load(props, Resources.getFileName(Resources.CONFIG));
        load(localProps, Resources.getFileName(Resources.CONFIG_LOCAL));
        // Copying the local values after both loads makes them win over the base file for equal
        // keys.
        props.putAll(localProps);
    }

    private static void load(Properties p, String fileName) {
        File file = new File(fileName);
        // A missing file leaves the set empty, so getters fall back to their defaults.
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            // A read error is printed to the error stream, and loading then goes on with the other
            // file.
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized. Both files are read only when the instance is first created, so later
     * edits to the files are not seen.
     */
    private static Config getInstance() {
        if (Instance == null) {
            Instance = new Config();
        }
        return Instance;
    }

    public static String getProperty(String key) {
        return getInstance().props.getProperty(key);
    }

    public static String getProperty(String key, String def) {
        return getInstance().props.getProperty(key, def);
    }

    /**
     * Sets the value and stores it in config-local.properties.
     */
    public static void setProperty(String key, Object value) {
        Config config = getInstance();
        // Any object is stored as its String.valueOf text, so null becomes the string "null".
        String s = String.valueOf(value);
        config.props.setProperty(key, s);
        // Writing to both sets keeps the merged view current and marks the key for saving.
        config.localProps.setProperty(key, s);
        try {
            File file = new File(Resources.getFileName(Resources.CONFIG_LOCAL));
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // The whole local set is rewritten each time, not just the changed key.
                config.localProps.store(out, "local settings of the client");
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            LogUtils.log(e);
        }
    }

    public static boolean getBooleanProperty(String key) {
        return getBooleanProperty(key, false);
    }

    public static boolean getBooleanProperty(String key, boolean def) {
        String value = getProperty(key);
        if (value == null) {
            return def;
        }
        // Boolean.valueOf is true only for "true" in any case, so " yes " yields false rather than
        // the default.
        return Boolean.valueOf(value.trim()).booleanValue();
    }

    public static int getIntProperty(String key, int def) {
        String value = getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            // " 42 " gives 42 after trimming, while "4x" returns the default.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @return the colour written as r,g,b (or #rrggbb), <code>null</code> when absent
     */
    public static Color getColor(String key) {
        String value = getProperty(key);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        value = value.trim();
        // "#FF8000" is handled by Color.decode; any other value must be three decimals separated
        // by commas or spaces, e.g. "255, 128, 0".
        if (value.startsWith("#")) {
            return Color.decode(value);
        }
        StringTokenizer st = new StringTokenizer(value, ", ");
        // Fewer than three tokens or a non-numeric part raise an exception to the caller.
        return new Color(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()));
    }

    public static String getFont() {
        return getProperty("alloy.font", "Dialog");
    }

    public static int getFontSize1() {
        return getIntProperty("alloy.font.size1", 12);
    }

    public static int getFontSize2() {
        return getIntProperty("alloy.font.size2", 11);
    }

    public static String getServerUrl() {
        return getProperty(SERVER_URL);
    }

    public static void setServerUrl(String url) {
        // Changes only the merged set in memory. Unlike setProperty, nothing is written to disk,
        // so the value does not survive a restart.
        getInstance().props.setProperty(SERVER_URL, url);
    }

    public static String getWebPortalUrl() {
        return getProperty(WEB_PORTAL_URL);
    }

    public static void setWebPortalUrl(String url) {
        getInstance().props.setProperty(WEB_PORTAL_URL, url);
    }

    public static String getServerPathSeparator() {
        return getProperty(SERVER_PATH_SEPARATOR, "/");
    }

    /**
     * @return the logins of the special groups (each followed by ';' in the
     *         settings), sorted for binary search
     */
    public static String[] getSpecialGroupNames() {
        // For "a; c;;b" this yields {a, b, c}: empty tokens are dropped and the result is sorted.
        String[] names = split(getProperty(SPECIAL_GROUPS, ""), ";");
        Arrays.sort(names);
        return names;
    }

    /**
     * @return the logins (comma separated in the settings) that may not change
     *         their password
     */
    public static Collection getDisableChangePasswordUsers() {
        // Kept in settings order, unsorted; blank entries are dropped.
        return Arrays.asList(split(getProperty(DISABLE_CHANGE_PASSWORD_USERS, ""), ","));
    }

    private static String[] split(String value, String delimiters) {
        List list = new ArrayList();
        StringTokenizer st = new StringTokenizer(value, delimiters);
        while (st.hasMoreTokens()) {
            // Tokens are trimmed and blanks dropped, so spaces between delimiters never produce
            // empty names.
            String token = st.nextToken().trim();
            if (token.length() > 0) {
                list.add(token);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * @return the exit performer named by the system property
     *         exitPerformerClass, or one that ends the JVM
     */
    public static IExitPerformer getExitPerformer() {
        // Read from the JVM system properties, not from the settings files.
        String className = System.getProperty(EXIT_PERFORMER_CLASS);
        if (className != null) {
            try {
                // The class needs a public no-argument constructor and must implement
                // IExitPerformer. Any failure is logged, and the JVM-ending performer is used
                // instead.
                return (IExitPerformer) Class.forName(className).newInstance();
            }
            catch (Exception e) {
                LogUtils.log(e);
            }
        }
        return new SystemExitPerformer();
    }
}
