/*
 * Static helpers used on the server: argument checks that throw the project's exceptions, locale
 * and date parsing, a reflective copy of collections, null-aware id comparison and an XSLT
 * pipeline. getTransformedText runs transformDocument, unwraps attribute-less FONT elements
 * through filterForUnnecessaryTags, prints the nodes in JDOM's pretty format and passes the text
 * to normalizeXslt, which turns double-escaped space and tab entities back into usable ones.
 * getLocalizedDate relies on CustomDateFormatter.
 */
package com.landarel.util;

import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.exception.TooLongStringException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.text.html.HTML;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.ArrayUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.EscapeStrategy;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class CommonUtilities {

    /**
     * Escapes each character above 127 and nothing else, e.g. 'é' (233) is escaped while 'e' (101)
     * is not, so output using this strategy writes every non-ASCII character as an escape.
     */
    private static class ForceEscapeStrategy implements EscapeStrategy {
        public boolean shouldEscape(char ch) {
            if (ch > 127)
                return true;
            else
                return false;
        }
    }

    private static final EscapeStrategy FORCE_ESCAPE_STRATEGY = new ForceEscapeStrategy();

    private CommonUtilities()
    {
    }

    /**
     * A null string passes, and so does a length equal to max; with max 10, an 11-character string
     * throws TooLongStringException with the description and both lengths.
     */
    public static void checkMaxSize(String s, int max, String description )
    {
        if (s != null && s.length() > max)
            throw new TooLongStringException(description, s.length(), max);
    }

    /**
     * Rejects null and whitespace-only names such as three spaces, since trim leaves them with
     * length 0.
     */
    public static void checkName(String name) throws ServerException
    {
        if (name == null || name.trim().length() == 0)
            throw ServerException.createEmptyName();
    }

    /**
     * Both user and user.getId() must be non-null or a NullPointerException occurs; an entity
     * whose userId is null never matches, so it throws as not owned.
     */
    public static void checkOwner(IFileEntity entity, IUser user)
            throws ServerSecurityException {
        if (!user.getId().equals(entity.getUserId()))
            throw ServerSecurityException.createNotOwner(user, entity);
    }

    /**
     * Any casing of "system" yields the JVM default; otherwise the first two whitespace-separated
     * tokens become language and country, so "en US" gives en/US, "en" gives en with no country,
     * and "en_US" is one token used whole as the language. A null argument throws
     * NullPointerException.
     */
    public static Locale createLocale(String language) {
        if (language.equalsIgnoreCase("system") ) return Locale.getDefault();
        StringTokenizer t = new StringTokenizer(language);
        String lang = t.hasMoreTokens() ? t.nextToken() : "";
        String country = t.hasMoreTokens() ? t.nextToken() : "";
        return new Locale(lang, country);
    }

    /**
     * The copy has the same class as c, made through its public no-argument constructor; Cloneable
     * elements are replaced by the result of their public clone(), others are shared by reference.
     * A collection class without such a constructor, or a Cloneable element whose clone() is not
     * public, makes the reflection throw.
     */
    public static Collection deepClone(Collection c) throws Exception {
        Collection result = (Collection) c.getClass().getConstructor(ArrayUtils.EMPTY_CLASS_ARRAY).
                newInstance(ArrayUtils.EMPTY_OBJECT_ARRAY);
        for (Iterator it = c.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof Cloneable) {
                Object clonedObject = obj.getClass().getMethod("clone", ArrayUtils.EMPTY_CLASS_ARRAY).invoke(obj,
                        ArrayUtils.EMPTY_OBJECT_ARRAY);
                result.add(clonedObject);
            } else
                result.add(obj);
        }
        return result;
    }

    /**
     * Two nulls count as unequal: equalIds(null, null) is false, while equalIds(5L, 5L) is true.
     */
    public static boolean equalIds(Long id1, Long id2) {
        if (id1 == null || id2 == null) {
            return false;
        }
        return id1.equals(id2);
    }

    /**
     * get rid off unnecessary tags, such <FONT> without attributes, by moving their content to the parent
     * @param element element to filter
     * @param index - index of element - child of his parent's children list
     * @return index of the next child of the parent to process
     */
    private static int filterForUnnecessaryTags(Element element, int index)
    {
        List children = element.getChildren();
        // A FONT element with no attributes is replaced in its parent by its own content at the
        // same position, so it needs a parent element.
        if( element.getName().equals( HTML.Tag.FONT.toString() ) && element.getAttributes().size() == 0 ) {
            Element parent = element.getParentElement();
            int count = children.size();
            int pos = parent.indexOf( element );
            List content = element.removeContent();
            parent.removeContent( element );
            parent.addContent( pos, content );

            // The FONT's element children now sit where it was, so the next sibling is at index +
            // count: parent [A, FONT(B, C), D] with FONT at 1 returns 3, pointing at D, and B and
            // C are not filtered themselves. An empty FONT returns index, where D now sits.
            return index + count;
        } else {
            for( int i = 0; i < children.size(); ) {
                if( children.get( i ) instanceof Element )
                    i = filterForUnnecessaryTags((Element) children.get( i ), i);
                else i++;
            }
        }
        // Any other element stays in place, so the next sibling is at index + 1.
        return index + 1;
    }

    public static EscapeStrategy getForceEscapeStrategy() {
        return FORCE_ESCAPE_STRATEGY;
    }

    /**
     * Tries the full yyyy-MM-dd form first, then yyyy-MM, which sets hasDays false so the locale's
     * month-name-and-year format is used; if both parses fail the input string is returned
     * unchanged.
     */
    public static String getLocalizedDate(String attrValue, java.util.Locale locale) {
        try {
            boolean hasDays = true;
            Date dateValue;
            try {
                dateValue = CustomDateFormatter.parseIso(attrValue);
            } catch (ParseException e) {
                dateValue = CustomDateFormatter.parseIso(attrValue, false);
                hasDays = false;
            }

            return CustomDateFormatter.getInstance(locale).formatLocalized(dateValue, hasDays);

        } catch (ParseException e) {
            return attrValue;
        }
    }

    /**
     * Only Element and Text nodes of the transform result are printed; other node types are
     * dropped. Each element is filtered starting at index 0, and the index it returns is not
     * needed here.
     */
    public static String getTransformedText(String transformText, Document jDoc) throws TransformerException, IOException
    {
        List list = transformDocument( jDoc, transformText);
        StringWriter stringWriter = new StringWriter();

        XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof Element) {
                Element element = (Element) obj;
                filterForUnnecessaryTags(element, 0);
                xmlOutputter.output(element, stringWriter);
            } else if (obj instanceof Text) {
                xmlOutputter.output((Text) obj, stringWriter);
            }
        }
        String result = stringWriter.getBuffer().toString();
        return normalizeXslt(result);
    }

    /**
     * A null user gives "unknown"; '|' separators in the description become spaces, so "A|B" reads
     * "A B", and a null or blank description falls back to the login.
     */
    public static String getUserTitle(IUser user) {
        if(user == null) return "unknown"; 
        String description = user.getDescription();
        if (description == null)
            return user.getLogin();
        description = description.replace(Constants.USER_NAME_SEPARATOR,' ');
        return description.trim().length()==0 ? user.getLogin() : description; //guaranted not to be null
    }

    public static int hashCode(Long id) {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Replaces escaped entities like &amp;amp;nbsp; with &amp;nbsp; and the tab entity with spaces.
     * @param xslt input string
     * @return - normalized string
     */
    private static String normalizeXslt(String xslt) {
        // The form followed by a space is replaced first, so "&amp;nbsp; " becomes a single
        // "&nbsp;" and the space is dropped; bare ones are replaced next, and each tab entity
        // becomes eight &nbsp;. replaceAll reads these entity strings as regexes, which match them
        // literally since they hold no special characters.
        String result = xslt.replaceAll(Constants.XML_SPACE_PRESENTATION + " ", Constants.HTML_SPACE_PRESENTATION);
        result = result.replaceAll(Constants.XML_SPACE_PRESENTATION, Constants.HTML_SPACE_PRESENTATION);
        result = result.replaceAll(Constants.XML_TAB_PRESENTATION, Constants.TAB_REPLACEMENT);
        return result;
    }

    /**
     * A new TransformerFactory and Templates are built from the stylesheet string on every call;
     * the returned list holds the JDOM nodes the transformation produced.
     */
    public static List transformDocument(Document doc, String transformation)
            throws TransformerException
    {
        StreamSource streamDoc = new StreamSource(new StringReader(transformation));
        Templates templates = TransformerFactory.newInstance().newTemplates(streamDoc);
        JDOMSource source = new JDOMSource(doc);
        JDOMResult out = new JDOMResult();
        templates.newTransformer().transform(source, out);
        return out.getResult();
    }
}
