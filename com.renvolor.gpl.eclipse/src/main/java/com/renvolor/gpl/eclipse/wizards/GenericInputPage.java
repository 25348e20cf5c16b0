/*
 * Builds a wizard page that shows one row of SWT widgets per property definition and writes the
 * user's edits into a shared change list. init picks a row kind for each definition (hidden,
 * bulk-editable, single-editable or read-only) and assigns it a group. createContent then builds
 * the group composites, has each row create its widgets and load its value from the change list,
 * sorts the rows by group, and sets column widths and tab order. Each row's validateDetail both
 * checks the value against its definition and records it into, or undoes it from, the change list.
 * Because isPageComplete runs that validation for every row, each listener that asks the container
 * to update its buttons also triggers a full validation pass.
 */
package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.change.ChangeListScope;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.util.ListXWrapper;
import com.renvolor.framework.common.util.StringEditor;
import com.renvolor.framework.eclipse.widgets.AbstractWizardPage;
import com.renvolor.framework.eclipse.widgets.ControlSet;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that gathers generic input for the properties of the selected rows. A row of widgets is created for each
 * property definition (pdefn) according to its type and the editing mode, e.g. SingleEditRow, BulkEditRow, ReadOnlyRow,
 * NonUIRow. The page has a list of "controls" to reflect the input to be collected.
 * 
 */
public class GenericInputPage extends AbstractWizardPage
{
    public static final String   EC_COPYRIGHT      = "(C) Copyright 2011, 2016 Acme Corp.  Acme Confidential."; //$NON-NLS-1$
    public static final String   EC_APAR           = "2.2.0.00_00016";                                               //$NON-NLS-1$
    public static final String   EC_FMID           = "HAAF220";                                                      //$NON-NLS-1$
    public static final String   EC_PID            = "5655-WR2";                                                     //$NON-NLS-1$
    
    
    /**
     * Object that contains the original values plus the new values the user wants. Can be the ListX chagne list or the generation scope
     */
    protected ChangeListScope changeList;
    
    /** Property information represneting the user selection and the underlying data structure so */
    protected ListXWrapper<ListRow> rows;
    
    /** Definitions for properties to render */
    protected Map<String, PropDefn> props;
    
    /** List of controls used to show the input information */
    protected ListXWrapper<AbstractRow> controls = new ListXWrapper<AbstractRow>();;
    
    /** Mode runtime. TRUE if editing more than one item at a time. Otherwise FALSE */
    protected boolean bulkMode;
    
    /** Value of the Action passed in */
    protected ResourceWizard.Action action;
    
    /** Number of columns */
    protected int numColumns;
    
    /** Should controls be separated into low-level visual groups? */
    protected boolean grouping;
    
    /**
     * Maps each row's key label to its row. init and removeAbstractRowFor keep it in step with
     * controls. If two definitions share a key label, the later row replaces the earlier one here,
     * while both stay in controls.
     */
    protected Map<String, AbstractRow> controlsIndex = new HashMap<String, AbstractRow>();
    
    /** Flag to keep track of whether controls have to be created */
    protected boolean createNeeded = false;
    
    /** Number of columns in multi-entry */
    private static final int BULK_NUM_COLUMNS   = 4;
    
    /** Number of columns in single entry */
    private static final int SINGLE_NUM_COLUMNS = 3;
    
    /**
     * Row used in single mode for non-editable definitions, and for key definitions when the
     * action is not CREATE. It creates a label, a text and a description. include starts false, so
     * until setInclude(true) is called, validateDetail treats the row as excluded and
     * enableDisableControls disables it.
     */
    public class ReadOnlyRow extends AbstractRow
    {
        private boolean      include = false;
        private Composite    group;
        
        public ReadOnlyRow(PropDefn pdefn)
        {
            super(pdefn);
            // Keeps this row's input out of the per-group tab lists built by setTabLists.
            tabStop = false;
            // While the row is excluded, this stops validateDetail from calling undoChange for its
            // key.
            systemManagedValue = true;
        }
        
        @Override
        public boolean isInclude()
        {
            return include;
        }
        
        @Override
        public void setInclude(boolean include)
        {
            this.include = include;
        }
        
        @Override
        public Text getInput()
        {
            return (Text) input;
        }
        
        @Override
        public void setInputValue(String value)
        {
            super.setInputValue(value);
        }
        
        @Override
        public void create()
        {
            ListXWrapper<Control> cs = new ListXWrapper<Control>();
            super.create(cs);
            
            // label
            cs.add(dcm.createLabel(pdefn.getDisplayName(), null));
            label = (Label) cs.last();
            dcm.addAccessibility(label, pdefn.getTip());
            group = dcm.getCurrent();
            
            // input
            cs.add(dcm.createText("", pdefn.getTip(), true));
            // Tagging the control with its row lets the shared focus and key listeners find the
            // row from the event source.
            cs.last().setData(ControlSet.IDENTIFIER, this);
            input = (Text) cs.last();
            
            // error decoration
            this.errorDecoration = dcm.createErrorDecoration(this.input);
            
            // description
            cs.add(dcm.createDescriptiveLabel(pdefn.getTip()));
            description = (Label) cs.last();
        }
        
