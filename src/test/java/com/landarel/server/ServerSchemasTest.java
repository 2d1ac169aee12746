/*
 * Tests the schema services against the schemas the fixture loaded and against one built here. The
 * first test walks a loaded schema from its element list to one element's children, attributes and
 * enumerated values, and checks that each by-id getter returns the same entry. The second saves a
 * small inventory schema with a tag-description file, saves it again under the same URI to update
 * it in place, and checks that a document using the schema blocks both its deletion and any update
 * that drops an element, relation or value the document uses. The third saves and deletes a schema
 * with no elements.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.entity.Document;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.entity.User;
import com.landarel.exception.SchemaBlockedException;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Schemas: list, read elements, attributes and values, save a new and an updated schema, delete. */
public class ServerSchemasTest {

	/**
	 * The namespace shared by the generated XSD, its tag-description file and the test document,
	 * so all three must use this exact string.
	 */
	static final String URI = "http://www.institute.example/Inventory";

	/**
	 * Builds an XSD with elements "inventory" and "item", where item has a "state" attribute
	 * restricted to "new" or "used". A non-empty extraElement is inserted into inventory's
	 * sequence and also adds a global "place" element. So xsd("") declares no place, and xsd with
	 * a place reference declares place and makes it a child of inventory.
	 */
	static String xsd(String extraElement) {
		return "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + URI + "\">"
				+ "<xs:element name=\"inventory\" abstract=\"false\"><xs:complexType><xs:sequence>"
				+ "<xs:element ref=\"item\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>" + extraElement
				+ "</xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"item\"><xs:complexType mixed=\"true\"><xs:attribute name=\"state\">"
				+ "<xs:simpleType><xs:restriction base=\"xs:string\"><xs:enumeration value=\"new\"/>"
				+ "<xs:enumeration value=\"used\"/></xs:restriction></xs:simpleType></xs:attribute>"
				+ "</xs:complexType></xs:element>"
				+ (extraElement.length() > 0 ? "<xs:element name=\"place\" type=\"xs:string\"/>" : "")
				+ "</xs:schema>";
	}

	/**
	 * Linear search by code name that returns null when absent, which the tests use to assert that
	 * an element was removed.
	 */
	static SchemaElement element(SchemaElement[] elements, String name) {
		for (SchemaElement e : elements) {
			if (e.getCodeName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void readTheLoadedSchemas() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID ses = ServerFixture.login("guest", "guest");
		SchemaElement[] elements = server.getSchemaElements("http://www.institute.example/ProjectManagement", ses);
		SchemaElement task = element(elements, "task");
		// getCanBeRoot gives a Boolean that is unboxed here, so a missing value would end the test
		// with a NullPointerException rather than an assertion failure.
		assertTrue(element(elements, "projectManagement").getCanBeRoot().booleanValue());
		assertEquals("task", server.getSchemaElement(task.getId(), ses).getCodeName());

		Set<String> children = new HashSet<String>();
		// Relations carry only child ids, so each child is fetched again by id and the names are
		// compared as a set, independent of order.
		for (SchemaElementRelation r : server.getSchemaElementChildrenForParent(task.getId(), ses)) {
			children.add(server.getSchemaElement(r.getChildId(), ses).getCodeName());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("title", "description")), children);

		// Stays null if the element has no "priority" attribute, and the lookup that follows then
		// throws.
		SchemaAttribute priority = null;
		for (SchemaAttribute a : server.getAttributesForSchemaElement(task.getId(), ses)) {
			if (a.getCodeName().equals("priority")) {
				priority = a;
			}
		}
		assertEquals("priority", server.getAttribute(priority.getId(), ses).getCodeName());
		Set<String> values = new HashSet<String>();
		for (PossibleAttributeValue v : server.getPossibleAttributeValuesForAttribute(priority.getId(), ses)) {
			values.add(v.getText());
			// Each value is also read back by its id, to check that both lookups agree.
			assertEquals(v.getText(), server.getPossibleAttributeValue(v.getId(), ses).getText());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("low", "normal", "urgent")), values);

		String xsd = server.getSchema("http://www.institute.example/ProjectManagement", ses);
		assertTrue(xsd, xsd.contains("projectManagement") && xsd.contains("urgent"));
	}

