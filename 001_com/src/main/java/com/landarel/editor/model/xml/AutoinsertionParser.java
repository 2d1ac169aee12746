package com.landarel.editor.model.xml;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import com.landarel.editor.model.NodeSchema;

/**
 * Reads a schema's autoinsertion file: which child tags are added by themselves when
 * a tag is inserted, and in which order. The file reads
 * <pre>
 * &lt;autoinsertion&gt;
 *   &lt;parent name="document"&gt;
 *     &lt;child name="title" position="0"/&gt;
 *   &lt;/parent&gt;
 * &lt;/autoinsertion&gt;
 * </pre>
 * A child without a position comes after the ones before it.
 */
public class AutoinsertionParser {

    private AutoinsertionParser() {
    }

    /**
     * Marks the children named in the file as auto-inserted into their parents.
     * @param file path of the autoinsertion file
     * @param nodeMap the schema's node schemas by tag name
     */
    public static void addAutoinsertion(String file, Map nodeMap) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(new File(file));
        for (Iterator p = doc.getRootElement().getChildren().iterator(); p.hasNext(); ) {
            Element parent = (Element) p.next();
            if (!"parent".equals(parent.getName())) {
                continue;
            }
            String parentName = parent.getAttributeValue("name");
            int position = 0;
            for (Iterator c = parent.getChildren().iterator(); c.hasNext(); ) {
                Element child = (Element) c.next();
                if (!"child".equals(child.getName())) {
                    continue;
                }
                String pos = child.getAttributeValue("position");
                if (pos != null) {
                    position = Integer.parseInt(pos.trim());
                }
                NodeSchema schema = (NodeSchema) nodeMap.get(child.getAttributeValue("name"));
                if (schema != null && parentName != null) {
                    schema.setAutoInserted(parentName, position);
                }
                position++;
            }
        }
    }
}
