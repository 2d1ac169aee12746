/*
 * Builds not-found exceptions through static factories that pair an error code with either a
 * numeric id or a name. Factories taking an id set only entityId, while factories taking a name
 * store it and also fill the inherited parameters array that goes with the error code.
 * createFileEntityNotFound picks the code from the entity class.
 */
package com.landarel.exception;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.Query;

public class EntityNotFoundException extends ServerException
{
    /**
     * Each constant holds the error code its factory uses, but the factories pass string literals,
     * so changing a value here does not change what they produce.
     */
    public static final String DIRECTORY_DOES_NOT_EXIST = "directoryDoesNotExist";
    public static final String DOCUMENT_NOT_FOUND = "documentDoesNotExist";
    public static final String ELEMENT_DOES_NOT_EXIST = "elementDoesNotExist";
    public static final String POSSIBLE_VALUE_DOES_NOT_EXIST = "possibleValueDoesNotExist";
    public static final String QUERY_DOES_NOT_EXIST = "queryDoesNotExist";
    public static final String SCHEMA_ATTRIBUTE_DOES_NOT_EXIST = "schemaAttributeDoesNotExist";
    public static final String SCHEMA_DOES_NOT_EXIST = "schemaDoesNotExist";
    public static final String SCHEMA_ELEMENT_DOES_NOT_EXIST = "schemaElementDoesNotExist";
    static final long serialVersionUID = -2784569358207887268L;
    public static final String SHORTCUT_DOES_NOT_EXIST = "shortcutDoesNotExist";
    public static final String TRANSFORMATION_DOES_NOT_EXIST = "transformationDoesNotExist";
    public static final String USER_DOES_NOT_EXIST = "userDoesNotExist";
    public static final String USER_HOME_DOES_NOT_EXIST = "userHomeDoesNotExist";
    private Long entityId;
    private String entityName;

    /**
     * Leaves entityName and parameters unset; only entityId can be read back through a getter.
     */
    public static EntityNotFoundException create(String errorCode, Long entityId)
    {
        EntityNotFoundException ex = new EntityNotFoundException();
        ex.errorCode = errorCode;
        ex.entityId = entityId;
        return ex;
    }

    /**
     * The name is also the single parameter, e.g. createUserNotFound("bob") gives parameters
     * {"bob"}.
     */
    public static EntityNotFoundException create(String errorCode, String entityName)
    {
        EntityNotFoundException ex = new EntityNotFoundException();
        ex.errorCode = errorCode;
        ex.entityName = entityName;
        ex.parameters = new String[] { entityName };
        return ex;
    }

    /**
     * The caller's parameters replace the name as parameters; the name is stored but not added to
     * them.
     */
    public static EntityNotFoundException create(String errorCode, String entityName, Object[] parameters) {
        EntityNotFoundException ex = new EntityNotFoundException();
        ex.errorCode = errorCode;
        ex.entityName = entityName;
        ex.parameters = parameters;
        return ex;
    }

    public static EntityNotFoundException createDirectoryNotFound(Long entityId) {
        return create("directoryDoesNotExist", entityId);
    }

    public static EntityNotFoundException createDocumentNotFound(Long entityId) {
        return create("documentDoesNotExist", entityId);
    }

    public static EntityNotFoundException createElementNotFound(Long entityId) {
        return create("elementDoesNotExist", entityId);
    }

    /**
     * The code is chosen by exact class identity, so a subclass of these entity types falls
     * through to the IllegalArgumentException, which is thrown rather than returned.
     */
    public static EntityNotFoundException createFileEntityNotFound(Class entityClass, Long entityId) {
        if (entityClass == Dir.class)
            return createDirectoryNotFound(entityId);
        if (entityClass == Document.class)
            return createDocumentNotFound(entityId);
        if (entityClass == Query.class)
            return createQueryNotFound(entityId);
        if (entityClass == Element.class) {
            return createElementNotFound(entityId);
        }
        throw new IllegalArgumentException("Unknown file class: " + entityClass);
    }

    /**
     * The value becomes entityName while only the attribute name is a parameter, e.g. ("red",
     * "color") gives parameters {"color"}.
     */
    public static EntityNotFoundException createPossibleValueNotFound(String value, String attributeName) {
        return create("possibleValueDoesNotExist", value, new String[] { attributeName });
    }

    public static EntityNotFoundException createQueryNotFound(Long entityId) {
        return create("queryDoesNotExist", entityId);
    }

    /**
     * Both names become parameters, the attribute first and then the element.
     */
    public static EntityNotFoundException createSchemaAttributeNotFound(String attributeName, String elementName) {
        return create("schemaAttributeDoesNotExist", attributeName, new String[] { attributeName, elementName });
    }

    public static EntityNotFoundException createSchemaElementNotFound(Long schemaElementId) {
        return create("schemaElementDoesNotExist", schemaElementId);
    }

    /**
     * Uses the same error code as the id-based overload; the two differ only in whether entityId
     * or entityName is set.
     */
    public static EntityNotFoundException createSchemaElementNotFound(String codeName) {
        return create("schemaElementDoesNotExist", codeName);
    }

    public static EntityNotFoundException createSchemaNotFound(String uri) {
        return create("schemaDoesNotExist", uri);
    }

    public static EntityNotFoundException createShortcutNotFound(Long entityId) {
        return create("shortcutDoesNotExist", entityId);
    }

    public static EntityNotFoundException createTransformationNotFound(Long entityId) {
        return create("transformationDoesNotExist", entityId);
    }

    public static EntityNotFoundException createUserHomeNotFound(String name) {
        return create("userHomeDoesNotExist", name);
    }

    public static EntityNotFoundException createUserNotFound(String name) {
        return create("userDoesNotExist", name);
    }

    /**
     * Null when the exception came from a name-based factory.
     */
    public Long getEntityId() {
        return this.entityId;
    }
}