	@Test
	public void saveNewAndUpdatedSchemaAndDeleteUnlessUsed() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		// The tag-description file gives each tag a type, a view type and, for item, a style.
		// saveXMLSchema receives its absolute path, not its content.
		File tags = new File("target/server-test/Inventory.xml");
		tags.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(tags)) {
			w.write("<td:tagDescriptions xmlns:td=\"tagDescription\"><td:schema namespaceURI=\"" + URI + "\">"
					+ "<td:tag name=\"inventory\" tagType=\"semantic\" viewType=\"block\"/>"
					+ "<td:tag name=\"item\" tagType=\"semantic\" viewType=\"paragraph\"><style>color: blue</style></td:tag>"
					+ "</td:schema></td:tagDescriptions>");
		}
		server.saveXMLSchema(URI, "inv", "Inventory", "", xsd(""), tags.getAbsolutePath(), admin);
		SchemaElement item = element(server.getSchemaElements(URI, admin), "item");
		// The style text from the tag file ends up on the stored schema element.
		assertEquals("color: blue", item.getStyle());
		assertNull(element(server.getSchemaElements(URI, admin), "place"));

		// the same URI again: the schema is updated in place
		server.saveXMLSchema(URI, "inv", "Inventory", "", xsd("<xs:element ref=\"place\" minOccurs=\"0\"/>"),
				tags.getAbsolutePath(), admin);
		SchemaElement[] updated = server.getSchemaElements(URI, admin);
		assertNotNull(element(updated, "place"));
		// An update in place keeps the id of an element that both versions declare.
		assertEquals(item.getId(), element(updated, "item").getId());
		// Counted by prefix rather than equality, so any extra schema whose URI begins with URI
		// would also be counted here.
		int schemas = 0;
		for (Schema s : server.getSchemas(admin)) {
			schemas += s.getUri().startsWith(URI) ? 1 : 0;
		}
		assertEquals(1, schemas);

		// a document of the schema blocks its deletion
		User me = server.whoAmI(admin);
		Document doc = server.saveXMLDocument(new Document(me.getId(), me.getHomeDirId(), "Stock"),
				"<inv:inventory xmlns:inv=\"" + URI + "\"><inv:item state=\"new\">pipettes</inv:item></inv:inventory>", admin)
				.getDocument();
		// With a document using the schema, deleteSchema returns the blocking documents, here
		// exactly the one saved above.
		Document[] blocking = server.deleteSchema(URI, admin);
		assertEquals(1, blocking.length);
		assertEquals(doc.getId(), blocking[0].getId());
		// while the document uses "item", an update may drop the unused "place" but not "item"
		server.saveXMLSchema(URI, "inv", "Inventory", "", xsd(""), tags.getAbsolutePath(), admin);
		assertNull(element(server.getSchemaElements(URI, admin), "place"));
		// dropItem still declares place and item but removes item from inventory's sequence.
		String dropItem = xsd("<xs:element ref=\"place\" minOccurs=\"0\"/>")
				.replace("<xs:element ref=\"item\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>", "");
		// nor "item" under "inventory", nor the state "new", that the document uses
		for (String used : new String[] {dropItem.replaceAll("<xs:element name=\"item\">.*?</xs:element>", ""),
				dropItem, xsd("").replace("<xs:enumeration value=\"new\"/>", "")}) {
			try {
				server.saveXMLSchema(URI, "inv", "Inventory", "", used, tags.getAbsolutePath(), admin);
				fail("an update dropping a used element, relation or value is refused");
			}
			catch (SchemaBlockedException expected) {
			}
		}
		// After the refusals the stored schema is unchanged: item keeps its id and place is still
		// absent.
		assertEquals(item.getId(), element(server.getSchemaElements(URI, admin), "item").getId());
		assertNull(element(server.getSchemaElements(URI, admin), "place"));
		// the next update removes the temporary schema the refused one left
		server.saveXMLSchema(URI, "inv", "Inventory", "", xsd(""), tags.getAbsolutePath(), admin);
		// The document must go before the schema. deleteSchema then returns null because nothing
		// blocks it, and the loop checks that no schema under the prefix remains.
		server.deleteFile(doc, admin);
		assertNull(server.deleteSchema(URI, admin));
		for (Schema s : server.getSchemas(admin)) {
			assertTrue(s.getUri(), !s.getUri().startsWith(URI));
		}
	}

	@Test
	public void aSchemaWithoutElementsIsReadAndDeleted() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		String uri = "http://www.institute.example/Empty";
		File tags = new File("target/server-test/Empty.xml");
		tags.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(tags)) {
			w.write("<td:tagDescriptions xmlns:td=\"tagDescription\"><td:schema namespaceURI=\"" + uri + "\"/></td:tagDescriptions>");
		}
		// An XSD holding only a target namespace, with a tag file whose schema entry is empty, so
		// reading and deleting are checked with zero elements.
		server.saveXMLSchema(uri, "emp", "Empty", "", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\""
				+ uri + "\"/>", tags.getAbsolutePath(), admin);
		assertNotNull(server.getSchema(uri, admin));
		assertNull(server.deleteSchema(uri, admin));
		for (Schema s : server.getSchemas(admin)) {
			assertTrue(s.getUri(), !s.getUri().equals(uri));
		}
	}
}
