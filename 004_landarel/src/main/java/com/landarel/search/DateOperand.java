/*
 * Describes one end of a date search, either as a fixed date or relative to the current moment:
 * now, or a number of days, weeks or months back. For the relative types, getDate recomputes the
 * date on every call. The factories and setters tie each field to its type: a stored date only in
 * exact mode, a period count only in the three periods-ago modes. The static helpers widen a date
 * to the first or last millisecond of its day in the default time zone.
 */
package com.landarel.search;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DateOperand implements Serializable, Cloneable {


    static final long serialVersionUID = -6109430025914460459L;

    public final static int EXACT_DATE = 0;
    public final static int TODAY = 1;
    public final static int DAYS_AGO = 2;
    public final static int WEEKS_AGO = 3;
    public final static int MONTHS_AGO = 4;

    protected Date date;
    protected int dateType;
    protected int periodsNumber;


    public static DateOperand createExactDateOperand(Date exactDate) {
        DateOperand operand = new DateOperand(EXACT_DATE);
        operand.setDate(exactDate);
        return operand;
    }

    /**
     * Only EXACT_DATE and TODAY are rejected here; a value outside the constants, such as 7,
     * passes this test and then fails in setPeriodsNumber with IllegalStateException.
     */
    public static DateOperand createPeriodsAgoOperand(int dateType, int periodsAgo) {
        if (dateType == EXACT_DATE || dateType == TODAY) {
            throw new IllegalArgumentException("Can`t create periods using dateOperand for type: " + dateType);
        }
        DateOperand operand = new DateOperand(dateType);
        operand.setPeriodsNumber(periodsAgo);
        return operand;
    }

    
    /**
     * Example: 14:30 on some day becomes 23:59:59.999 of that same day, so an end bound covers the
     * whole day.
     */
    public static Date getEndOfDay(Date date) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 59);
    	calendar.set(Calendar.SECOND, 59);
    	calendar.set(Calendar.MILLISECOND, 999);
    	return calendar.getTime();    	
    }

    
    public static Date getStartOfDay(Date date) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	return calendar.getTime();
    	
    }

    public DateOperand() {
        this(TODAY);
    }

    /**
     * Date is mutable, so the copy gets its own instance rather than sharing the source's.
     */
    public DateOperand(DateOperand op) {
        this.dateType = op.dateType;
        this.periodsNumber = op.periodsNumber;
        if (op.date != null) {
            this.date = (Date) op.date.clone();
        }
    }

    public DateOperand(int dateType) {
        this.dateType = dateType;
    }

    /**
     * An exact operand with no date fails here, and so does a type outside the constants, because
     * getDate returns null for it.
     */
    public void check() throws DateOperandException {
        if (getDate() == null) {
            throw DateOperandException.createDateIsNull();
        }
    }

    public Object clone() {
        return new DateOperand(this);
    }


    public boolean equals(Object obj) {
        if (!(obj instanceof DateOperand)) {
            return false;
        }
        DateOperand op = (DateOperand) obj;

        if (this.dateType != op.dateType) {
            return false;
        }

        // Exact operands compare their stored dates, with null matching null; every other type
        // compares only the period count, so two DAYS_AGO 3 operands are equal even though their
        // dates are computed at different moments.
        if (dateType == EXACT_DATE) {
            return this.getDate() == null ? op.getDate() == null : this.getDate().equals(op.getDate());
        }
        else {
            if (this.getPeriodsNumber() == op.getPeriodsNumber()) {
                return true;
            }
            return false;
        }
    }

    public Date getDate() {
        Date d = null;
        // Each period type moves the current date and time back by periodsNumber units: DAYS_AGO 3
        // at 10:00 on the 20th gives 10:00 on the 17th. Calendar clamps a month step that lands
        // past the end of a shorter month, so one month before 31 March gives the last day of
        // February.
        Calendar today = Calendar.getInstance();
        switch (dateType) {
            case EXACT_DATE:
                d = date;
                break;
            case TODAY:
                d = today.getTime();
                break;
            case DAYS_AGO:
                today.add(Calendar.DAY_OF_MONTH, - periodsNumber);
                d = today.getTime();
                break;
            case WEEKS_AGO:
                today.add(Calendar.WEEK_OF_MONTH, - periodsNumber);
                d = today.getTime();
                break;
            case MONTHS_AGO:
                today.add(Calendar.MONTH, - periodsNumber);
                d = today.getTime();
                break;
            // Any other type yields null.
            default:
                System.out.println("dateType = " + dateType);
                break;
        }
        return d;
    }

    public int getDateType() {
        return dateType;
    }

    public int getPeriodsNumber() {
        return periodsNumber;
    }

    public void setDate(Date date) {
        if (dateType != EXACT_DATE) {
            throw new IllegalStateException("Can`t change time for not exact date mode");
        }
        this.date = date;
    }

    /**
     * No guard here, so switching the type keeps the earlier date or period count.
     */
    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public void setPeriodsNumber(int periodsNumber) {
        if (dateType != DAYS_AGO && dateType != WEEKS_AGO && dateType != MONTHS_AGO) {
            throw new IllegalStateException("Can`t change periods number for not periods date mode");
        }
        this.periodsNumber = periodsNumber;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("type", dateType)
            .append("date", date)
            .append("preiod", periodsNumber)
        .toString();
    }
}
