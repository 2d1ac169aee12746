package com.landarel.entity;

import com.landarel.exception.TooLongStringException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Элемент схемы. Элементы могут быть вложены друг в друга через отношения {@link SchemaElementRelation}.
 */
public class SchemaElement implements Serializable {

    public static final int MAX_SIZE_CODE_NAME = 100;
    public static final int MAX_SIZE_DESCRIPTION = 255;
    public static final int MAX_SIZE_DISPLAY_NAME = 255;
    public static final int MAX_SIZE_STYLE = 255;

    private static final long serialVersionUID = 7086053664494600111L;

    protected transient Set attributes;
    private Boolean canBeRoot;
    protected transient Set children;

    private String codeName;
    private String description;
    private String displayName;
    private Long id;
    private transient Schema schema;
    private Long schemaId;
    private String style;
    private Integer type;
    private Integer viewType;

    /**
     * Конструктор по умолчанию
     */
    public SchemaElement() {
        super();
    }

    /**
     * Создает элемент схемы
     * @param schemaId ид схемы, в которой находится элемент
     * @param codeName код элемента
     * @param displayName название элемента
     * @param canBeRoot признак возможности быть корнем
     * @param description описание
     * @param type тип элемента
     * @param viewType тип вида документа
     * @param style стиль
     */
    public SchemaElement(Long schemaId, String codeName, String displayName, Boolean canBeRoot, String description,
                         Integer type, Integer viewType, String style) {

        super();

        checkMaxSizeCodeName(codeName);
        checkMaxSizeDisplayName(displayName);
        checkMaxSizeDescription(description);
        checkMaxSizeStyle(style);

        this.schemaId = schemaId;
        this.codeName = codeName.trim();
        this.displayName = displayName.trim();
        this.canBeRoot = canBeRoot;
        this.description = description.trim();
        this.type = type;
        this.viewType = viewType;
        this.style = style.trim();
    }

    private void checkMaxSizeCodeName(final String codeName){
        if (codeName != null && codeName.length() > MAX_SIZE_CODE_NAME) {
            throw new TooLongStringException("SchemaElement.codeName", codeName.length(), MAX_SIZE_CODE_NAME);
        }
    }

    private void checkMaxSizeDescription(final String description){
        if (description != null && description.length() > MAX_SIZE_DESCRIPTION) {
            throw new TooLongStringException("SchemaElement.description", description.length(), MAX_SIZE_DESCRIPTION);
        }
    }

    private void checkMaxSizeDisplayName(final String displayName){
        if (displayName != null && displayName.length() > MAX_SIZE_DISPLAY_NAME) {
            throw new TooLongStringException("SchemaElement.displayName", displayName.length(), MAX_SIZE_DISPLAY_NAME);
        }
    }

    private void checkMaxSizeStyle(final String style){
        if (style != null && style.length() > MAX_SIZE_STYLE) {
            throw new TooLongStringException("SchemaElement.style", style.length(), MAX_SIZE_STYLE);
        }
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other) {
        if (!(other instanceof SchemaElement)) {
            return false;
        }
        SchemaElement castOther = (SchemaElement)other;
        return new EqualsBuilder()
                .append(this.getId(), castOther.getId())
                .isEquals();
    }

    /**
     * Возвращает из множества атрибутов атрибут с заданным символьным кодом.
     * Поиск сделан без вложений.
     * @param codeName символьный код
     * @return найден
     */
    public SchemaAttribute getAttributeByCodeName(String codeName) {
        SchemaAttribute attr = null;
        Iterator iter = getAttributes().iterator();

        final int hashCode = codeName.hashCode();

        while (iter.hasNext()) {
            SchemaAttribute temp = (SchemaAttribute) iter.next();
            if ((hashCode == temp.getCodeName().hashCode()) && (temp.getCodeName().equals(codeName))) {
                attr = temp;
                break;
            }
        }

        if(attr == null){
            throw new RuntimeException("attribute: \"" + codeName + "\" is not found");
        }
        return attr;
    }

    /**
     * Возвращает множество атрибутов {@link SchemaAttribute}
     * @return множество атрибутов
     */
    public Set getAttributes() {
        return this.attributes;
    }

    /**
     * Возвращает признак возможности быть корнем
     * @return признак возможности быть корнем
     */
    public Boolean getCanBeRoot() {
        return this.canBeRoot;
    }

    /**
     * Возвращает из множества дочерних отношений SchemaElementRelation отношение с дочерним элементом,
     * имеющим заданный символьный код.
     * @param codeName символьный код
     * @return найден
     */
    public SchemaElementRelation getChildByCodeName(String codeName) {
        SchemaElementRelation viewXRef = null;
        Iterator iter = getChildren().iterator();

        final int hashCode = codeName.hashCode();

        while (iter.hasNext()) {
            SchemaElementRelation temp = (SchemaElementRelation) iter.next();
            String cdnm = temp.getChild().getCodeName();

            if ((hashCode == cdnm.hashCode()) && (cdnm.equals(codeName))) {
                viewXRef = temp;
                break;
            }
        }

        if(viewXRef ==null){
            throw new RuntimeException("child: \"" + codeName + "\" is not found");
        }

        return viewXRef;
    }

