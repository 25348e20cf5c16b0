package com.renvolor.framework.common.displaylist;

import com.renvolor.framework.common.cslcomms.CSLObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The definition of one property of a resource type, read from one row of the answer to
 * GPLQUERY PROPS NAME(type) SHOW(ALL). The row's long labels are KeyLabel, DisplayName,
 * Description, Group, DisplayFormat (CHAR, INT, DATE, LIST or BOOL), DefaultValue, Validation,
 * ValueTrue, Required, Key, Editable, FormHide (Y or N), CmdContext, CmdLiteral and PropsName.
 * Validation is "min-max" for INT, the maximum length for CHAR and the comma-separated allowed
 * values for LIST and BOOL.
 */
public class PropDefn implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public static final String displayFormatCharacter = "CHAR"; //$NON-NLS-1$
	public static final String displayFormatInteger = "INT"; //$NON-NLS-1$
	public static final String displayFormatDate = "DATE"; //$NON-NLS-1$
	public static final String displayFormatList = "LIST"; //$NON-NLS-1$
	public static final String displayFormatBoolean = "BOOL"; //$NON-NLS-1$

	/**
	 * The outcome of {@link PropDefn#edit(String)}; toString gives the text shown to the user.
	 */
	public enum EditResult {
		OK("The value is valid"), //$NON-NLS-1$
		VALUE_REQUIRED("A value is required"), //$NON-NLS-1$
		NOT_NUMERIC("The value must be a whole number"), //$NON-NLS-1$
		OUT_OF_RANGE("The value is outside the allowed range"), //$NON-NLS-1$
		NOT_IN_LIST("The value is not one of the allowed values"), //$NON-NLS-1$
		TOO_LONG("The value is too long"); //$NON-NLS-1$

		private final String text;

		EditResult(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private String keyLabel = ""; //$NON-NLS-1$
	private String displayName = ""; //$NON-NLS-1$
	private String tip = ""; //$NON-NLS-1$
	private String group = ""; //$NON-NLS-1$
	private String displayFormat = ""; //$NON-NLS-1$
	private String defaultValue = ""; //$NON-NLS-1$
	private String fieldValidation = ""; //$NON-NLS-1$
	private String valueTrue = ""; //$NON-NLS-1$
	private String cmdContext = ""; //$NON-NLS-1$
	private String cmdLiteral = ""; //$NON-NLS-1$
	private String propsName = ""; //$NON-NLS-1$
	private boolean required;
	private boolean key;
	private boolean editable;
	private boolean formHide;

	/**
	 * A blank definition: empty key label and format, not required.
	 */
	public PropDefn() {
	}

	public PropDefn(CSLObject obj) {
		keyLabel = obj.getFieldValueByLlbl("KeyLabel"); //$NON-NLS-1$
		displayName = obj.getFieldValueByLlbl("DisplayName"); //$NON-NLS-1$
		if (displayName.length() == 0) displayName = keyLabel;
		tip = obj.getFieldValueByLlbl("Description"); //$NON-NLS-1$
		group = obj.getFieldValueByLlbl("Group"); //$NON-NLS-1$
		displayFormat = obj.getFieldValueByLlbl("DisplayFormat").toUpperCase(); //$NON-NLS-1$
		defaultValue = obj.getFieldValueByLlbl("DefaultValue"); //$NON-NLS-1$
		fieldValidation = obj.getFieldValueByLlbl("Validation"); //$NON-NLS-1$
		valueTrue = obj.getFieldValueByLlbl("ValueTrue"); //$NON-NLS-1$
		cmdContext = obj.getFieldValueByLlbl("CmdContext"); //$NON-NLS-1$
		cmdLiteral = obj.getFieldValueByLlbl("CmdLiteral"); //$NON-NLS-1$
		propsName = obj.getFieldValueByLlbl("PropsName"); //$NON-NLS-1$
		required = isYes(obj.getFieldValueByLlbl("Required")); //$NON-NLS-1$
		key = isYes(obj.getFieldValueByLlbl("Key")); //$NON-NLS-1$
		editable = isYes(obj.getFieldValueByLlbl("Editable")); //$NON-NLS-1$
		formHide = isYes(obj.getFieldValueByLlbl("FormHide")); //$NON-NLS-1$
	}

	private static boolean isYes(String value) {
		return "Y".equalsIgnoreCase(value) || "YES".equalsIgnoreCase(value); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Checks a value against the definition: an empty value is VALUE_REQUIRED when required and OK
	 * otherwise; INT values must be whole numbers within the "min-max" validation; LIST and BOOL
	 * values must be one of the validation items (ignoring case); CHAR values must not be longer
	 * than a numeric validation.
	 */
	public EditResult edit(String value) {
		String text = value == null ? "" : value.trim(); //$NON-NLS-1$
		if (text.length() == 0) {
			return required ? EditResult.VALUE_REQUIRED : EditResult.OK;
		}
		if (displayFormatInteger.equals(displayFormat)) {
			if (!text.matches("-?\\d+")) return EditResult.NOT_NUMERIC; //$NON-NLS-1$
			String[] range = fieldValidation.trim().split("\\s*-\\s*"); //$NON-NLS-1$
			if (range.length == 2 && range[0].matches("\\d+") && range[1].matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					long number = Long.parseLong(text);
					if (number < Long.parseLong(range[0]) || number > Long.parseLong(range[1])) return EditResult.OUT_OF_RANGE;
				} catch (NumberFormatException e) {
					return EditResult.OUT_OF_RANGE;
				}
			}
		} else if (displayFormatList.equals(displayFormat) || displayFormatBoolean.equals(displayFormat)) {
			List<String> items = getValidationListItems();
			boolean found = items.isEmpty();
			for (String item : items) {
				found = found || item.equalsIgnoreCase(text);
			}
			if (!found) return EditResult.NOT_IN_LIST;
		} else if (displayFormatCharacter.equals(displayFormat) && fieldValidation.trim().matches("\\d+")) { //$NON-NLS-1$
			if (text.length() > Integer.parseInt(fieldValidation.trim())) return EditResult.TOO_LONG;
		}
		return EditResult.OK;
	}

	/**
	 * @return the allowed values of a LIST or BOOL property, in order; empty for other formats
	 */
	public List<String> getValidationListItems() {
		List<String> items = new ArrayList<String>();
		if (displayFormatList.equals(displayFormat) || displayFormatBoolean.equals(displayFormat)) {
			for (String item : fieldValidation.split(",")) { //$NON-NLS-1$
				if (item.trim().length() > 0) items.add(item.trim());
			}
		}
		return items;
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTip() {
		return tip;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getFieldValidation() {
		return fieldValidation;
	}

	public String getValueTrue() {
		return valueTrue;
	}

	public String getCmdContext() {
		return cmdContext;
	}

	public String getCmdLiteral() {
		return cmdLiteral;
	}

	public String getPropsName() {
		return propsName;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isFormHide() {
		return formHide;
	}
}
