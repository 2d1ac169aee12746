package com.landarel.util.templates;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A template list file read by TemplateTransformerBuilder turns document nodes into HTML and text,
 * through a transformer and a flow context over JDOM elements, joined the way the client's and the
 * portal's transformers join them. The flow context answers from a small schema: task has the
 * attributes ipad_id, status (open or done), owner and priority, in this order.
 */
public class CommonTemplateTransformerTest {

	private static final String TEMPLATES = "<templateList>"
			+ "<namedTemplate name='attrs'>"
			+ "  <attrList mode='not-empty' exclude='ipad_id'><text> (</text>"
			+ "    <attrLoop><separator><text>, </text></separator><attrName/><text>: </text><attrValue firstCapital='true'/></attrLoop>"
			+ "  <text>)</text></attrList>"
			+ "</namedTemplate>"
			+ "<nodeTemplate names='task, note'>"
			+ "  <html><text>&lt;b&gt;</text></html><nodeName/><html><text>&lt;/b&gt;</text></html>"
			+ "  <callTemplate name='attrs'/><callTemplate name='noSuchTemplate'/>"
			+ "  <attribute name='priority' mode='empty'><text> [no </text><attrName/><text>]</text></attribute>"
			+ "  <attribute name='status' mode='incorrect'><text> !</text><attrValue/></attribute>"
			+ "  <isUsed value='false'><text> (unused)</text></isUsed>"
			+ "</nodeTemplate>"
			+ "<nodeTemplate names='task' isCloser='true'><text>end of </text><nodeName/></nodeTemplate>"
			+ "<nodeTemplate names='*'><text>?</text><nodeName/></nodeTemplate>"
			+ "</templateList>";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static TemplateTransformer transformer;

	private static class TestFlowContext extends FlowContext {
		private final Element element;

		TestFlowContext(Element element, boolean nodeUsed, boolean ignoreHtml) {
			super(nodeUsed, ignoreHtml);
			this.element = element;
		}

		private List names() {
			return element.getName().equals("task") ? Arrays.asList(new String[] { "ipad_id", "status", "owner", "priority" })
					: Arrays.asList(new String[0]);
		}

		public Iterator getAttributeNames() {
			return names().iterator();
		}

		public String getAttributeTranslatedName(String name) {
			return name.toUpperCase(Locale.ENGLISH).charAt(0) + name.substring(1);
		}

		public String getAttributeValue(String name) {
			return element.getAttributeValue(name);
		}

		public int getNodeSchemaAttributeCount() {
			return names().size();
		}

		public String getNodeTranslatedName() {
			return element.getName();
		}

		public Locale getTagLocale() {
			return Locale.ENGLISH;
		}

		public String getTranslatedValue(String attrName, String attrValue, boolean shortValue) {
			return attrValue;
		}

		public boolean hasNodeSchemaAttribute(String name) {
			return names().contains(name);
		}

		protected boolean isAttributeValueEmpty(String attrValue) {
			return attrValue == null || attrValue.length() == 0;
		}

		protected boolean isAttributeValueValid(String name, String value) {
			return !name.equals("status") || "open".equals(value) || "done".equals(value);
		}
	}

	private static class TestTransformer extends TemplateTransformer {
		TestTransformer(HashMap openTemplateMap, HashMap closeTemplateMap) {
			super(openTemplateMap, closeTemplateMap);
		}

		protected FlowContext createFlowContext(Object node, boolean nodeUsed, boolean ignoreHtml) {
			return new TestFlowContext((Element) node, nodeUsed, ignoreHtml);
		}

		protected String getNodeKey(Object node) {
			return ((Element) node).getName();
		}
	}

	@BeforeClass
	public static void buildTransformer() throws Exception {
		File file = folder.newFile("templateList.xml");
		FileWriter writer = new FileWriter(file);
		writer.write(TEMPLATES);
		writer.close();
		transformer = new TemplateTransformerBuilder() {
			protected TemplateTransformer createTransformer(HashMap openTemplateMap, HashMap closeTemplateMap) {
				return new TestTransformer(openTemplateMap, closeTemplateMap);
			}
		}.createTransformerInternally(file.getPath());
	}

	private static Element element(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	@Test
	public void templateListGivesHtmlAndTextOfANode() throws Exception {
		Element task = element("<task ipad_id='7' status='open' owner='ann' priority=''/>");
		assertEquals("<b>Task</b> (Status: Open, Owner: Ann) [no Priority]",
				transformer.transform(task, TemplateTransformer.START_NODE_MODE));
		assertEquals("Task (Status: Open, Owner: Ann) [no Priority]",
				transformer.transform(task, TemplateTransformer.START_NODE_SIMPLE_MODE));
		assertEquals("end of Task", transformer.transform(task, TemplateTransformer.START_NODE_MODE | TemplateTransformer.CLOSER_OPTION));
		assertEquals("<b>Task</b> (Status: Open, Owner: Ann) [no Priority] (unused)",
				transformer.transform(task, 0));
		assertEquals("Note", transformer.transform(element("<note/>"), TemplateTransformer.START_NODE_SIMPLE_MODE));
	}

	@Test
	public void unknownNamesFallBack() throws Exception {
		// a node without a template of its own gets the "*" template; the call of the unknown
		// named template in the task template printed nothing (see above); a closer the list
		// doesn't have prints nothing
		Element other = element("<other status='x'/>");
		assertEquals("?Other", transformer.transform(other, TemplateTransformer.START_NODE_MODE));
		assertEquals("", transformer.transform(other, TemplateTransformer.START_NODE_MODE | TemplateTransformer.CLOSER_OPTION));
	}

	@Test
	public void attributesOfAnotherModeAreLeftOut() throws Exception {
		// priority is set, so its "empty" template is left out; the status is not a valid value,
		// so its "incorrect" template prints
		Element task = element("<task ipad_id='7' status='lost' priority='high'/>");
		assertEquals("Task (Status: Lost, Priority: High) !lost",
				transformer.transform(task, TemplateTransformer.START_NODE_SIMPLE_MODE));
		// one attribute in the list: no separator
		Element bare = element("<task ipad_id='7' status='done'/>");
		assertEquals("Task (Status: Done) [no Priority]",
				transformer.transform(bare, TemplateTransformer.START_NODE_SIMPLE_MODE));
		// no attribute of the list is set: the list prints nothing, not even its brackets
		Element none = element("<task ipad_id='7' owner=''/>");
		assertEquals("Task [no Priority] !",
				transformer.transform(none, TemplateTransformer.START_NODE_SIMPLE_MODE));
	}
}
