package com.landarel.entity;

/**
 * Ярлык. Относится к объекту
 */
public class Shortcut extends AbstractFileEntity {

    public static final int MAX_SIZE_NAME = 255;

    static final long serialVersionUID = -8396281398119384512L;

    private String entityClassName;
    private Long entityId;

    /** Конструктор по умолчанию */
    public Shortcut(){
        super();
    }

    /**
     * Конструктор, создающий новый ярлык.
     * @param id идентификатор
     * @param userId идентификатор пользователя-владельца
     * @param dirId идентификатор родительской директории
     * @param name имя
     */
    public Shortcut(Long id, Long userId, Long dirId, String name) {
        super(id, userId, dirId, name);
    }

    /**
     * Возвращает класс сущности, на которую указывает ярлык
     * @return класс
     */
    public Class getEntityClass(){
        try {
            return Class.forName(entityClassName);
        } catch(ClassNotFoundException ex){
            throw new IllegalStateException(ex.getMessage());
        }
    }

    /**
     * Возвращает имя класса сущности, на которую указывает ярлык
     * @return имя класса
     */
    public String getEntityClassName() {
        return entityClassName;
    }

    /**
     * Возвращает идентификатор сущности, на которую указывает ярлык
     * @return идентификатор
     */
    public Long getEntityId() {
        return entityId;
    }

    protected int getMaxNameLen(){
        return MAX_SIZE_NAME;
    }

    /**
     * Устанавливает имя класса сущности, на которую указывает ярлык
     * @param entityClassName имя класса
     */
    public void setEntityClassName(String entityClassName) {
        this.entityClassName = entityClassName;
    }

    /**
     * Устанавливает идентификатор сущности, на которую указывает ярлык
     * @param entityId идентификатор
     */
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

}
