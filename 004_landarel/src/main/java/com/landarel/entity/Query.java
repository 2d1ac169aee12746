package com.landarel.entity;

import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.util.CommonUtilities;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Запрос на выборку данных
 */
public class Query extends AbstractFileEntity {

    public static final int MAX_SIZE_DESCRIPTION = 255;
    public static final int MAX_SIZE_NAME = 100;

    private static final long serialVersionUID = 7086053664494600114L;

    private String description;
    private String query;
    private Byte resultType;
    private QueryTransformation transformation;
    private Long transformId;

    /**
     * Возвращает описание запроса
     * @return описание
     */
    public String getDescription() {
        return this.description;
    }

    protected int getMaxNameLen(){
        return MAX_SIZE_NAME;
    }

    /**
     * Возвращает сериализованный {@link SearchRequest} запрос в виде строки
     * @return запрос
     */
    public String getQuery() {
        return this.query;
    }

    /**
     * Возвращает тип результата запроса {@link SearchRequest}
     * @return тип результата
     */
    public Byte getResultType() {
        return this.resultType;
    }

    /**
     * Возвращает объект трансформации
     * @return трансформация
     */
    public QueryTransformation getTransformation() {
        return this.transformation;
    }

    /**
     * Возвращает идентификатор трансформации
     * @return идентификатор трансформации
     */
    public Long getTransformId() {
        return this.transformId;
    }

    /**
     * Устанавливает описание запроса. Длина проверяется по максимально возможной, пробелы по краям удаляются.
     * @param description описание
     */
    public void setDescription(String description) {
        CommonUtilities.checkMaxSize(description, MAX_SIZE_DESCRIPTION, "Query.description");
        if (description != null) {
            description = description.trim();
        }
        this.description = description;
    }

    /**
     * Устанавливает сериализованный {@link SearchRequest} запрос
     * @param query сериализованный запрос
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Устанавливает тип результата запроса {@link SearchRequest}
     * @param resultType тип результата
     */
    public void setResultType(Byte resultType) {
        this.resultType = resultType;
    }

    /**
     * Установка запроса: сохраняет тип результата и сериализованный запрос
     * @param request запрос
     * @throws IOException ошибка сериализации запроса
     */
    public void setSearchRequest(SearchRequest request) throws IOException {
        setResultType(new Byte((byte)request.getResultType()));
        setQuery(SearchRequestSerializer.convert(request));
    }

    /**
     * Устанавливает трансформацию результата
     * @param transformation трансформация
     */
    public void setTransformation(QueryTransformation transformation) {
        if (transformation != null) {
            setTransformId(transformation.getId());
        }
        this.transformation = transformation;
    }

    /**
     * Устанавливает идентификатор трансформации
     * @param transformId идентификатор трансформации
     */
    public void setTransformId(Long transformId) {
        this.transformId = transformId;
    }

    /*
     * (@inheritDoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        ToStringBuilder builder
                = new ToStringBuilder(this)
                .append("id", id)
                .append("userId", userId)
                .append("parentId", parentDirId)
                .append("name", name);
        if (resultType != null) {
            builder.append("resultType", resultType);
        }
        if (this.transformId != null) {
            builder.append("transformId", this.transformId);
        }
        return builder.toString();
    }

}
