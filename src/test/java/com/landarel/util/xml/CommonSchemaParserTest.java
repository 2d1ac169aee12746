/*
 * Writes a small XSD to a temporary file and parses it with the client's LocalSchemaParser, which
 * maps element names to NodeSchema objects. task refers to note before note is declared, so the
 * child link only resolves if references are settled after all elements are read. The assertions
 * then walk the parsed task node: root, child, occurrence limit and the enumerated, required
 * attribute.
 */
package com.landarel.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.model.xml.LocalSchemaParser;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SchemaParser reads an XSD in its two passes, as the client's LocalSchemaParser uses it: the
 * elements first, then the children (also those referring to elements declared later), the
 * attributes and their values.
 */
public class CommonSchemaParserTest {

	/**
	 * Two top-level elements; task's only child is a reference to note with an unbounded
	 * maxOccurs, and status is required with the values open and done.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t' xmlns='urn:t'>"
			+ "<xs:element name='task' abstract='false'><xs:complexType><xs:sequence>"
			+ "  <xs:element ref='note' minOccurs='0' maxOccurs='unbounded'/></xs:sequence>"
			+ "  <xs:attribute name='status' type='xs:string' use='required'><xs:simpleType><xs:restriction base='xs:string'>"
			+ "    <xs:enumeration value='open'/><xs:enumeration value='done'/></xs:restriction></xs:simpleType></xs:attribute>"
			+ "</xs:complexType></xs:element>"
			+ "<xs:element name='note' type='xs:string'/>"
			+ "</xs:schema>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void schemaGivesElementsChildrenAndAttributes() throws Exception {
		File file = folder.newFile("t.xsd");
		FileWriter writer = new FileWriter(file);
		writer.write(XSD);
		writer.close();

		LocalSchemaParser parser = new LocalSchemaParser();
		// The namespace passed matches the schema's targetNamespace; the map holds exactly the two
		// top-level elements.
		Map elements = parser.parseSchema(file.getPath(), "urn:t");

		assertEquals(2, elements.size());
		NodeSchema task = (NodeSchema) elements.get("task");
		assertEquals(task, parser.getRootNode());
		assertEquals(1, task.getChildrenNumber());
		// The child must be the very object stored under "note", not a copy, so the later
		// declaration was linked in.
		assertEquals(elements.get("note"), task.getChild(0));
		// An unbounded maxOccurs is reported as -1.
		assertEquals(-1, task.getMaxOccursForChild(0));
		assertTrue(task.hasAttribute("status"));
		assertTrue(task.getAttribute("status").isRequired());
		// The enumeration values keep their declaration order.
		assertEquals(Arrays.asList(new String[] { "open", "done" }), task.getAttribute("status").getValuesList());
	}
}
