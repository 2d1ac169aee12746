package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Отношение между двумя элементами схемы. Элементы, участвующие в отношении -- parent и child.
 */
public class SchemaElementRelation implements Serializable {

    private static final long serialVersionUID = 7086053664494600112L;

    /** Константа, указывающая, что максимальное число повторений вложенного элемента не ограничено */
    public static final int UNBOUNDED_OCCURENCE = -1;

    private transient SchemaElement child;
    private Long childId;
    private Integer occurMax;
    private Integer occurMin;
    private transient SchemaElement parent;
    private Long parentId;

    /**
     * Конструктор по умолчанию
     */
    public SchemaElementRelation() {
        super();
    }

    /**
     * Создает отношение между двумя элементами схемы с заданными минимальным (occurMin)
     * и максимальным (occurMax) количеством повторений
     * @param parentId идентификатор родительского
     * @param childId идентификатор дочернего
     * @param occurMin минимальное количество повторений
     * @param occurMax максимальное количество повторений
     */
    public SchemaElementRelation(Long parentId, Long childId, Integer occurMin, Integer occurMax) {
        super();
        this.parentId = parentId;
        this.childId = childId;
        this.occurMin = occurMin;
        this.occurMax = occurMax;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SchemaElementRelation)) {
            return false;
        }
        SchemaElementRelation other = (SchemaElementRelation) obj;
        if (CommonUtilities.equalIds(this.parentId, other.parentId)
                && CommonUtilities.equalIds(this.childId, other.childId)) {
            return true;
        }
        return false;
    }

    /**
     * Возвращает дочерний элемент (в отношении)
     * @return дочерний элемент
     */
    public SchemaElement getChild() {
        return this.child;
    }

    /**
     * Возвращает идентификатор дочернего элемента (в отношении)
     * @return идентификатор дочернего элемента
     */
    public Long getChildId() {
        return this.childId;
    }

    /**
     * Возвращает максимальное количество повторений.
     * @return максимальное количество повторений
     */
    public Integer getOccurMax() {
        return this.occurMax;
    }

    /**
     * Возвращает минимальное количество повторений.
     * @return минимальное количество повторений
     */
    public Integer getOccurMin() {
        return this.occurMin;
    }

    /**
     * Возвращает родительский элемент  (в отношении)
     * @return родительский элемент
     */
    public SchemaElement getParent() {
        return this.parent;
    }

    /**
     * Возвращает идентификатор родительского элемента (в отношении)
     * @return идентификатор родительского
     */
    public Long getParentId() {
        return this.parentId;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.getChildId())
                .append(this.getParentId())
                .toHashCode();
    }

    /**
     * Устанавливает дочерний элемент (в отношении)
     * @param child дочерний элемент
     */
    public void setChild(SchemaElement child) {
        if (child != null) {
            this.setChildId(child.getId());
        }
        this.child = child;
    }

    /**
     * Устанавливает идентификатор дочернего элемента (в отношении)
     * @param childId идентификатор дочернего
     */
    public void setChildId(Long childId) {
        this.childId = childId;
    }

    /**
     * Устанавливает максимальное количество повторений. Для задания неограниченно большого допустимого количества,
     * следует использовать константу {@link #UNBOUNDED_OCCURENCE}.
     * @param occurMax максимальное количество повторений
     */
    public void setOccurMax(Integer occurMax) {
        this.occurMax = occurMax;
    }

    /**
     * Устанавливает минимальное количество повторений.
     * @param occurMin минимальное количество повторений
     */
    public void setOccurMin(Integer occurMin) {
        this.occurMin = occurMin;
    }

    /**
     * Устанавливает родительский элемент (в отношении)
     * @param parent родительский элемент
     */
    public void setParent(SchemaElement parent) {
        if (parent != null) {
            this.setParentId(parent.getId());
        }
        this.parent = parent;
    }

    /**
     * Устанавливает идентификатор родительского элемента (в отношении)
     * @param parentId идентификатор родительского
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("childId", getChildId())
            .append("parentId", getParentId())
            .append("occurMin", getOccurMin())
            .append("occurMax", getOccurMax())
            .toString();
    }

}