        @Override
        public void enableDisableControls(boolean enabled)
        {
            for (Control control : super.controlSequence)
            {
                // The description label is always disabled. The other controls are enabled only
                // when the row is included and the caller passes true.
                control.setEnabled(control != this.description && this.isInclude() && enabled);
            }
        }
    }
    
    /**
     * Row for definitions marked form-hidden. It creates no widgets and keeps its value in a plain
     * String. Because include defaults to true, every validation pass still edits this value and
     * records it into the change list.
     */
    public class NonUIRow extends AbstractRow
    {
        private boolean      include = true;
        private String       input;
        
        public NonUIRow(PropDefn pdefn)
        {
            super(pdefn);
            // Its input control is null, so it must stay out of the tab lists, where its input
            // would otherwise be added.
            tabStop = false;
            systemManagedValue = true;
        }
        
        @Override
        public boolean isInclude()
        {
            return include;
        }
        
        @Override
        public void setInclude(boolean include)
        {
            this.include = include;
        }
        
        @Override
        public Control getInput()
        {
            // Returns null because no widget exists. label and description also stay null, so
            // createContent skips this row when it measures widths.
            return null;
        }
        
        @Override
        public void create()
        {
        }
        
        @Override
        public void enableDisableControls(boolean enabled)
        {
        }
        
        @Override
        public boolean validate()
        {
            return super.validate();
        }
        
        @Override
        public String toString()
        {
            return super.toString();
        }
        
        @Override
        public void setInputValue(String value)
        {
            // Unlike the base version, this stores the value unchanged (null stays null) and does
            // not call validate.
            this.input = value;
        }
        
        @Override
        public String getInputValue()
        {
            return this.input;
        }

        @Override
        public void dispose()
        {
        }
    }
    
    /**
     * Class to represent the widgets associated with modifying a field that is going to be edit as the only row being updated
     */
    public class SingleEditRow extends AbstractRow
    {
        /**
         * Always true unless setInclude changes it, so this row is validated and recorded in every
         * pass.
         */
        private boolean      include    = true;
        
        public SingleEditRow(PropDefn pdefn)
        {
            super(pdefn);
        }
        
        @Override
        public boolean isInclude()
        {
            return include;
        }
        
        @Override
        public void setInclude(boolean include)
        {
            this.include = include;
        }
        
        @Override
        public Control getInput()
        {
            return input;
        }
        
        @Override
        public void create()
        {
            ListXWrapper<Control> cs = new ListXWrapper<Control>();
            String range = ""; //$NON-NLS-1$
            super.create(cs);
            
            cs.add(dcm.createLabel(pdefn.getDisplayName(), null));
            label = (Label) cs.last();
            dcm.addAccessibility(label, pdefn.getTip());
            
            createInputForType(cs);
            
            // The decorations can only be attached once createInputForType has assigned input.
            errorDecoration = dcm.createErrorDecoration(input);
            if (pdefn.isRequired())
            {
                requiredDecoration = dcm.createRequiredDecoration(input);
            }
            // These shared listeners compare the input with the change list and ask the container
            // to re-evaluate its buttons.
            input.addFocusListener(GenericInputPage.this.focusAdapter);
            input.addKeyListener(GenericInputPage.this.keyAdapter);
            
            // For integer fields, the tip gets a localized suffix in which a placeholder token is
            // replaced by the definition's field validation text.
            if (PropDefn.displayFormatInteger.equals(pdefn.getDisplayFormat()))
            {
                range = Messages.getString("GenericInputPage_25").replace(Messages.getString("GenericInputPage_26"), // $NON-NLS-1$
                        pdefn.getFieldValidation());
            }
            
            cs.add(dcm.createDescriptiveLabel(pdefn.getTip() + range));
            description = (Label) cs.last();
        }
        
        @Override
        public void enableDisableControls(boolean enabled)
        {
            for (Control control : super.controlSequence)
            {
                control.setEnabled(this.isInclude() && enabled);
            }
        }
    }
    
    /**
     * Row used in bulk mode for editable, non-key definitions. A leading checkbox decides whether
     * the property is changed across all the items, which is why bulk mode uses four columns
     * instead of three.
     */
    public class BulkEditRow extends AbstractRow
    {
        /**
         * isInclude and setInclude read and write this checkbox directly, so create must run
         * before either is called.
         */
        public Button        include;
        
        public BulkEditRow(PropDefn pdefn)
        {
            super(pdefn);
        }
        
        @Override
        public boolean isInclude()
        {
            return include.getSelection();
        }
        
        @Override
        public void setInclude(boolean include)
        {
            this.include.setSelection(include);
        }
        
        @Override
        public Control getInput()
        {
            return input;
        }
        
