/*
 * Operand that also holds a list of nested conditions next to the inherited return tag and path.
 * Copying deep-clones the condition list, so the copy's list can be edited on its own.
 */
package com.landarel.search;

import com.landarel.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class AdvancedOperand extends Operand {
	
	private List operandList = new ArrayList();
	
	public AdvancedOperand() {
	}
	
	public AdvancedOperand(AdvancedOperand op) {
		super(op);
		if (op.operandList != null) {
			try {
				this.operandList = (List) CommonUtilities.deepClone(op.operandList);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public List getOperandList() {
		return operandList;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("Return tag: " + tagName);
		str.append(", Path from root: " + tagPath);
		if (operandList != null && operandList.size() > 0) {
			str.append(", Conditions: " + operandList);
		}
		return str.toString();
	}
	
	public Object clone()  {
		return new AdvancedOperand(this);
	}
	
}
