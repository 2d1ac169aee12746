/*
 * Describes one element type of a schema: its attributes in insertion order, its allowed children
 * with their maximum occurrences, whether it is the root, its tag type, view type and style, and
 * the parents it is auto-inserted into at given positions. Instances serve as values in SchemaInfo
 * node maps, and NodesAutoAdder reads their child lists and auto-insert positions. Equality and
 * hash code use only the name, so two schemas with the same name but different namespaces count as
 * the same child.
 */
package com.landarel.editor.model;

import com.landarel.client.util.Inter;
import com.landarel.util.Constants;
import com.landarel.util.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NodeSchema {
	/**
	 * 
     * Special value for a case, when child's max occurence is unbounded 
     * (that is &lt;xs:any maxOccurs="unbounded"/&gt;)
	 */
  public static final int UNBOUNDED_OCCURENCE = -1;

	/**
	 * Attribute names in the order they were added; attributes maps each name to its
	 * AttributeSchema.
	 */
	private List attributeNames;

	private HashMap attributes;

	/**
	 * Maps a parent tag name to the position that orders this tag among the children auto-inserted
	 * into that parent.
	 */
	private HashMap autoInsertPositionMap;

	private List children; // list of child nodes of NodeSchema's type

	private boolean isRoot;

	// max occurrences of each child, kept parallel to the children list
	private List maxOccursList;

	private String name;

	private String namespaceURI;

	private String style;

	private int tagType;

	private int viewType;

	public NodeSchema(String name, String namespaceURI) {
		this.name = name;
		this.namespaceURI = namespaceURI;

		this.attributes = new HashMap();
	    this.attributeNames = new ArrayList();
	    this.autoInsertPositionMap = new HashMap();
		this.children = new ArrayList();
		this.maxOccursList = new ArrayList();

		this.isRoot = false;
	    // These defaults hold until setTagDescription replaces them.
	    this.tagType = Constants.FORMAT_TAG;
	    this.viewType = ViewType.PARAGRAPH;
	}

	/**
	 * The first attribute with a given name wins, and later ones with the same name are ignored.
	 */
	public void addAttribute(AttributeSchema attrSchema) {
      if (attributeNames.contains(attrSchema.getName())) {
        return;
      }

		attributes.put(attrSchema.getName(), attrSchema);
		attributeNames.add(attrSchema.getName());
	}

    /**
     * A child equal by name to one already present is ignored, so the first maxOccurs is kept, and
     * maxOccurs may be UNBOUNDED_OCCURENCE. Each add appends to children and maxOccursList
     * together, so index i means the same child in both lists.
     */
    public void addChild(NodeSchema nodeSchema, int maxOccurs) {
      if (children.contains(nodeSchema)) {
        return;
      }

      children.add(nodeSchema);
      maxOccursList.add(new Integer(maxOccurs));
    }

	public void becomeRoot() {
		isRoot = true;
	}
	
	/**
	 * Compares names only; hashCode matches this by using the hash of the name.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof NodeSchema) {
			NodeSchema nodeSchema = (NodeSchema)obj;
			result = getName().equals(nodeSchema.getName());
		}
		return result;
	}

	public AttributeSchema getAttribute(String name) {
		return (AttributeSchema) attributes.get(name);
	}

  /**
   * Orders attribute names of this schema: optional attributes come before required ones, and
   * among those alike, attributes without a values list come before those with one; any other pair
   * gives 0. Each name must exist here, since getAttribute would return null.
   */
  public Comparator getAttributeComparator() {
    return new AttributeSchemaComparator();
  }
  
	public int getAttributeCount() {
		return attributeNames.size();
	}

	public List getAttributeNameList() {
		return Collections.unmodifiableList(attributeNames);
	}

	public Iterator getAttributeNames() {
		return attributeNames.iterator();
	}

	/**
	 * The name must be a known attribute, otherwise getAttribute returns null and this throws a
	 * NullPointerException.
	 */
	public String getAttributeTranslatedName(String name) {
		return getAttribute(name).getTranslatedName();
	}

	/**
	 * Returns position of autoinserted child in list of parents children
	 */
	public int getAutoInsertedPosition(String parent) {
		int pos = Integer.MAX_VALUE;
		Object obj = autoInsertPositionMap.get(parent);
		if (obj != null) {
			pos = ((Integer)obj).intValue();
		}
		else {
			throw new IllegalArgumentException("Tag '" + getName() + "' is not autoinserted into '" + parent + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return pos;
	}

	public Set getAutoInsertParents() {
		return autoInsertPositionMap.keySet();
	}

	public NodeSchema getChild(int index) {
		return (NodeSchema) children.get(index);
	}

	public int getChildIndex(NodeSchema child) {
		return children.indexOf(child);
	}

	public List getChildren() {
		return Collections.unmodifiableList(children);
	}

	public int getChildrenNumber() {
		return children.size();
	}

    /**
     * Reads maxOccursList at the same index as getChild, so the index must be below
     * getChildrenNumber.
     */
    public int getMaxOccursForChild(int index) {
      return ((Integer)maxOccursList.get(index)).intValue();
    }
    
	/**
	 * Sorts schemas by translated name using case-sensitive String.compareTo.
	 */
	public static Comparator getComparator() {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				NodeSchema first = (NodeSchema) o1;
				NodeSchema second = (NodeSchema) o2;
				return first.getTranslatedName().compareTo(second.getTranslatedName());
			}
		};
	}

	public String getName() {
		return name;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

    public String getStyle() {
      return style;
    }

    public int getTagType() {
        return tagType;
    }

    public String getTranslatedName() {
      return Inter.getTagNameTranslation(name);
    }

    public int getViewType() {
      return viewType;
    }
    
	public boolean hasAttribute(String name) {
		return attributeNames.contains(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

    /** 
     * Returns true if child is autoinserted into parent
     */
    public boolean isAutoInserted(String parent) {
      boolean result = false;
      Object obj = autoInsertPositionMap.get(parent);
      if (obj != null) {
        result = true;
      }
      return result;
    }
	
	public boolean isRoot() {
		return isRoot;
	}

    /**
     * Setting a parent again overwrites its earlier position.
     */
    public void setAutoInserted(String parent, int position) {
        autoInsertPositionMap.put(parent, new Integer(position));
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
	public void setTagDescription(int tagType, int viewType, String style) {
	    this.tagType = tagType;
	    this.viewType = viewType;
	    this.style = style;
	}
	
	public String toString() {
		return getTranslatedName();
	}
  
  private class AttributeSchemaComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      AttributeSchema firstAttr = getAttribute((String)o1);
      AttributeSchema secondAttr = getAttribute((String)o2);

      int result = 0;
      
      if (firstAttr.isRequired() != secondAttr.isRequired()) {
        result = firstAttr.isRequired() ? 1 :  -1; 
      } else if (firstAttr.hasValuesList() != secondAttr.hasValuesList()) {
        result = firstAttr.hasValuesList() ? 1 :  -1;
      }
      return result;
    }
  }
}