        @Override
        public void create()
        {
            ListXWrapper<Control> cs = new ListXWrapper<Control>();
            String range = ""; //$NON-NLS-1$

            super.create(cs);

            cs.add(dcm.createCheckbox("", "", false));
            // The row is stored on the checkbox so includeAdapter can find it when the box is
            // toggled.
            cs.last().setData(ControlSet.IDENTIFIER, this);
            include = (Button) cs.last();
            ((Button) cs.last()).addSelectionListener(includeAdapter);

            cs.add(dcm.createLabel(pdefn.getDisplayName(), null));
            label = (Label) cs.last();
            dcm.addAccessibility(label, pdefn.getTip());

            createInputForType(cs);

            errorDecoration = dcm.createErrorDecoration(input);
            if (pdefn.isRequired())
            {
                requiredDecoration = dcm.createRequiredDecoration(input);
            }
            this.input.addFocusListener(focusAdapter);
            this.input.addKeyListener(keyAdapter);
            
            if (PropDefn.displayFormatInteger.equals(pdefn.getDisplayFormat()))
            {
                range = Messages.getString("GenericInputPage_22").replace(Messages.getString("GenericInputPage_23"), // $NON-NLS-1$ $NON-NLS-2$
                        pdefn.getFieldValidation());
            }
            
            cs.add(dcm.createDescriptiveLabel(pdefn.getTip() + range));
            description = (Label) cs.last();
            
            // The checkbox starts unchecked, so this disables every control except the checkbox
            // until the user opts in.
            this.enableDisableControls(include.getSelection());
        }
        
        @Override
        public void enableDisableControls(boolean enabled)
        {
            for (Control control : super.controlSequence)
            {
                // The checkbox itself stays enabled at all times, so the row can always be
                // included again.
                control.setEnabled(control == this.include || this.isInclude() && enabled);
            }
        }

        @Override
        public void dispose()
        {
            super.dispose();
        }
    }
    
    /**
     * Base attributes for rendering and mediating fields
     */
    public abstract class AbstractRow extends ControlSet
    {
        public Label  label;
        public Control input;
        public Label  description;
        public PropDefn pdefn;
        public ControlDecoration errorDecoration;
        public ControlDecoration requiredDecoration;
        public boolean     tabStop    = true;      // by default include in tab list

        
        /**
         * Result of the last validation done while the row was included. It is reset to null when
         * the row is excluded, so the next inclusion runs a fresh edit.
         */
        protected PropDefn.EditResult lastEditResult = null;
        
        public boolean systemManagedValue = false; // by default user can select to never modify this field
        
        public abstract boolean isInclude();
        
        public abstract void setInclude(boolean include);
        
        abstract public Control getInput();
        
        /**
         * Returns null when there is no definition instead of throwing.
         */
        public String getKeyLabel()
        {
            return pdefn == null ? null : pdefn.getKeyLabel();
        }
        
        public AbstractRow(PropDefn pdefn)
        {
            // Rows share the page's dcm, so widgets are created in whichever composite dcm
            // currently holds.
            super(GenericInputPage.this.dcm, true);
            this.pdefn = pdefn;
        }
        
        /**
         * Only OK counts as valid. VALUE_REQUIRED returns false here, even though validateDetail
         * hides the error decoration for it.
         */
        public boolean validate()
        {
            if (validateDetail() == PropDefn.EditResult.OK)
            {
                return true;
            }
            
            return false;
        }
        
