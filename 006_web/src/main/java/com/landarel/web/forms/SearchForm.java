/*
 * Struts form bean for the search page. It holds the search text, the chosen schema and tag, and
 * the id and mode values. The constructor reads every schema from SchemaCache, drops those whose
 * prefix starts with "format", puts a placeholder "any schema" entry first and indexes the rest by
 * URI; before the first login SchemaCache is not filled yet and only the placeholder is listed.
 * setSchema then uses that index to rebuild the tag list for the chosen schema. Until setSchema
 * runs, the tag list holds only the "any tag" entry. getSearchText returns the text as the
 * container decoded it, isCompleted decides whether enough is filled in, and shouldSearch checks
 * the mode.
 */
package com.landarel.web.forms;

import com.landarel.entity.Schema;
import com.landarel.entity.SchemaElement;
import com.landarel.web.SchemaCache;
import com.landarel.web.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.struts.action.ActionForm;

/**
 * Contains data to perform user search<br>
 *
 */
public class SearchForm extends ActionForm {
  /**
   * The mode value that makes shouldSearch return true.
   */
  private static final String SEARCH_MODE = "2";
  /**
   * Builds the placeholder schema with id 0 and the localized "any schema" name. No URI is set on
   * it.
   */
  private static Schema createEmptySchema() {
    Schema schema = new Schema();
    schema.setId(new Long(0L));
    schema.setName(Utilities.getMessage("value.anySchema"));
    return schema;
  }
  /**
   * Each form has its own placeholder. SchemasComparator finds it by identity (==), so this exact
   * object must be the one stored in schemasList.
   */
  private Schema emptySchema = createEmptySchema();

  /**
   * We need this class to put to the <code>tagsList</code> HTML object
   * representations, but not <code>SchemaElement</code> objects.
   * This is a wrapper for SchemaElement.
   */
  public static class ElementWrapper {
    private String code;
    private String name;

    /**
     * Empty element constructor to create &quot;anyTag&quot; item.
     * Code will be an empty string, name the localized &quot;anyTag&quot; message.
     * @see SearchForm#SearchForm()
     */
    public ElementWrapper() {
      // An empty code means that choosing this entry leaves the selected tag code empty, which
      // isCompleted treats as no tag chosen.
      code = "";
      name = Utilities.getMessage("value.anyTag");
    }

    /**
     * Constructor of normal element
     * @param newCode; must be the same as the value of option HTML tag
     * @param newName; must be the same as the text of option HTML tag
     */
    public ElementWrapper(String newCode, String newName) {
      code = newCode;
      name = newName;
    }

    public String getCode() { return code; }
    public String getName() { return name; }
  }

