/*
 * Builds an in-memory map from schema URI to Schema, which initialize fills once from the remote
 * server-side service. For each schema it fetches the schema's elements, and for each element that
 * element's attributes, attaching them as sets before the schema is stored. getInstance returns
 * null until initialize has run, so callers check isInitialized first.
 */
package com.landarel.web;

import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.util.MUID;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SchemaCache {
  private static volatile SchemaCache Instance;

  public static SchemaCache getInstance() {
    return Instance;
  }

  public static synchronized void initialize(MUID uid) throws Exception {
    // The instance is replaced only after loading completes, so a repeat call discards earlier contents.
    // If a remote call throws, the previous instance remains.
    SchemaCache cache = new SchemaCache();

    Schema[] schemas = ServerKeeper.getServerSide().getSchemas(uid);

    for (int i = 0; i < schemas.length; i++) {
      SchemaElement[] elements = ServerKeeper.getServerSide().getSchemaElements(schemas[i].getUri(), uid);
      for (int k = 0; k < elements.length; k++) {
        SchemaAttribute[] attrs = ServerKeeper.getServerSide().getAttributesForSchemaElement(elements[k].getId(), uid);
        elements[k].setAttributes(new HashSet(Arrays.asList(attrs)));
      }
      schemas[i].setElements(new HashSet(Arrays.asList(elements)));
      cache.schemasMap.put(schemas[i].getUri(), schemas[i]);
    }
    Instance = cache;
  }

  public static boolean isInitialized() {
    return Instance != null;
  }

  private Map schemasMap = new HashMap();

  private SchemaCache() {
  }

  public Schema getSchema(String uri) {
    return (Schema)schemasMap.get(uri);
  }

  public Collection getSchemas() {
    return schemasMap.values();
  }
}
