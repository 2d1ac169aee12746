package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Атрибут элемента схемы. Тип значения атрибута хранится в переменной type, кроме того для атрибута может быть
 * задано множество возможных значений.
 */
public class SchemaAttribute extends AbstractPersistentEntity {

    public static final int MAX_SIZE_CODE_NAME = 100;
    public static final int MAX_SIZE_DESCRIPTION = 255;
    public static final int MAX_SIZE_DISPLAY_NAME = 255;
    public static final int MAX_SIZE_TYPE = 50;

    private static final long serialVersionUID = 7086053664494600102L;

    private transient Set attributeValues;
    private String codeName;
    private String description;
    private String displayName;
    private Boolean isMandatory;
    private Integer order;
    protected transient Set possibleAttributeValues;
    private transient SchemaElement schemaElement;
    private Long schemaElementId;
    private String type;

    /**
     * Пустой конструктор по умолчанию
     */
    public SchemaAttribute() {
        super();
    }

    /**
     * Конструктор, создающий новый SchemaAttribute с указанными параметрами
     * @param schemaElementId ид элемента схемы
     * @param codeName код
     * @param displayName имя
     * @param description описание
     * @param isMandatory обязательность
     * @param type тип
     * @param order порядок
     */
    public SchemaAttribute(Long schemaElementId, String codeName, String displayName, String description,
                           Boolean isMandatory, String type, Integer order) {
        super();
        setCodeName(codeName);
        setDisplayName(displayName);
        setDescription(description);
        setType(type);
        this.schemaElementId = schemaElementId;
        this.isMandatory = isMandatory;
        this.order = order;
    }

    /**
     * Возвращает множество текущих значений атрибута документа
     * @return множество значений
     */
    public Set getAttributeValues() {
        return this.attributeValues;
    }

    /**
     * Возвращает символьный код атрибута
     * @return код
     */
    public String getCodeName() {
        return this.codeName;
    }

    /**
     * Возвращает описание
     * @return описание
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Возвращает отображаемое для пользователя имя
     * @return отображаемое имя
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Возвращает признак обязательности атрибута
     * @return признак обязательности
     */
    public Boolean getIsMandatory() {
        return this.isMandatory;
    }

    /**
     * Возвращает порядок
     * @return порядок
     */
    public Integer getOrder() {
        return this.order;
    }

    /**
     * Получает из схемы атрибута возможное значение атрибута по значению (или null).
     * @param text значение
     * @return возможное значение
     */
    public PossibleAttributeValue getPossibleAttributeValueByText(String text) {
        PossibleAttributeValue poss = null;
        Iterator iter = getPossibleAttributeValues().iterator();

        int hashCode = text.hashCode();

        while (iter.hasNext()) {
            PossibleAttributeValue temp = (PossibleAttributeValue) iter.next();
            if ((hashCode == temp.getText().hashCode()) && (temp.getText().equals(text))) {
                return temp;
            }
        }
        return poss;
    }

    /**
     * Возвращает множество возможных значений атрибута
     * @return возможные значения
     */
    public Set getPossibleAttributeValues() {
        return this.possibleAttributeValues;
    }

    /**
     * Возвращает элемент схемы, к которому относится атрибут
     * @return элемент схемы
     */
    public SchemaElement getSchemaElement() {
        return this.schemaElement;
    }

    /**
     * Возвращает идентификатор элемента схемы, к которому относится атрибут
     * @return ид элемента схемы
     */
    public Long getSchemaElementId() {
        return this.schemaElementId;
    }

    /**
     * Возвращает тип
     * @return тип
     */
    public String getType() {
        return this.type;
    }

    /**
     * Устанавливает множество текущих значений аттрибута
     * @param value множество значений
     */
    public void setAttributeValues(Set value) {
        this.attributeValues = value;
    }

    /**
     * Устанавливает символьный код атрибута
     * @param codeName код
     * @throws TooLongStringException код более 100 символов в длину
     */
    public void setCodeName(String codeName) {
        CommonUtilities.checkMaxSize(codeName, MAX_SIZE_CODE_NAME, "Attribute.codeName");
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
        CommonUtilities.checkMaxSize(description, MAX_SIZE_DESCRIPTION, "Attribute.description");
        if (description != null) {
            description = description.trim();
        }
        this.description = description;
    }

    /**
     * Устанавливает отображаемое для пользователя имя
     * @param displayName имя
     * @throws TooLongStringException имя более 255 символов в длину
     */
    public void setDisplayName(String displayName) {
        CommonUtilities.checkMaxSize(displayName, MAX_SIZE_DISPLAY_NAME, "Attribute.displayName");
        if (displayName != null) {
            displayName = displayName.trim();
        }
        this.displayName = displayName;
    }

    /**
     * Устанавливает признак обязательности
     * @param isMandatory обязательность
     */
    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    /**
     * Устанавливает порядок
     * @param order порядок
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Устанавливает множество возможных значений атрибута
     * @param value значения
     */
    public void setPossibleAttributeValues(Set value) {
        this.possibleAttributeValues = value;
    }

    /**
     * Устанавливает элемент схемы, к которому относится атрибут
     * @param schemaElement элемент схемы
     */
    public void setSchemaElement(SchemaElement schemaElement) {
        if(schemaElement != null){
            setSchemaElementId(schemaElement.getId());
        }
        this.schemaElement = schemaElement;
    }

    /**
     * Устанавливает идентификатор элемента схемы, к которому относится атрибут
     * @param schemaElementId ид элемента схемы
     */
    public void setSchemaElementId(Long schemaElementId) {
        this.schemaElementId = schemaElementId;
    }

    /**
     * Устанавливает тип
     * @param type тип
     * @throws TooLongStringException тип более 50 символов в длину
     */
    public void setType(String type) {
        CommonUtilities.checkMaxSize(type, MAX_SIZE_TYPE, "Attribute.type");
        if (type != null) {
            type = type.trim();
        }
        this.type = type;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                .append("schemaElementId", getSchemaElementId())
                .append("codeName", getCodeName())
                .append("displayName", getDisplayName())
                .append("isMandatory", getIsMandatory())
                .append("type", getType())
                .toString();
    }

}
