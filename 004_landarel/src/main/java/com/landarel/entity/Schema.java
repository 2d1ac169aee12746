package com.landarel.entity;

import com.landarel.exception.EntityNotFoundException;
import com.landarel.util.CommonUtilities;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Схема -- описатель структуры документов.
 */
public class  Schema extends AbstractPersistentEntity {

    public static final int MAX_SIZE_DESCRIPTION = 255;
    public static final int MAX_SIZE_NAME = 200;
    public static final int MAX_SIZE_PREFIX = 50;
    public static final int MAX_SIZE_URI = 255;

    private static final long serialVersionUID = 7086053664494600110L;

    private String description;
    protected transient Set elements;
    private String name;
    private String prefix;
    private String uri;

    /**
     * Конструктор по умолчанию
     */
    public Schema() {
        super();
    }

    /**
     * Создает схему с указанными параметрами
     * @param uri URI
     * @param prefix префикс
     * @param name название
     * @param description описание
     */
    public Schema(String uri, String prefix, String name, String description) {
        super();
        setUri(uri);
        setPrefix(prefix);
        setName(name);
        setDescription(description);
    }

    /**
     * Возвращает описание
     * @return описание
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Находит в схеме элемент по его символьному коду
     * @param codeName символьный код
     * @return найден
     * @throws EntityNotFoundException не найден
     */
    public SchemaElement getElementByCodeName(String codeName) throws EntityNotFoundException {
        Iterator iter = getElements().iterator();
        while(iter.hasNext()){
            SchemaElement element = (SchemaElement)iter.next();
            if(element.getCodeName().equals(codeName)){
                return element;
            }
        }
        throw EntityNotFoundException.createSchemaElementNotFound(codeName);
    }

    /**
     * Находит в схеме элемент по его идентификатору
     * @param childId идентификатор
     * @return найден
     * @throws EntityNotFoundException не найден
     */
    public SchemaElement getElementById(Long childId) throws EntityNotFoundException{
        Iterator iter = getElements().iterator();
        while(iter.hasNext()){
            SchemaElement element = (SchemaElement)iter.next();
            if(element.getId().equals(childId)){
                return element;
            }
        }
        throw EntityNotFoundException.createSchemaElementNotFound(childId);
    }

    /**
     * Возвращает множество элементов {@link SchemaElement}
     * @return множество элементов
     */
    public Set getElements() {
        return this.elements;
    }

    /**
     * Возвращает название
     * @return название
     */
    public String getName() {
        return this.name;
    }

    /**
     * Возвращает префикс
     * @return префикс
     */
    public String getPrefix() {
        return this.prefix;
    }

    /**
     * Возвращает первый найденный элемент схемы, который может быть корнем.
     * @return корневой элемент
     */
    public SchemaElement getRoot() {
        Iterator iter = getElements().iterator();
        SchemaElement element;
        while (iter.hasNext()) {
            element = (SchemaElement) iter.next();
            if (element.getCanBeRoot()) {
                return element;
            }
        }
        throw new RuntimeException("Schema does not contain root element");
    }

    /**
     * Возвращает URI
     * @return URI
     */
    public String getUri() {
        return this.uri;
    }

    /**
     * Устанавливает значение описания
     * @param description описание
     * @throws TooLongStringException описание более 255 символов в длину
     */
    public void setDescription(String description) {
        CommonUtilities.checkMaxSize(description, MAX_SIZE_DESCRIPTION, getClass().getName() + ".description");
        if (description != null){
            description = description.trim();
        }
        this.description = description;
    }

    /**
     * Устанавливает {@link SchemaElement} элементы
     * @param elements {@link SchemaElement} элементы
     */
    public void setElements(Set elements) {
        this.elements = elements;
    }


    /**
     * Устанавливает значение имени
     * @param name имя
     * @throws TooLongStringException название более 200 символов в длину
     */
    public void setName(String name) {
        CommonUtilities.checkMaxSize(name, MAX_SIZE_NAME, getClass().getName() + ".name");
        if (name != null){
            name = name.trim();
        }
        this.name = name;
    }


    /**
     * Устанавливает префикс
     * @param prefix префикс
     * @throws TooLongStringException префикс более 50 символов в длину
     */
    public void setPrefix(String prefix) {
        CommonUtilities.checkMaxSize(prefix, MAX_SIZE_PREFIX, getClass().getName() + ".prefix");
        if (prefix != null){
            prefix = prefix.trim();
        }
        this.prefix = prefix;
    }

    /**
     * Устанавливает значение URI
     * @param uri URI
     * @throws TooLongStringException URI более 255 символов в длину
     */
    public void setUri(String uri) {
        CommonUtilities.checkMaxSize(uri, MAX_SIZE_URI, getClass().getName() + ".uri");
        if (uri != null){
            uri = uri.trim();
        }
        this.uri = uri;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                .append("uri", getUri())
                .append("name", getName())
                .toString();
    }
}
