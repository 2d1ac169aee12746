/*
 * Named search made of an operand list, a result type and a user list. The copy constructor
 * deep-clones both lists. equals compares the name, the result type and both lists element by
 * element in order, so list matches rely on each element's own equals.
 */
package com.landarel.search;

import com.landarel.util.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class SearchRequest implements Serializable {


    static final long serialVersionUID = 2068717610227759107L;

    private String name;

    private List operandList = new ArrayList();

    private int resultType;

    private List userList = new ArrayList();

    public SearchRequest() {
    }

    public SearchRequest(SearchRequest original) {
        this.name = original.name;
        this.resultType = original.resultType;
        // operandList is cloned first. If the second clone fails, the copy keeps the cloned
        // operands and the empty user list from the field initializer; if the first fails, both
        // lists stay empty.
        try {
            this.operandList = (List) CommonUtilities.deepClone(original.operandList);
            this.userList = (List) CommonUtilities.deepClone(original.userList);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SearchRequest)) {
            return false;
        }
        SearchRequest r = (SearchRequest) obj;
        if (
            (this.getName() == null ? r.getName() == null : this.getName().equals(r.getName())) &&
            this.getResultType() == r.getResultType() &&
            this.getUserList().equals(r.getUserList()) &&
            this.getOperandList().equals(r.getOperandList())
        ) {
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public List getOperandList() {
        return operandList;
    }

    public int getResultType() {
        return resultType;
    }

    public List getUserList() {
        return userList;
    }

    /**
     * A request is valid once it has at least one operand; the name, result type and users are not
     * checked.
     */
    public boolean isValid() {
        if (operandList.size() > 0) {
            return true;
        }
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * The given list is stored as it is, so later changes the caller makes to it show up in this
     * request.
     */
    public void setUserList(List userList) {
        this.userList = userList;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("name", name)
            .append("result type", resultType)
            .append("users", userList)
            .append("operands", operandList)
        .toString();
    }
}
