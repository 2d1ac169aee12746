/*
 * A schema can't be saved or deleted because documents still use the parts it would change.
 */
package com.landarel.exception;

public class SchemaBlockedException extends ServerException
{
    static final long serialVersionUID = 4460871736927180162L;

    public SchemaBlockedException(String message)
    {
        super(message);
    }
}