        /**
         * With CREATE, an included key field counts as editable even if its definition is not
         * editable. With any other action, only definitions marked editable qualify.
         */
        public boolean isEditable()
        {
            if (action == ResourceWizard.Action.CREATE)
            {
                if (isInclude() && (pdefn.isEditable() || pdefn.isKey()))
                {
                    return true;
                }
            }
            else
            {
                if (isInclude() && pdefn.isEditable())
                {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Walks from the input up to the top of the widget tree. result is overwritten at each
         * ancestor that carries a groupid, so the outermost tagged ancestor wins. It returns null
         * when input is null (as for NonUIRow) or when no ancestor is tagged.
         */
        public String getGroupName()
        {
            String result = null;

            Control ancestor = input;
            while (ancestor != null)
            {                
                ancestor = ancestor.getParent();
                if (ancestor != null)
                {
                    if (ancestor.getData("groupid") != null)
                    {
                        result = (String) ancestor.getData("groupid");
                    }
                }
            }
            return result;
        }
        
        /**
         * When the row is included and a cached result exists, the cache is reused if the change
         * list's final value for the reference item already equals the input. Otherwise the
         * definition edits the input, the error decoration is updated and the input is written to
         * the change list. An excluded row always yields OK and, unless its value is
         * system-managed, has its change undone.
         */
        public PropDefn.EditResult validateDetail()
        {
            PropDefn.EditResult editResult;
            if (isInclude())
            {
                if (lastEditResult != null && changeList.isNullOrEqual(changeList.getFinalValue(changeList.getReferenceItem(), pdefn.getKeyLabel()), getInputValue()))
                {
                    // save a round-trip an re-use the last result
                    editResult = lastEditResult;
                }
                else
                {
                    editResult = pdefn.edit(getInputValue());
                    if (null != errorDecoration)
                    {
                        // VALUE_REQUIRED hides the error decoration like OK does. A missing value
                        // is still reported as a failure through the return value and the page
                        // validation.
                        if (PropDefn.EditResult.OK == editResult || PropDefn.EditResult.VALUE_REQUIRED == editResult)
                        {
                            errorDecoration.hide();
                            errorDecoration.setDescriptionText("");
                        }
                        else
                        {
                            errorDecoration.setDescriptionText(editResult.toString());
                            errorDecoration.show();
                        }
                    }
                    // The input is recorded whether or not the edit succeeded, so the change list
                    // holds what the user typed even when it is invalid.
                    changeList.setValue(pdefn.getKeyLabel(), getInputValue());                    
                }
                lastEditResult = editResult;
            }
            else
            {
                editResult = PropDefn.EditResult.OK;
                lastEditResult = null;

                // TODO what if we're not sure the undo should happen
                if (!systemManagedValue)
                    changeList.undoChange(pdefn.getKeyLabel());
            }
            
            return editResult;
        }
        
        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder();
            
            result.append(this.getClass().getSimpleName()).append(": ");//$NON-NLS-1$
            String displayName = pdefn.getDisplayName();
            result.append(displayName);
            if (!displayName.equals(pdefn.getKeyLabel()))
            {
                result.append("(").append(pdefn.getKeyLabel()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return result.toString();
        }
        
        public void setInputValue(String value)
        {
            // A null value is shown as an empty string. For a Button, the selection is true only
            // when the text equals the definition's true value.
            String cleanValue = (null == value ? "" : value);
            
            if (Button.class.isInstance(this.input))
            {
                boolean selection = pdefn.getValueTrue().equals(cleanValue);
                
                ((Button) this.input).setSelection(selection);
            }
            else if (Label.class.isInstance(this.input))
            {
                ((Label) this.input).setText(cleanValue);
            }
            else if (Text.class.isInstance(this.input))
            {
                ((Text) this.input).setText(cleanValue);
            }
            else if (Combo.class.isInstance(this.input))
            {
                ((Combo) this.input).setText(cleanValue);
            }
            
            // Loading a value also validates it, which writes the value into the change list and
            // refreshes the decoration.
            validate();
        }
        
        /**
         * List and boolean combos return their text, and labels return their label text. Any other
         * input is cast to Text, so input must already be a non-null Text on this path.
         */
        public String getInputValue()
        {
            String result = ""; //$NON-NLS-1$
            
            if ((PropDefn.displayFormatList.equals(pdefn.getDisplayFormat()) || PropDefn.displayFormatBoolean.equals(pdefn.getDisplayFormat()))
                    && Combo.class.isInstance(this.input))
            {
                result = ((Combo) this.input).getText();
            }
            else if (Label.class.isInstance(this.input))
            {
                result = ((Label) this.input).getText();
            }
            else
            {
                result = ((Text) this.input).getText();
            }
            return result;
        }
        
        /**
         * Chooses the input widget by display format. Character fields get a text with an
         * upper-case filter, except in the XSET command context. Date fields and unknown formats
         * get a plain text. Integer fields get a text that accepts digits only. List and boolean
         * fields get a combo. Each widget is tagged with this row.
         */
        public void createInputForType(ListXWrapper<Control> cs)
        {
            if (PropDefn.displayFormatCharacter.equals(pdefn.getDisplayFormat()))
            {
                cs.add(dcm.createText(pdefn.getDefaultValue(), null));
                cs.last().setData(ControlSet.IDENTIFIER, this);

                // uppercase only, except for XSET fields
                if (!"XSET".equals(pdefn.getCmdContext()))
                {
                    ((Text) cs.last()).addVerifyListener(uppercaseListener);
                }
                input = (Text) cs.last();
            }
            else if (PropDefn.displayFormatDate.equals(pdefn.getDisplayFormat()))
            {
                cs.add(dcm.createText(pdefn.getDefaultValue(), null));
                cs.last().setData(ControlSet.IDENTIFIER, this);

                input = (Text) cs.last();
            }
            else if (PropDefn.displayFormatInteger.equals(pdefn.getDisplayFormat()))
            {
                cs.add(dcm.createText(pdefn.getDefaultValue(), null));
                cs.last().setData(ControlSet.IDENTIFIER, this);
                ((Text) cs.last()).addVerifyListener(GenericInputPage.this.numericVerifyListener);
                input = (Text) cs.last();
            }
            else if (PropDefn.displayFormatList.equals(pdefn.getDisplayFormat()) || PropDefn.displayFormatBoolean.equals(pdefn.getDisplayFormat()))
            {
                if (PropDefn.displayFormatBoolean.equals(pdefn.getDisplayFormat()))
                {
                    // Boolean fields use a narrow combo with no style bits, while lists use a
                    // drop-down combo.
                    cs.add(dcm.createNarrowCombo(dcm.getCurrent(), pdefn.getDisplayName(), null, pdefn.getDefaultValue(), SWT.NONE));
                }
                else
                {
                    cs.add(dcm.createCombo(dcm.getCurrent(), pdefn.getDisplayName(), null, pdefn.getDefaultValue(), SWT.DROP_DOWN));
                }
                
                // fill the combo with valid values from the field description.
                List<String> items = pdefn.getValidationListItems();
                // Non-required fields get an extra localized first entry before the valid values.
                // For example, a two-item list becomes a three-entry combo.
                if (!pdefn.isRequired())
                    ((Combo) cs.last()).add(Messages.getString("GenericInputPage_18"));
                for (String item : items)
                {
                    ((Combo) cs.last()).add(item);
                }
                cs.last().setData(ControlSet.IDENTIFIER, this);
                ((Combo) cs.last()).addSelectionListener(comboChangeSelectionListener);
                input = (Combo) cs.last();
                
                return;
            }
            else
            // Unknown - default to character
            {
                cs.add(dcm.createText(pdefn.getDefaultValue(), null));
                cs.last().setData(ControlSet.IDENTIFIER, this);
                
                input = (Text) cs.last();
            }
        }

        /**
         * The decorations are disposed before the base controls they decorate.
         */
        @Override
        public void dispose()
        {
            if (errorDecoration != null)
            {
                errorDecoration.dispose();
            }

            if (requiredDecoration != null)
            {
                requiredDecoration.dispose();
            }
            
            super.dispose();
        }
    }
    
    /**
     * Construct a generic modifier page.
     * 
     * @param pageName
     *            Name of the page
     * @param props
     *            Definitions for the properties to render
     * @param rows
     *            List of rows being processed
     * @param changeList
     *            Object used to capture changes into the rows
     * @param action
     *            Action being performed
     */
    public GenericInputPage(String pageName, Map<String, PropDefn> props, ListXWrapper<ListRow> rows, ChangeListScope changeList, ResourceWizard.Action action)
    {
        super(pageName);
        this.rows = rows;
        this.changeList = changeList;
        this.action = action;
        
        // Bulk mode applies when the change list holds more than one item. For example, with 3
        // items there are 4 columns (checkbox, label, input, description); with 1 item there are
        // 3.
        bulkMode = changeList.itemCount() > 1;
        grouping = true;
        
        numColumns = bulkMode ? BULK_NUM_COLUMNS : SINGLE_NUM_COLUMNS;
        
        // init must run after bulkMode and action are set, because it chooses row types from them.
        init(props);
    }
    
    @Override
    public ResourceWizard getWizard()
    {
        // Narrows the owning wizard, so this page only works inside a ResourceWizard.
        return (ResourceWizard) super.getWizard();
    }
    
    /**
     * Builds a help context id from a fixed prefix. UPDATE and CREATE add a task suffix, and
     * CREATE picks the model variant when the reference item's final ModelName is non-empty. Any
     * other action gets the bare prefix.
     */
    public String getHelpContext()
    {
        String result = "com.renvolor.gpl.eclipsehelp.";
        
        if (this.action == ResourceWizard.Action.UPDATE)
        {
            result += "tasks_editing_update";            
        }
        else if (this.action == ResourceWizard.Action.CREATE)
        {            
            String modelName = (String) changeList.getFinalValue(changeList.getReferenceItem(), "ModelName");
            if (modelName != null && !modelName.isEmpty())
                result += "tasks_editing_create_model";
            else
                result += "tasks_editing_create";
        }
        
        return result;
    }
    
    /**
     * Replaces the property definitions and builds one row per definition, with its group. The old
     * rows are dropped first; if the page's control already exists, they are disposed and the
     * content is rebuilt.
     */
    public void init(Map<String, PropDefn> props)
    {
        // A non-null props means init already ran once. Old rows are disposed only if their
        // widgets exist, but the row lists are cleared in both cases.
        if (this.props != null)
        {
            if (this.isControlCreated())
            {
                for (AbstractRow ar : controls)
                    ar.dispose(); // TODO may need to care about ordering...
            }
            controls.clear();
            controlsIndex.clear();
        }
        
        this.props = props;
        
        if (null != props)
        {
            for (PropDefn pdefn : props.values())
            {
                AbstractRow ar = null;
                // Form-hidden definitions always become NonUIRow, whatever the mode.
                if (pdefn.isFormHide())
                {
                    ar = createAbstractRowForDefn(pdefn, NonUIRow.class);
                }
                else if (bulkMode)
                {
                    // In bulk mode, key and non-editable definitions get a null type, so no row is
                    // created and the property is left off the page.
                    if (!pdefn.isEditable() || pdefn.isKey())
                    {
                        ar = createAbstractRowForDefn(pdefn, null);
                    }
                    else
                    {
                        ar = createAbstractRowForDefn(pdefn, BulkEditRow.class);
                    }
                }
                else if (pdefn.isKey())
                {
                    if (this.action == ResourceWizard.Action.CREATE)
                    {
                        ar = createAbstractRowForDefn(pdefn, SingleEditRow.class);
                    }
                    else
                    {
                        ar = createAbstractRowForDefn(pdefn, ReadOnlyRow.class);
                    }
                }
                else if (pdefn.isEditable())
                {
                    ar = createAbstractRowForDefn(pdefn, SingleEditRow.class);
                }
                else
                {
                    ar = createAbstractRowForDefn(pdefn, ReadOnlyRow.class);
                }
                
                if (ar != null)
                {
                    // Group choice is checked in this order: the XROUTE command context goes to
                    // the source group even when the field is a key, then keys, then non-editable
                    // fields, then the main group.
                    if ("XROUTE".equals(pdefn.getCmdContext()))
                    {
                        pdefn.setGroup(GROUP_SRC);
                    }
                    else if (pdefn.isKey())
                    {
                        pdefn.setGroup(GROUP_KEY);
                    }
                    else if (!pdefn.isEditable())
                    {
                        pdefn.setGroup(GROUP_INFO);
                    }
                    else
                    {
                        pdefn.setGroup(GROUP_MAIN);
                    }
                    
                    controls.add(ar);
                    // The index is keyed by the definition's key label, which getAbstractRowFor
                    // and removeAbstractRowFor rely on.
                    controlsIndex.put(ar.getKeyLabel(), ar);
                }
            }
            
            // If the page is already on screen, the new rows are built into the existing control
            // right away.
            if (isControlCreated())
            {
                createContent((Composite)getControl());
            }
        }
    }
    
    /**
     * Make sure the controls reflect the underlying data
     */
    public void sync()
    {
        // Reloads every row from the change list. Each load also re-validates, so this refreshes
        // the decorations and recorded values too.
        for (AbstractRow ar : controls)
        {
            setInputValue(ar);
        }
    }
    
    /**
     * Returns null for any type not listed, including null, and the caller then skips that
     * definition.
     */
    protected AbstractRow createAbstractRowForDefn(PropDefn pdefn, Class<? extends AbstractRow> type)
    {
        AbstractRow ar = null;
        
        if (type == BulkEditRow.class)
        {
            ar = new BulkEditRow(pdefn);
        }
        else if (type == SingleEditRow.class)
        {
            ar = new SingleEditRow(pdefn);
        }
        else if (type == ReadOnlyRow.class)
        {
            ar = new ReadOnlyRow(pdefn);
        }
        else if (type == NonUIRow.class)
        {
            ar = new NonUIRow(pdefn);
        }
        
        return ar;
    }
    
    // TODO revise so that we don't create a column of empty widgets...
    
    public void createControl(Composite parent)
    {
        // The scrollable outer control uses one column, while the rows are laid out with the
        // page's numColumns inside their groups.
        createControl(parent, 1);
    }
    
    public void createControl(Composite parent, int numColumns)
    {
        super.createScrollableControl(parent, numColumns);
        
        // Without grouping, a single main composite is created to hold every row.
        if (!grouping)
        {
            Composite group = dcm.createComposite((Composite) getControl(), numColumns);
            group.setData(UI_GROUP_ID_KEY, GROUP_MAIN);
        }

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContext());
        
        // Rows are built into the page's clientArea once the scrollable container exists.
        createContent(clientArea);
    }
    
    public final String GROUP_INFO              = "information";
    public final String GROUP_KEY               = "key";
    public final String GROUP_MAIN              = "";
    public final String GROUP_SRC               = "source";
    
    public final String UI_GROUP_ID_KEY         = "groupid";
    
    /**
     * Rows can only be created after init has built them. This can run again for the same parent,
     * in which case existing groups are found by id and reused instead of being recreated.
     */
    public void createContent(Composite parent)
    {
        int maxLabel = 0;
        int maxDescription = 0;
        List<String> groupOrder = new LinkedList<String>();
        Composite group;
        
        // The four fixed groups are ensured in display order: source, key, main, info. groupOrder
        // records that order for the sort that follows.
        if (grouping)
        {
            group = getGroupById(GROUP_SRC);
            groupOrder.add(GROUP_SRC);
            if (group == null)
            {
                // Only the source group is a titled group; the others are plain composites.
                group = dcm.createGroup(parent, "Source", numColumns);
                group.setData(UI_GROUP_ID_KEY, GROUP_SRC);
            }

            group = getGroupById(GROUP_KEY);
            groupOrder.add(GROUP_KEY);
            if (group == null)
            {
                group = dcm.createComposite(parent, numColumns);
                group.setData(UI_GROUP_ID_KEY, GROUP_KEY);
            }

            group = getGroupById(GROUP_MAIN);
            groupOrder.add(GROUP_MAIN);
            if (group == null)
            {
                group = dcm.createComposite(parent, numColumns);
                group.setData(UI_GROUP_ID_KEY, GROUP_MAIN);
            }

            group = getGroupById(GROUP_INFO);
            groupOrder.add(GROUP_INFO);
            if (group == null)
            {
                group = dcm.createComposite(parent, numColumns);
                group.setData(UI_GROUP_ID_KEY, GROUP_INFO);
            }
        }
        
        for (AbstractRow ar : controls)
        {
            if (grouping)
            {
                // A known group is made current with setCurrent so the row's widgets go into it.
                // An id not yet present gets a new untitled group.
                group = getGroupById(ar.pdefn.getGroup());
                if (group == null)
                {
                    // new low level group
                    group = dcm.createGroup(parent, "", numColumns);
                    group.setData(UI_GROUP_ID_KEY, ar.pdefn.getGroup());
                }
                else
                {
                    dcm.setCurrent(group);
                }
            }
            
            ar.create();
            
            if (ar.label != null)
                maxLabel = Math.max(maxLabel, ar.label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            if (ar.description != null)
                maxDescription = Math.max(maxDescription, ar.description.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            
            // The value is loaded only after the widgets exist. The load also validates it.
            setInputValue(ar);
        }
        
        // order the controls by their group, ungrouped items last
        sortIntoGroupOrder(groupOrder);
        
        // Packs the layout before the width hints are applied to the labels and descriptions.
        dcm.packControl();
        
        // set teh minimum for the columns so the error decorators are not on top of other decorators
        for (AbstractRow ar : controls)
        {
            if (ar.label != null)
            {
                GridData gridData = (GridData) ar.label.getLayoutData();
                // Giving every row the same hints lines up the columns, so the error decorations
                // do not overlap neighbouring widgets.
                gridData.widthHint = maxLabel;
            }
            if (ar.description != null)
            {
                GridData gridData = (GridData) ar.description.getLayoutData();
                gridData.widthHint = maxDescription;
            }
        }
        
        // Tab lists are built after sorting, so the tab order follows the grouped row order.
        setTabLists();
        
        packControl(clientArea);
        
        // Recorded as false once the content has been built.
        createNeeded = false;
    }
    
    /**
     * Regroups controls into one bucket per entry in groupOrder, plus a final bucket. Rows keep
     * their relative order within a bucket. For example, with the four fixed groups, a row whose
     * group name is null or unknown lands in bucket 4 and is placed last. With grouping off,
     * groupOrder is empty, so there is one bucket and the order is unchanged.
     */
    private void sortIntoGroupOrder(List<String> groupOrder)
    {
        List<List<AbstractRow>> groupedControls = new ArrayList<List<AbstractRow>>(groupOrder.size() + 1);

        for (int i = 0; i < groupOrder.size() + 1; i++)
        {
            // add a distinct linked list for each group member
            groupedControls.add(new LinkedList<AbstractRow>());
        }

        for (AbstractRow ar : controls)
        {
            // Sorting uses the group tag found on the widget's ancestors, not the definition's
            // group field.
            int pos = groupOrder.indexOf(ar.getGroupName());
            if (pos != -1)
                groupedControls.get(pos).add(ar);
            else
                groupedControls.get(groupOrder.size()).add(ar);
        }
        
        // now reset the controls so that they are grouped
        controls.clear();
        for (List<AbstractRow> group : groupedControls)
        {
            controls.addAll(group);
        }
    }
    
    protected void packControl(Control ctl)
    {
        ctl.pack();
    }

    /**
     * Each map entry starts with its group composite, followed by the inputs of that group's
     * tab-stop rows. The composite is then taken off the front and given the rest as its tab list.
     * Every tab-stop row's group must match the id of a composite returned by dcm.getGroups.
     */
    protected void setTabLists()
    {
        Map<String, List<Control>> groupLists = new LinkedHashMap<String, List<Control>>();
        
        for (Composite group : dcm.getGroups())
        {
            String groupId = (String) group.getData(UI_GROUP_ID_KEY);
            if (groupId != null)
            {
                List<Control> groupTabs = new LinkedList<Control>();
                groupTabs.add(group);
                groupLists.put(groupId, groupTabs);
            }
        }

        for (AbstractRow ar : controls)
        {
            if (ar.tabStop)
            {
                groupLists.get(ar.pdefn.getGroup()).add(ar.input);
            }
        }
        
        for (List<Control> groupTabs : groupLists.values())
        {
            // The first element is the composite itself; removing it leaves only the inputs.
            Composite group = (Composite) groupTabs.get(0);
            groupTabs.remove(0);
            group.setTabList(groupTabs.toArray(new Control[0]));
        }
    }
    
    protected void setInputValue(AbstractRow ar)
    {
        // Reads the final value for the reference item's source. A null value is shown as empty by
        // the row.
        ar.setInputValue((String) this.changeList.getFinalValue(this.changeList.getReferenceItem().getSource(), ar.pdefn.getKeyLabel()));
    }
    
    /**
     * Linear scan over dcm's groups by their groupid tag. A null id, or no match, returns null.
     */
    public Composite getGroupById(String id)
    {
        if (id == null)
            return null;

        for (Composite composite : dcm.getGroups())
        {
            String groupId = (String) composite.getData(UI_GROUP_ID_KEY);
            if (groupId != null && groupId.equals(id))
            {
                return composite;
            }
        }
        
        return null;
    }
    
    // TODO may need to have an event that represents explicit invalidation of the data...
    
    public boolean validate()
    {
        // Every row is validated, with no early exit, so each one records its value and updates
        // its decoration. VALUE_REQUIRED makes the page fail without adding to the error count.
        // For example, 2 invalid fields plus 1 empty required field give false and the plural
        // message with 2. An empty required field alone gives false with the error message
        // cleared.
        boolean result = true; // optimistic
        int errorCount = 0;
        
        
        for (AbstractRow ar : controls)
        {
            PropDefn.EditResult editResult = ar.validateDetail();
            if (editResult != PropDefn.EditResult.OK)
            {
                result = false;
                if (editResult != PropDefn.EditResult.VALUE_REQUIRED)
                    errorCount++;
            }
        }
        
        
        if (!result && (errorCount > 0))
        {
            // One message is used for a single error and another for several. The count replaces a
            // localized placeholder token.
            String msg = (errorCount > 1 ? Messages.getString("GenericInputPage_0") : Messages.getString("GenericInputPage_1")); //$NON-NLS-2$
            setErrorMessage(msg.replace(Messages.getString("GenericInputPage_2"), Integer.toString(errorCount))); //$NON-NLS-1$
        }
        else
        {
            setErrorMessage(null);
        }
        
        // Repaints the parent so the decoration changes show at once.
        parent.redraw();
        
        return result;
    }
    
    @Override
    public boolean canFlipToNextPage()
    {
        return super.canFlipToNextPage();
    }
    
    @Override
    public boolean isPageComplete()
    {
        // Each completeness check re-runs full validation, including writing values into the
        // change list.
        return validate();
    }
    
    public boolean validateAbstractRow(AbstractRow ar)
    {
        return ar.validate();
    }
    
    public ChangeListScope getChangeList()
    {
        return changeList;
    }
    
    /**
     * Looks the row up by the definition's key label. Returns null if no row exists.
     */
    protected AbstractRow getAbstractRowFor(PropDefn pdefn)
    {
        return controlsIndex.get(pdefn.getKeyLabel());
    }
    
    protected void removeAbstractRowFor(PropDefn pdefn)
    {
        // Removes the row from the list and the index only. Its widgets are not disposed here.
        controls.remove(controlsIndex.get(pdefn.getKeyLabel()));
        controlsIndex.remove(pdefn.getKeyLabel());
    }
    
    /**
     * When a bulk checkbox is toggled, validateDetail runs first so the change is recorded or
     * undone for the new state. Then the row is enabled or disabled, focus moves to its input and
     * the container buttons are refreshed.
     */
    protected SelectionAdapter includeAdapter = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            Button source = (Button) e.getSource();
            AbstractRow arow = (AbstractRow) source.getData(ControlSet.IDENTIFIER);
            arow.validateDetail();
            arow.enableDisableControls(source.getSelection());
            arow.input.setFocus();
            if (GenericInputPage.this.getContainer() != null)
            {
                GenericInputPage.this.getContainer().updateButtons();
            }
        }
    };
    
    @Override
    public void onEnter()
    {
        // After the base handling, focus moves to the first editable field in the current row
        // order.
        super.onEnter();
        
        focusOnFirstEditableField();
    }
    
    /**
     * Picks the first row, in the sorted control order, for which isEditable holds. Any exception
     * from setFocus is ignored, so entering the page does not fail.
     */
    private void focusOnFirstEditableField()
    {
        // get the first editable field
        // TODO switch this to a separate ArrayList and add controls by descendnig id or priority of importance

        AbstractRow firstEditable = null;

        for (AbstractRow ar : controls)
        {
            if (ar.isEditable())
            {
                if (firstEditable == null)
                {
                    firstEditable = ar;
                    break;
                }
            }
        }

        if (firstEditable != null)
        {
            try
            {
                firstEditable.input.setFocus();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Listener for the focus lost event type
     */
    protected FocusAdapter focusAdapter = new FocusAdapter() // TODO change to Selection type?
    {
        // Acts only on controls tagged with a row. When the field's value differs from the change
        // list's initial value, the container is asked to update its buttons.
        @Override
        public void focusLost(FocusEvent e)
        {
            super.focusLost(e);
            if (Control.class.isInstance(e.getSource()))
            {
                Control input = (Control) e.getSource();
                AbstractRow cs = (AbstractRow) input.getData(ControlSet.IDENTIFIER);
                if (null != cs)
                {
                    Object row = null;
                    // Only a single-item UPDATE compares against the change list entry for the
                    // wizard's first input row. In every other case, row stays null.
                    if (action == ResourceWizard.Action.UPDATE && !bulkMode)
                        row = changeList.get(getWizard().getInputRows().get(0));
                    
                    if (!StringEditor.bothNullOrEqual(cs.getInputValue(), (String) changeList.getInitialValue(row, cs.pdefn.getKeyLabel())))
                    {
                        if (GenericInputPage.this.getContainer() != null)
                        {
                            GenericInputPage.this.getContainer().updateButtons();
                        }
                    }
                }
            }
        }
    };
    
    protected KeyAdapter keyAdapter = new KeyAdapter() // TODO change to Selection type?
    {
        @Override
        public void keyReleased(KeyEvent e)
        {
            super.keyReleased(e);
            
            if (Control.class.isInstance(e.getSource()))
            {
                Control input = (Control) e.getSource();
                final AbstractRow cs = (AbstractRow) input.getData(ControlSet.IDENTIFIER);
                if (null != cs)
                {
                    // don't use the field if we aren't sure that it's the only reference item...
                    ListRow row = null;
                    
                    if (!StringEditor.bothNullOrEqual(cs.getInputValue(), (String) changeList.getFinalValue(row, cs.pdefn.getKeyLabel())))
                    {
                        if (GenericInputPage.this.getContainer() != null)
                            GenericInputPage.this.getContainer().updateButtons();
                    }
                }
            }
        }
    };
    
    /**
     * Rewrites inserted or pasted text to upper case before it reaches the Text. For example,
     * typing "ab1" inserts "AB1".
     */
    protected class UppercaseListener implements VerifyListener
    {
        public void verifyText(VerifyEvent e)
        {
            e.text = e.text.toUpperCase();
        }
    }
    
    protected UppercaseListener uppercaseListener = new UppercaseListener();
    
    private VerifyListener numericVerifyListener = new VerifyListener()
    {
        // Matches a whole string made only of digits, or an empty string.
        private Pattern numeric = Pattern.compile("\\A\\d*\\z"); //$NON-NLS-1$
        
        public void verifyText(VerifyEvent e)
        {
            // Empty insertions such as deletions are always allowed. Any other insertion
            // containing a non-digit is rejected whole. For example, pasting "123" is accepted,
            // while "12a" and "-5" are blocked.
            if (null != e.text && !e.text.isEmpty())
            {
                Matcher matcher = numeric.matcher(e.text);
                if (!matcher.matches())
                {
                    e.text = ""; //$NON-NLS-1$
                    e.doit = false;
                }
            }
        }
    };
    
    /**
     * Picking a combo entry refreshes the container's buttons, which revalidates the page. Typed
     * changes in drop-down combos are handled by the shared key listener.
     */
    protected SelectionAdapter comboChangeSelectionListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            super.widgetSelected(e);
            
            if (GenericInputPage.this.getContainer() != null)
            {
                GenericInputPage.this.getContainer().updateButtons();
            }
        }
    };
}
