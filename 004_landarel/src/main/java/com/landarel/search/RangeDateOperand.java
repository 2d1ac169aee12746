/*
 * Pairs a start and an end date operand into a range. check validates the pair, and clone, equals
 * and toString work on both ends, so both must be non-null.
 */
package com.landarel.search;

import java.io.Serializable;

public class RangeDateOperand implements Serializable, Cloneable {

    private DateOperand fromDate;
    private DateOperand toDate;
    
    
    public RangeDateOperand(DateOperand fromDate, DateOperand toDate) {
    	this.fromDate = fromDate;
    	this.toDate = toDate;
    }
    
    /**
     * Each end must yield a date, equal operands are rejected (for example both DAYS_AGO 3), and a
     * start later than the end is rejected. DAYS_AGO 7 to TODAY passes because its start falls
     * seven days before now.
     */
    public void check() throws DateOperandException {
    	fromDate.check();
    	toDate.check();
    	if (fromDate.equals(toDate)) {
    		throw DateOperandException.createFromDateCannotBeLaterOrEqual();
    	}
        if (fromDate.getDate().compareTo(toDate.getDate()) > 0) {
            throw DateOperandException.createFromDateCannotBeLaterOrEqual();
        }
    }

    /**
     * Each end is cloned, so the copy shares no mutable Date with this range.
     */
    public Object clone() {
    	return new RangeDateOperand((DateOperand)fromDate.clone(), (DateOperand)toDate.clone()); 
    }
    
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof RangeDateOperand) {
			RangeDateOperand dateOperand = (RangeDateOperand) obj;
			result = (getFromDate().equals(dateOperand.getFromDate()) &&
					getToDate().equals(dateOperand.getToDate()));
		}
		return result;
	}

	public DateOperand getFromDate() {
		return fromDate;
	}

	public DateOperand getToDate() {
		return toDate;
	}

	public void setFromDate(DateOperand fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(DateOperand toDate) {
		this.toDate = toDate;
	}
 
    public String toString() {
		StringBuffer str = new StringBuffer();
		str.append(this.fromDate.toString());
		str.append(" - ");
		str.append(this.toDate.toString());
    	return str.toString();
    }
}
