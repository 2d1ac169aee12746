/*
 * Holds the locale-dependent text for the client as a lazily created singleton: the GUI strings,
 * the image names and the tag-label bundles. The first getInstance call reads interface.language
 * and tag.language from Config and loads the bundles, and the static lookups then go through that
 * instance. The interface language is applied before the tag language, because the tag language
 * value "interface" reuses the interface locale. Tag, attribute and value lookups fall back to
 * generic keys and finally to the raw name, so they return text even when no bundle entry exists.
 */
package com.landarel.client.util;

import com.landarel.util.CommonUtilities;
import com.landarel.util.ComposedResourceBundle;
import com.landarel.util.CustomDateFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

public class Inter {
    public static String get(String key) {
        return getInstance().guiBundle.getString(key);
    }

    /**
     * attempts to resolve a key in the gui bundle. If not found, returns the
     * default
     */
    public static String get(String key, String def) {
        try {
            return get(key);
        }
        catch (MissingResourceException e) {
            return def;
        }
    }

    public static String getAttrNameTranslation(String nodeName, String attrName) {
        try {
            // Lookup order, e.g. node "person" and attribute "birth_date": key
            // "person.birth_date", then "@common.birth_date", then the text "birth date".
            return getInstance().tagBundle.getString(nodeName + "." + attrName);
        }
        catch (MissingResourceException e) {
            // try default attr name
            try {
                return getInstance().tagBundle.getString("@common." + attrName);
            }
            catch (MissingResourceException e1) {
                // if neither worked, use the attr name with underscores shown as spaces
                return attrName.replace('_', ' ');
            }
        }

    }

    public static String getAttrValueTranslation(String nodeName, String attrName, String value) {
        try {
            // Lookup order for node "person", attribute "sex" and value "m": "person.sex.m", then
            // "@common.attribute.m", then "m" unchanged.
            return getInstance().tagBundle.getString(nodeName + "." + attrName + "." + value);
        }
        catch (MissingResourceException e) {
            // try default attr value
            try {
                return getInstance().tagBundle.getString("@common.attribute." + value);
            }
            catch (MissingResourceException e1) {
                // if neither worked, use the attr value literally
                return value;
            }
        }

    }

    public static CustomDateFormatter getDateFormatter() {
        return CustomDateFormatter.getInstance(getInstance().getInterfaceLocale());
    }

    public static Inter getInstance() {
        // The first call builds the instance, which reads Config and loads every bundle; later
        // calls reuse it.
        if (Instance == null) {
            Instance = new Inter();
        }
        return Instance;
    }

    public static String getTagNameTranslation(String nodeName) {
        try {
            return getInstance().tagBundle.getString(nodeName);
        }
        catch (MissingResourceException e) {
            // if not found, use the node name with underscores shown as spaces
            return nodeName.replace('_', ' ');
        }
    }

    private static Inter Instance;
    private ResourceBundle guiBundle;
    /**
     * Field initializers run before the constructor body, so the bundle base names are already
     * read when the constructor calls setInterfaceLang.
     */
    private String[] guiBundleParts = getGuiBundleParts();

    private ResourceBundle imgBundle;

    private Locale interfaceLocale;

    private ResourceBundle tagBundle;
    private Locale tagLocale;

    private Inter() {
        // load from config
        setInterfaceLang(Config.getProperty("interface.language"));
        // Must follow setInterfaceLang: a tag language of "interface" copies interfaceLocale,
        // which is null until then.
        setTagLang(Config.getProperty("tag.language"));
    }

    public ResourceBundle getGuiBundle() {
        return guiBundle;
    }

    private String[] getGuiBundleParts() {
        // The values, not the keys, of msgResources are the base names of the GUI bundles, kept in
        // the bundle's key enumeration order.
        ResourceBundle resources = ResourceBundle.getBundle("msgResources");
        Enumeration keys = resources.getKeys();

        ArrayList resourceList = new ArrayList();
        while (keys.hasMoreElements()) {

            Object key = keys.nextElement();
            resourceList.add(resources.getString(key.toString()));

        }
        return (String[]) resourceList.toArray(new String[resourceList.size()]);

    }

    public ResourceBundle getImgBundle() {
        return imgBundle;
    }

    public Locale getInterfaceLocale() {
        return interfaceLocale;
    }

    public ResourceBundle getTagBundle() {
        return tagBundle;
    }

    public Locale getTagLocale() {
        return tagLocale;
    }

    public String getTemplateText(String templateName) throws IOException {

        // For template "report" and interface language "de" this is the template directory
        // followed by "report_de.xml"; only the language part of the locale is used.
        String fileName = Resources.getFileName(Resources.TEMPLATE_FILES_DIR) + templateName + "_"
                + interfaceLocale.getLanguage() + ".xml";
        File file = new File(fileName);
        if (!file.exists())
            throw new FileNotFoundException(fileName);

        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            return IOUtils.toString(reader);
        }
        finally {
            reader.close();
        }
    }

    public void setInterfaceLang(String interfaceLanguage) {
        interfaceLocale = CommonUtilities.createLocale(interfaceLanguage);
        // Also changes the JVM-wide default locale, which affects every later locale-sensitive
        // call in the process.
        Locale.setDefault(interfaceLocale);
        // Every base name is loaded for the new locale, and the results are combined into one
        // bundle that replaces the previous GUI bundle.
        ResourceBundle[] bundles = new ResourceBundle[guiBundleParts.length];
        for (int i = 0; i < guiBundleParts.length; i++) {
            bundles[i] = ResourceBundle.getBundle(guiBundleParts[i], interfaceLocale);

        }
        guiBundle = new ComposedResourceBundle(bundles);
        imgBundle = ResourceBundle.getBundle("com.landarel.client.images.imageNames", interfaceLocale);
    }

    public void setTagLang(String tagLanguage) {
        // The match ignores case, so "Interface" also selects the interface locale.
        if (tagLanguage.equalsIgnoreCase("interface")) {
            tagLocale = interfaceLocale;
        }
        else {
            tagLocale = CommonUtilities.createLocale(tagLanguage);
        }
        tagBundle = ResourceBundle.getBundle("tag", tagLocale);
    }
}
