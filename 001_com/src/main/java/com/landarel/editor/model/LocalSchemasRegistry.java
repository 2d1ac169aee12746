/*
 * Single shared store of SchemaInfo objects keyed by URI. uriList records each URI once, in order
 * of first addition, so entries can be read by index; adding an existing URI replaces the info but
 * keeps its position.
 */
package com.landarel.editor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalSchemasRegistry {
	private static LocalSchemasRegistry Instance;

	public static LocalSchemasRegistry getInstance() {
		if (Instance == null)
			Instance = new LocalSchemasRegistry();
		return Instance;
	}

	private HashMap schemasMap = new HashMap();
	private ArrayList uriList = new ArrayList();

	private LocalSchemasRegistry() {
	}

	public void add(SchemaInfo info) {
		if (!uriList.contains(info.getUri()))
			uriList.add(info.getUri());
		schemasMap.put(info.getUri(), info);
	}

	public SchemaInfo getSchemaInfo(String uri) {
		return (SchemaInfo)schemasMap.get(uri);
	}

	public SchemaInfo getSchemaInfoAt(int index) {
		return (SchemaInfo)schemasMap.get(uriList.get(index));
	}

	public int getSchemaInfoCount() {
		return uriList.size();
	}

	/**
	 * Returns the registry's own list, so a caller that changes it alters the index order.
	 */
	public List getSchemaUriList() {
		return uriList;
	}

	public void remove(String uri) {
		schemasMap.remove(uri);
		uriList.remove(uri);
	}

}
