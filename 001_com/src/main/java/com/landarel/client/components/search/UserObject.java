/*
 * Pairs a schema with an optional condition and a mutable set of inner conditions that callers
 * fill through the returned set; toString shows only the schema, and construction requires a
 * non-null schema for it.
 */
package com.landarel.client.components.search;

import com.landarel.editor.model.NodeSchema;
import com.landarel.search.OperandCondition;

import java.util.HashSet;
import java.util.Set;

public class UserObject {
	private Set innerConditionSet = new HashSet();
	private OperandCondition operand;
	private NodeSchema schema;

	public UserObject(NodeSchema schema) {
		this.schema = schema;
	}

	public Set getInnerConditionSet() {
		return innerConditionSet;
	}

	public OperandCondition getOperand() {
		return operand;
	}
	public NodeSchema getSchema() {
		return schema;
	}

	public void setOperand(OperandCondition operand) {
		this.operand = operand;
	}

	public String toString() {
		return schema.toString();
	}
}
