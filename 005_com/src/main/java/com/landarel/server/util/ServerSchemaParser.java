/*
 * Turns an XSD into stored schema entities. SchemaParser drives the inner handler's callbacks,
 * which create SchemaElement, SchemaElementRelation, SchemaAttribute and PossibleAttributeValue
 * objects and store each one at once through save. Elements are kept in elementMap by code name,
 * so later child links can find them; after the XSD is parsed, ServerTagDescriptionParser sets
 * type, view type and style on those same elements. The handler and the parser share the session,
 * the schema, elementMap and the wasRoot flag, all held per parser instance and never reset.
 */
package com.landarel.server.util;

import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.util.Constants;
import com.landarel.util.MFileReader;
import com.landarel.util.MReader;
import com.landarel.util.MStringReader;
import com.landarel.util.ViewType;
import com.landarel.util.xml.SchemaHandler;
import com.landarel.util.xml.SchemaParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Parse schema and tag descriptions
 *
 */
public class ServerSchemaParser extends SchemaParser
{
	private String inSchema;
	private String tagDescriptionFileName;
	/**
	 * Maps each element code name to its SchemaElement; createElement fills it, and addChild and
	 * the tag description pass read it.
	 */
	private Map elementMap;

	private Schema schema;

	private Session ses;

	/**
	 * Create handler for schema.
	 *
	 */
	private static class ServerSchemaHandler extends SchemaHandler
	{
		final ServerSchemaParser parser;
		private Map orderMap; //maps parent -> last order attribute number;used for generating order numbers
		
		private ServerSchemaHandler(ServerSchemaParser parser)
		{
			this.parser = parser;
			orderMap = new HashMap();
		}
		