  private class SchemasComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Schema s1 = (Schema) o1;
      Schema s2 = (Schema) o2;
      // The placeholder always compares as smaller, so sorting keeps it at index 0. Other schemas
      // order by name ignoring case, so "beta" sorts after "Alpha".
      if (s1 == emptySchema) {
        return -1;
      } else if (s2 == emptySchema) {
        return 1;
      } else {
        return s1.getName().compareToIgnoreCase(s2.getName());
      }
    }

    public boolean equals(Object obj) {
      return (obj instanceof SchemasComparator);
    }
  }

  private static class TagsComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      ElementWrapper w1 = (ElementWrapper) o1;
      ElementWrapper w2 = (ElementWrapper) o2;
      // Orders by display name ignoring case. The "any tag" entry is left out of the sort and
      // stays first.
      return w1.getName().compareToIgnoreCase(w2.getName());
    }

    public boolean equals(Object obj) {
      return (obj instanceof TagsComparator);
    }
  }

  private String id;
  private String id2;
  private String mode;
  private String name;
  private List schemasList;
  /**
   * Maps a schema URI to its Schema, including the placeholder under its own URI. setSchema relies
   * on it to find the schema whose tags to list.
   */
  private Map schemasMap = new HashMap();
  private String searchRequest;
  private String searchText;
  private String selectedSchemaUri;
  private String selectedTagCode;
  private Comparator tagsComparator = new TagsComparator();
  private List tagsList;

  /**
   * Constructs empty form with predefined <code>schemasList</code> and <code>tagsList</code>
   */
  public SearchForm() {
    super();
    // Struts creates the form before the action logs in, so the cache may not be filled yet.
    Collection schemas = SchemaCache.isInitialized() ? SchemaCache.getInstance().getSchemas() : Collections.EMPTY_LIST;
    // One extra slot for the placeholder.
    schemasList = new ArrayList(schemas.size() + 1);
    schemasList.add(emptySchema);
    schemasMap.put(emptySchema.getUri(), emptySchema);
    Iterator it = schemas.iterator();
    while (it.hasNext()) {
      Schema schema = (Schema) it.next();
      // Schemas whose prefix starts with "format" go into neither the list nor the map. Selecting
      // their URI therefore yields a tag list with only "any tag".
      if (!schema.getPrefix().startsWith("format")) {
        schemasList.add(schema);
        schemasMap.put(schema.getUri(), schema);
      }
    }

    Collections.sort(schemasList, new SchemasComparator());
    // No schema is chosen yet, so the list holds only the "any tag" entry.
    tagsList = createTagsList(null);
  }

  public String getName() {
    return name;
  }
  public void setName(String id) {
    this.name = id;
  }

  private List createTagsList(Schema schema) {
    // Assigns the field as well as returning the list, so the constructor and setSchema assign the
    // same object back to it.
    tagsList = new ArrayList();
    tagsList.add(new ElementWrapper());
    // A null schema (an unknown URI) or a schema without elements leaves only the "any tag" entry.
    if ((schema != null) && (schema.getElements() != null)) {
      Iterator it = schema.getElements().iterator();
      while (it.hasNext()) {
        SchemaElement el = (SchemaElement) it.next();
        tagsList.add(new ElementWrapper(el.getCodeName(), el.getDisplayName()));
      }
    }
    Collections.sort(tagsList.subList(1, tagsList.size()), tagsComparator);
    return tagsList;
  }

  /**
   * @return unique ID of the searched item or collection object. It can be used as a reference to the
   * search parameters
   */

  public String getId() {
    return id;
  }

  /**
   * @return id of the collection to search in
   */

  public String getId2() {
    return id2;
  }

  /**
   * @return search mode
   *
   */

  public String getMode() {
    return mode;
  }

  /**
   * Retrieves selected <code>item class</code> used with current search report
   *
   * @return <code>item class</code> code name
   */

  public String getSchema() {
    return selectedSchemaUri;
  }

  /**
   * @return list of schemas for rendering in &lt;html:select&gt; object
   * The <code>emptySchema</code> object must lie in the first position.
   */
  public List getSchemasList() {
    return schemasList;
  }

  /**
   * @return encoded search parameters
   */

  public String getSearchRequest() {
    return searchRequest;
  }

  /**
   * @return search request text as the container decoded it (UTF-8), or an empty string
   */
  public String getSearchText() {
		return (searchText == null) ? "" : searchText;
  }

  /**
   * @return <code>tag<code> code name used with search report
   */

  public String getTag() {
    return selectedTagCode;
  }

  /**
   * @return list of tag attributes names for rendering in &lt;html:select&gt; object
   * The empty string (item "anyTag") must lie in the first position.
   */
  public List getTagsList() {
    return tagsList;
  }

  /**
   * Tells if search text part and schema part of the form
   * are filled or not.
   * @return <code>true</code> if search text is set or
   * selected schema URI and selected tag code are not empty, otherwise <code>false</code>
   */

  public boolean isCompleted() {
    // A non-blank search text makes the form complete. Otherwise both the schema URI and the tag
    // code must be non-empty.
    if ((searchText != null) && (searchText.trim().length() > 0)) {
      return true;
    }

    return (selectedSchemaUri != null) && (selectedSchemaUri.length() > 0) &&
      (selectedTagCode != null) && (selectedTagCode.length() > 0);
  }

  /**
   * @param id unique ID of the searched item or collection object. It can be used as a reference to the
   * search parameters
   */

  public void setId(String id) {
    this.id = id;
  }

  /**
   * @param id2 id of the collection to search in
   */

  public void setId2(String id2) {
    this.id2 = id2;
  }

  /**
   * @param mode search mode
   */

  public void setMode(String mode) {
    this.mode = mode;
  }

  /**
   * @param schemaURI selected <code>item class</code> used with current search report
   */

  public void setSchema(String schemaURI) {
    this.selectedSchemaUri = schemaURI;
    // Every schema change rebuilds the tag list. An unknown URI finds no map entry and gives the
    // "any tag" list only. setTag does not check its code against this list.
    tagsList = createTagsList((Schema) schemasMap.get(schemaURI));
  }

  /**
   * @param searchRequest encoded search parameters
   */

  public void setSearchRequest(String searchRequest) {
    this.searchRequest = searchRequest;
  }

  /**
   * @param searchText search request text
   */

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  /**
   * @param code selected <code>tag<code> code name used with search report
   */

  public void setTag(String code) {
    this.selectedTagCode = code;
  }

  /**
   * Tells if request can occur
   * @return true if search mode = 2
   *
   */
  public boolean shouldSearch() {
    // The constant comes first, so a null mode gives false instead of throwing.
    return SEARCH_MODE.equals(mode);
  }

}
