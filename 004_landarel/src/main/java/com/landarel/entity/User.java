package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Представляет пользователя системы (собственно человека или группу)
 */
public class User extends AbstractPersistentEntity implements IOwnedEntity, IUser, Cloneable {

    public static final int MAX_SIZE_DESCRIPTION = 100;
    public static final int MAX_SIZE_LOGIN = 50;
    public static final int MAX_SIZE_PASSWORD = 50;

    private static final long serialVersionUID = 7086053664494600108L;

    protected transient Set children;

    private String description;
    private Boolean enabled;
    private transient Dir homeDir;
    private Long homeDirId;
    private Boolean isGroup;
    private String login;
    protected transient Set parents;
    private String password;

    /** Конструктор по умолчанию */
    public User() {
        super();
    }

    /**
     * Создает пользователя или группу с указанным параметрами.
     * @param login login пользователя или группы
     * @param password password пользователя или группы или null
     * @param enabled определяет, активен ли пользователь или группа
     * @param description описание пользователя или группы
     * @param homeDirId идентификатор домашней директории пользователя или группы
     * @param isGroup true, если создается группа
     */
    public User(String login, String password, Boolean enabled, String description, Long homeDirId, Boolean isGroup) {
        super();
        this.setLogin(login);
        this.setPassword(password);
        this.setEnabled(enabled);
        this.setDescription(description);
        this.setHomeDirId(homeDirId);
        this.setIsGroup(isGroup);
    }

    public User(final User original){
        this(original.login, original.password, original.enabled, original.description, original.homeDirId, original.isGroup);
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#clone()
     */
    public Object clone(){
        return new User(this);
    }

    /**
     * Возвращает множество отношений этой группы с входящими в нее пользователями
     * @return множество отношений
     */
    public Set getChildren() {
        return this.children;
    }

    /**
     * Возвращает описание пользователя или группы
     * @return описание
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Возвращает признак активности пользователя или группы
     * @return true, если активен
     */
    public Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Возвращает домашнюю папку, принадлежащую пользователю или группе
     * @return домашняя папка
     */
    public Dir getHomeDir() {
        return this.homeDir;
    }

    /**
     * Возвращает идентификатор домашней папки, принадлежащей пользователю или группе
     * @return идентификатор
     */
    public Long getHomeDirId() {
        return this.homeDirId;
    }

    /**
     * Возвращает признак, является ли учетная запись пользователя группой
     * @return true, если учетная запись является группой
     */
    public Boolean getIsGroup() {
        return this.isGroup;
    }

    /**
     * Возвращает имя логина пользователя
     * @return имя логина
     */
    public String getLogin() {
        return this.login;
    }

    /**
     * Возвращает множество отношений с родительскими группами
     * @return множество отношений
     */
    public Set getParents() {
        return this.parents;
    }

    /**
     * Возвращает пароль, под которым логинится пользователь.
     * @return пароль
     */
    public String getPassword() {
        return this.password;
    }

    public Long getUserId() {
        return this.id;
    }

    /**
     * Возвращает true, если пользователь может войти в систему
     * @return true, если может войти в систему
     */
    public boolean isEnabled() {
        return Boolean.TRUE.equals(this.enabled);
    }

    /**
     * Возвращает true, если запись является группой
     * @return true, запись является группой
     */
    public boolean isGroup() {
        return Boolean.TRUE.equals(this.isGroup);
    }

    /**
     * Устанавливает множество отношений этой группы с входящими в нее пользователями
     * @param set множество отношений
     */
    public void setChildren(Set set) {
        this.children = set;
    }

    /**
     * Устанавливает описание пользователя или группы
     * @param description описание
     * @throws TooLongStringException описание большее 100 символов в длину
     */
    public void setDescription(String description) {
        CommonUtilities.checkMaxSize(description, MAX_SIZE_DESCRIPTION, "User.description");
        if(description != null){
            description = description.trim();
        }
        this.description = description;
    }

    /**
     * Устанавливает признак активности пользователя или группы
     * @param enabled true, если активен
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Устанавливает домашнюю папку, принадлежащую пользователю или группе
     * @param dir домашняя папка
     */
    public void setHomeDir(Dir dir) {
        if(dir != null) {
            setHomeDirId(dir.getId());
        }
        this.homeDir = dir;
    }

    /**
     * Устанавливает идентификатор домашней папки, принадлежащей пользователю или группе
     * @param id идентификатор
     */
    public void setHomeDirId(Long id) {
        this.homeDirId = id;
    }

    /**
     * Устанавливает признак, является ли учетная запись пользователя группой
     * @param isGroup true, если учетная запись является группой
     */
    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * Устанавливает имя логина пользователя
     * @param login имя логина
     * @throws TooLongStringException имя логина больше 50 символов
     */
    public void setLogin(String login) {
        CommonUtilities.checkMaxSize(login, MAX_SIZE_LOGIN, "User.login");
        if(login != null){
            login = login.trim();
        }
        this.login = login;
    }

    /**
     * Устанавливает множество отношений с родительскими группами
     * @param set отношения
     */
    public void setParents(Set set) {
        this.parents = set;
    }

    /**
     * Устанавливает пароль, под которым логинится пользователь.
     * @param password пароль
     * @throws TooLongStringException пароль больше 50 символов в длину
     */
    public void setPassword(String password) {
        CommonUtilities.checkMaxSize(password, MAX_SIZE_PASSWORD, "User.password");
        this.password = password;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", id)
            .append("login", login)
            .append("enabled", enabled)
            .append("homeDirId", homeDirId)
            .append("isGroup", isGroup)
            .toString();
    }

    /**
     * Возвращает строку для журнала: логин пользователя
     * @return логин
     */
    protected String toLogString() {
        return login;
    }

}