    /**
     * Возвращает множество вложенных {@link SchemaElementRelation} отношений
     * @return отношения
     */
    public Set getChildren() {
        return this.children;
    }

    /**
     * Возвращает символьный код элемента схемы
     * @return символьный код
     */
    public String getCodeName() {
        return this.codeName;
    }

    /**
     * Возвращает описание элемента
     * @return описание
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Возвращает название элемента
     * @return название
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Возвращает идентификатор
     * @return идентификатор
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Возвращает схему или null, если не указана
     * @return схема
     */
    public Schema getSchema() {
        return this.schema;
    }

    /**
     * Возвращает идентификатор схемы, к которой принадлежит элемент
     * @return идентификатор схемы
     */
    public Long getSchemaId() {
        return this.schemaId;
    }

    /**
     * Возвращает стиль для отображения элемента в дереве
     * @return стиль
     */
    public String getStyle() {
        return this.style;
    }

    /**
     * Возвращает тип элемента
     * @return тип элемента
     */
    public Integer getType() {
        return this.type;
    }

    /**
     * Возвращает тип представления
     * @return тип представления
     */
    public Integer getViewType() {
        return this.viewType;
    }

    /**
     * Проверяет наличие атрибута с заданным символьным кодом.
     * Поиск сделан без вложений.
     * @param codeName символьный код
     * @return есть
     */
    public boolean hasAttributeWithCodeName(String codeName) {
        boolean has = false;
        Iterator iter = getAttributes().iterator();

        final int hashCode = codeName.hashCode();

        while (iter.hasNext()) {
            SchemaAttribute temp = (SchemaAttribute)iter.next();
            if ((hashCode == temp.getCodeName().hashCode()) && (temp.getCodeName().equals(codeName))) {
                has = true;
                break;
            }
        }
        return has;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.getId())
                .toHashCode();
    }

    /**
     * Устанавливает множество атрибутов элемента
     * @param value множество атрибутов
     */
    public void setAttributes(Set value) {
        this.attributes = value;
    }

    /**
     * Устанавливает признак возможности быть корнем
     * @param canBeRoot признак возможности быть корнем
     */
    public void setCanBeRoot(Boolean canBeRoot) {
        this.canBeRoot = canBeRoot;
    }

    /**
     * Устанавливает множество дочерних отношений {@link SchemaElementRelation}
     * @param value множество отношений
     */
    public void setChildren(Set value) {
        this.children = value;
    }

    /**
     * Устанавливает символьный код
     * @param codeName код
     * @throws TooLongStringException код более 100 символов в длину
     */
    public void setCodeName(String codeName) {
        checkMaxSizeCodeName(codeName);
        if (codeName != null) {
            codeName = codeName.trim();
        }
        this.codeName = codeName;
    }

    /**
     * Устанавливает описание
     * @param description описание
     * @throws TooLongStringException описание более 255 символов в длину
     */
    public void setDescription(String description) {
        checkMaxSizeDescription(description);
        if (description != null) {
            description = description.trim();
        }
        this.description = description;
    }

    /**
     * Устанавливает название
     * @param displayName название
     * @throws TooLongStringException название более 255 символов в длину
     */
    public void setDisplayName(String displayName) {
        checkMaxSizeDisplayName(displayName);
        if (displayName != null) {
            displayName = displayName.trim();
        }
        this.displayName = displayName;
    }

    /**
     * Устанавливает идентификатор
     * @param id идентификатор
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Устанавливает схему
     * @param schema схема
     */
    public void setSchema(Schema schema) {
        if(schema != null) {
            setSchemaId(schema.getId());
        }
        this.schema = schema;
    }

    /**
     * Устанавливает идентификатор схемы
     * @param schemaId идентификатор схемы
     */
    public void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    /**
     * Устанавливает стиль для отображения элемента в дереве
     * @param style стиль
     * @throws TooLongStringException стиль более 255 символов в длину
     */
    public void setStyle(String style) {
        checkMaxSizeStyle(style);
        if (style != null) {
            style = style.trim();
        }
        this.style = style;
    }

    /**
     * Устанавливает тип
     * @param type тип
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Устанавливает тип представления документа
     * @param viewType тип представления
     */
    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
        .append("id", getId())
        .append("schemaId", getSchemaId())
        .append("codeName", getCodeName())
        .append("displayName", getDisplayName())
        .append("canBeRoot", getCanBeRoot())
        .append("description", getDescription())
        .toString();
    }

}
