package com.renvolor.framework.eclipse.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Creates the controls of a wizard page (AbstractWizardPage.dcm). Controls go into the current
 * composite; every group it creates becomes current and is listed by getGroups. Every control
 * and group carries GridData layout data.
 */
public class DynamicControlManager {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private Composite current;
	private final List<Composite> groups = new ArrayList<Composite>();

	public Composite getCurrent() {
		return current;
	}

	public void setCurrent(Composite current) {
		this.current = current;
	}

	/** @return every group and composite created so far, in creation order */
	public List<Composite> getGroups() {
		return groups;
	}

	public Label createLabel(String text) {
		return createLabel(text, null);
	}

	public Label createLabel(String text, String tooltip) {
		Label label = new Label(current, SWT.NONE);
		label.setText(text == null ? "" : text); //$NON-NLS-1$
		label.setToolTipText(tooltip);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		return label;
	}

	/** A wrapping label for the description column; the caller sets its width hint. */
	public Label createDescriptiveLabel(String text) {
		Label label = new Label(current, SWT.WRAP);
		label.setText(text == null ? "" : text); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		return label;
	}

	/**
	 * Gives screen readers a name (a label's text) and a description for the control.
	 */
	public void addAccessibility(final Control control, final String description) {
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (control instanceof Label) {
					e.result = ((Label) control).getText();
				}
			}

			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = description;
			}
		});
	}

	public Text createText(String value, String tooltip) {
		return createText(value, tooltip, false);
	}

	public Text createText(String value, String tooltip, boolean readOnly) {
		Text text = new Text(current, SWT.BORDER | SWT.SINGLE | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		text.setToolTipText(tooltip);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/** A multi-line text spanning horizontalSpan grid columns; the caller may set its minimumHeight. */
	public Text createTextArea(String value, int horizontalSpan) {
		Text text = new Text(current, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1));
		return text;
	}

	public Button createCheckbox(String text, String tooltip, boolean selected) {
		Button button = new Button(current, SWT.CHECK);
		button.setText(text == null ? "" : text); //$NON-NLS-1$
		button.setToolTipText(tooltip);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		return button;
	}

	/**
	 * @param name the accessible name of the combo
	 * @param text the initial text
	 * @param style SWT style bits, e.g. SWT.DROP_DOWN
	 */
	public Combo createCombo(Composite parent, String name, String tooltip, String text, int style) {
		Combo combo = combo(parent, name, tooltip, text, style);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return combo;
	}

	/** A combo only as wide as its items, for short choices such as Y/N. */
	public Combo createNarrowCombo(Composite parent, String name, String tooltip, String text, int style) {
		Combo combo = combo(parent, name, tooltip, text, style);
		combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		return combo;
	}

	private Combo combo(Composite parent, final String name, String tooltip, String text, int style) {
		Combo combo = new Combo(parent, style);
		combo.setToolTipText(tooltip);
		combo.setText(text == null ? "" : text); //$NON-NLS-1$
		combo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = name;
			}
		});
		return combo;
	}

	/** An error decoration, hidden until the caller shows it. */
	public ControlDecoration createErrorDecoration(Control control) {
		ControlDecoration decoration = decoration(control, FieldDecorationRegistry.DEC_ERROR, SWT.LEFT | SWT.TOP);
		decoration.hide();
		return decoration;
	}

	/** A marker showing that the field needs a value. */
	public ControlDecoration createRequiredDecoration(Control control) {
		return decoration(control, FieldDecorationRegistry.DEC_REQUIRED, SWT.LEFT | SWT.BOTTOM);
	}

	private static ControlDecoration decoration(Control control, String id, int position) {
		FieldDecoration field = FieldDecorationRegistry.getDefault().getFieldDecoration(id);
		ControlDecoration decoration = new ControlDecoration(control, position);
		decoration.setImage(field.getImage());
		decoration.setDescriptionText(field.getDescription());
		return decoration;
	}

	/** A titled group of numColumns columns; it becomes current. */
	public Composite createGroup(Composite parent, String title, int numColumns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title == null ? "" : title); //$NON-NLS-1$
		return addGroup(group, numColumns);
	}

	/** An untitled group of numColumns columns; it becomes current. */
	public Composite createComposite(Composite parent, int numColumns) {
		return addGroup(new Composite(parent, SWT.NONE), numColumns);
	}

	private Composite addGroup(Composite group, int numColumns) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.horizontalSpacing = 10;
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		groups.add(group);
		current = group;
		return group;
	}

	/** Lays out the groups after their rows have been built. */
	public void packControl() {
		for (Composite group : groups) {
			if (!group.isDisposed()) {
				group.layout(true, true);
			}
		}
	}
}
