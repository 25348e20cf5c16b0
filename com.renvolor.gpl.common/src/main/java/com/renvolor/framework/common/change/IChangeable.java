package com.renvolor.framework.common.change;

import com.renvolor.framework.common.displaylist.ListField;

import java.util.Map;

/**
 * An object whose property values can be changed without touching it: the changes are kept beside
 * the object's initial values, by key label, and give the fields to send.
 */
public interface IChangeable {

	/**
	 * @return a new mutable map, key label to a field holding the changed value
	 */
	Map<String, ListField> getChangedObjects();

	/**
	 * @return a new field holding the value after the changes, or null when the object has no
	 * such property and no change for it
	 */
	Object getFinalObject(String keyLabel);

	/**
	 * @return the wrapped object
	 */
	Object getSource();

	/**
	 * Records a value; a value equal to the initial one (null counting as "") drops the change.
	 */
	void setValue(String keyLabel, String value);

	void undoChange(String keyLabel);

	/**
	 * @return the value before the changes, or null
	 */
	String getInitialValue(String keyLabel);

	/**
	 * @return the changed value, else the initial one
	 */
	String getFinalValue(String keyLabel);

	boolean isChanged();
}