		/* (non-Javadoc)
		 * @see com.landarel.util.xml.SchemaHandler#checkAttribute(java.lang.Object)
		 */
		protected void checkAttribute(Object attrSchema)
		{
			try
			{
				// The refresh reloads the attribute from the session so its possible values
				// include earlier flushed saves. This method declares no checked exceptions, so
				// HibernateException is wrapped in RuntimeException.
				parser.ses.refresh(attrSchema); // refresh object for incremental saving
			} catch (HibernateException e)
			{
				throw new RuntimeException(e);
			}
			SchemaAttribute attribute = (SchemaAttribute)attrSchema;
			Set possibleAttributeValues = attribute.getPossibleAttributeValues();
			// This ensures every checked attribute ends up with at least one possible value.
			if (possibleAttributeValues.size() == 0)
			{
				// no values yet: add an empty, free, default value
				PossibleAttributeValue posValue = new PossibleAttributeValue();
				posValue.setAttribute(attribute);
				posValue.setText("");
				posValue.setIsFree(new Boolean(true));
				posValue.setIsDefault(new Boolean(true));
				posValue.setDescription("");
				parser.save(posValue);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.landarel.util.xml.SchemaHandler#addAtributeValue(java.lang.Object, java.lang.String)
		 */
		protected void addAtributeValue(Object attrSchema, 	String value)
		{
			try
			{
				parser.ses.refresh(attrSchema);
			} catch (HibernateException e)
			{
				throw new RuntimeException(e);
			}
			SchemaAttribute attribute = (SchemaAttribute)attrSchema;
			Set possibleValues = attribute.getPossibleAttributeValues();
			// The text match is exact, so a value already stored for this attribute is not added a
			// second time.
			for (Iterator iter = possibleValues.iterator(); iter.hasNext();)
			{
				PossibleAttributeValue possibleAttributeValue = (PossibleAttributeValue) iter.next();
				if (possibleAttributeValue.getText().equals(value))
				{
					return;
				}
			}
			// not found add
			PossibleAttributeValue possibleValue = new PossibleAttributeValue();
			possibleValue.setAttribute(attribute);
			possibleValue.setText(value);
			possibleValue.setIsDefault(Boolean.FALSE);
			possibleValue.setIsFree(Boolean.FALSE);
			possibleValue.setDescription("");
			parser.save(possibleValue);
		}

		/* (non-Javadoc)
		 * @see com.landarel.util.xml.SchemaHandler#addAttribute(java.lang.String, java.lang.String, boolean, java.lang.String, java.lang.Object)
		 */
		protected Object addAttribute(
						String name, 
						String type, 
						boolean isRequired, 
						String defaultValue, 
						Object parentSchema)
		{
			SchemaAttribute attribute = new SchemaAttribute();
			attribute.setCodeName(name);
			attribute.setDescription("");
			// The display name is the code name with underscores turned into spaces, so first_name
			// becomes first name.
			attribute.setDisplayName(replaceUnderlines(name));
			attribute.setIsMandatory(isRequired);
			// An attribute with no declared type is stored as simple.
			attribute.setType(((type!=null)?type:"simple"));
			// Order numbers count up per parent within this handler; see generateOrder.
			attribute.setOrder(generateOrder(parentSchema));
			attribute.setSchemaElement((SchemaElement) parentSchema);
			// The attribute is saved first, and the default value saved after it refers to it.
			parser.save(attribute);
			if(defaultValue != null)
			{
				PossibleAttributeValue possibleValue = new PossibleAttributeValue();
				possibleValue.setAttribute(attribute);
				possibleValue.setText(defaultValue);
				possibleValue.setIsDefault(Boolean.TRUE);
				// isFree follows whether a type was declared: typed attributes get TRUE and
				// untyped ones get FALSE.
				possibleValue.setIsFree((type!=null)?Boolean.TRUE:Boolean.FALSE);
				possibleValue.setDescription("");
				parser.save(possibleValue);
			}
			return attribute;
		}
		

		/* (non-Javadoc)
		 * @see com.landarel.util.xml.SchemaHandler#addChild(java.lang.String, java.lang.Object, int, int)
		 */
		protected Object addChild(
						String elementName, 
						Object parentSchema, 
						int minOccurs, 
						int maxOccurs)
		{
			// This relies on createElement having already run for elementName; a name that was
			// never created yields null.
			SchemaElement element = (SchemaElement) parser.elementMap.get(elementName);
			
			// A null parent means a top-level element, so no relation row is written and only the
			// element is returned.
			if(parentSchema!=null)
			{
				SchemaElement parentElement = (SchemaElement)parentSchema;
				SchemaElementRelation elementChild = new SchemaElementRelation();
				elementChild.setParent(parentElement);
				elementChild.setChild(element);
				elementChild.setOccurMax(new Integer(maxOccurs));
				elementChild.setOccurMin(new Integer(minOccurs));
				parser.save(elementChild);
			}

			return element;
		}
		
		/* (non-Javadoc)
		 * @see com.landarel.util.xml.SchemaHandler#createElement(java.lang.String, boolean)
		 */
		protected void createElement(String name, boolean isAbstract)
		{
			// Names already seen are ignored, so each code name maps to one element and the first
			// definition wins.
			if(parser.elementMap.containsKey(name))
			{
				return;
			}
			SchemaElement element = new SchemaElement();
			element.setSchema(parser.schema);
			element.setCodeName(name);
			element.setDescription("");
			element.setDisplayName(replaceUnderlines(name));
			element.setStyle("");
			// The semantic type, the block view type and an empty style are starting values; setTagDescription
			// overwrites them for tags found in the description file.
			element.setType(new Integer(Constants.SEMANTIC_TAG));
			element.setViewType(new Integer(ViewType.BLOCK));
			// Only the first non-abstract element created gets canBeRoot true. For example,
			// abstract A, then B, then C gives false, true, false.
			boolean isRoot = !parser.wasRoot&&!isAbstract;
			if(isRoot)
			{
				parser.wasRoot = true;
			}
			element.setCanBeRoot(isRoot);
			parser.save(element);
			parser.elementMap.put(name, element);
		}

		/**
		 * Generate unique order number for each parent.
		 * @param parentSchema parent schema objects for which order should be generated
		 * @return new order number
		 */
		private Integer generateOrder(Object parentSchema)
		{
			// The first attribute for a parent gets 1 and each later one gets the previous number
			// plus one. Three attributes on one element get 1, 2 and 3, and a new parent starts
			// again at 1. Keys are the parent objects themselves.
			Integer order = (Integer)orderMap.get(parentSchema);
			if(order==null)
			{
				order=new Integer(1);
			}else
			{
				order=new Integer(order.intValue()+1);
			}
			orderMap.put(parentSchema, order);
			return order;
		}
		/**
		 * Replace underlines with space in unified names (element and attibute names).
		 * @param text original text
		 * @return replaced text
		 */
		private String replaceUnderlines(String text)
		{
			return text.replace('_', ' ');
		}
	}
	
	/**
	 * Set once the root element has been chosen and never cleared, so a second parse with the same
	 * instance would mark no element as root.
	 */
	private boolean wasRoot=false;
	
	/**
	 * Create schema parser.
	 * @param inSchema input XSD file
	 * @param tagDescriptionFileName input XMl file with tag descriptions
	 * @param schema parent schema
	 * @param ses optional Hibernate session for storing schema
	 */
	public ServerSchemaParser(
					String inSchema, 
					String tagDescriptionFileName,
					Schema schema,
					Session ses)
	{
		super();
		this.inSchema = inSchema; 
		this.tagDescriptionFileName  = tagDescriptionFileName;
		this.schema = schema;
		this.ses = ses;
		elementMap = new HashMap();
		// The handler keeps a reference back to this parser so it can reach the session, the
		// schema, elementMap and wasRoot.
		setHandler(new ServerSchemaHandler(this));
	}
	
	/**
	 * Create file reader for input XSD.
	 * @param schemaFileName schema file name
	 * @return input reader
	 * @throws IOException
	 */
	@Override
	protected MReader getFReader(String schemaFileName) throws IOException
	{
		MFileReader br = new MFileReader(schemaFileName);
		return br;
	}
	
	/**
	 * Create string reader for input XSD.
	 * @param xmlSchema string with schema
	 * @return input reader
	 * @throws IOException
	 */
	protected Reader getSReader(String xmlSchema) throws IOException
	{
		return new MStringReader(xmlSchema);
	}
	
	/**
	 * Read from file, parse and store parsed XSD and iTMS from input files
	 * @throws Exception if some error occurs
	 */
	public void parseSchemaFile() throws Exception
	{
		// Tag descriptions are read only after the XSD parse has filled elementMap; in the other
		// order no tag would find its element.
		parseSchema(getFReader(inSchema));
		ServerTagDescriptionParser.readTagDescriptions(tagDescriptionFileName, elementMap);
	}
	
	/**
	 * Read from string, parse and store parsed XSD and iTMS from input string
	 * @throws Exception if some error occurs
	 */
	public void parseSchemaString() throws Exception
	{
		parseSchema((MReader) getSReader(inSchema));
		ServerTagDescriptionParser.readTagDescriptions(tagDescriptionFileName, elementMap);
	}
	
	/**
	 * Save object to DB if no errors occurred.
	 * @param obj object to save
	 */
	private void save(Object obj) 
	{
		try
		{
			// Every save and refresh goes through ses, so any parse that reaches them needs a
			// non-null session.
			ses.save(obj);
			// Flushing after each save sends it to the database at once, so a database error shows
			// up at the object that caused it, as a RuntimeException.
			ses.flush(); // for incremental parsing with no failures for already parsed elements\attributes
		} catch (HibernateException e)
		{
			throw new RuntimeException(e);
		}
	}

}
