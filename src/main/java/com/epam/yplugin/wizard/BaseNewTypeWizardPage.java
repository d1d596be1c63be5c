/*
 * Base for wizard pages that create a new Java type. It lays out the inherited container, package
 * and type-name controls, then a hook where subclasses add their own controls. After every field
 * change or visibility change it rebuilds the page status by joining the inherited field statuses
 * with the subclass's extra statuses. A project class loader is created in the constructor and
 * closed in dispose; validateClassName uses it to check that a typed class name can be loaded. The
 * source-folder chooser is filtered by ProjectViewerFilter, and containerChanged also rejects
 * containers in excluded folders.
 */
package com.epam.yplugin.wizard;

import java.io.File;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.ui.JavaElementComparator;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

import com.epam.yplugin.codegen.generator.GeneratorBase;
import com.epam.yplugin.combo.ComboField;
import com.epam.yplugin.combo.ProjectViewerFilter;
import com.epam.yplugin.core.ProjectClassLoader;
import com.epam.yplugin.core.SpringResourceParser;

@SuppressWarnings("restriction")
public abstract class BaseNewTypeWizardPage extends NewTypeWizardPage
{
	private static final int VERTICAL_INDENT = 10;
	private static final int COLUMN_SPAN = 2;
	protected static final String PLUGIN_ID = "com.epam.yplugin";
	private static final String PAGE_TITLE = "Creating new class";
	private static final String SOURCE_FOLDER_DEPRECATED = "Selected project's source folder is deprecated";
	private static final String MODIFIERS_GROUP_TITLE = "Additional modifiers...";
	private static final String SPRING_PARSE_ERROR = "Error during parsing spring resources";
	private static final String LANGUAGE_JAVA = "java";
	/**
	 * Created once per page in the constructor and closed in dispose, so it must not be used for
	 * loading after the page is disposed.
	 */
	private URLClassLoader classLoader;

	public URLClassLoader getClassLoader()
	{
		return classLoader;
	}

	/**
	 * The class loader is closed before the inherited disposal. A failure to close is only
	 * printed, so disposal still goes on.
	 */
	@Override
	public void dispose()
	{
		try
		{
			classLoader.close();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
		super.dispose();
	}

	public BaseNewTypeWizardPage(String pageName)
	{
		super(true, pageName);
		setTitle(PAGE_TITLE);
		classLoader = ProjectClassLoader.create();
	}

	/**
	 * Describes the class to generate, using the package fragment and type name currently entered
	 * on the page.
	 */
	public GeneratorBase getNewClassDescriptor()
	{
		return new GeneratorBase(getPackageFragment(), getTypeName());
	}


	/**
	 * Gives subclasses the inherited package validation status.
	 */
	protected IStatus getPackageStatus()
	{
		return fPackageStatus;
	}

	@Override
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		// Four grid columns. The same nColumns is passed to each inherited control group and to
		// createExtraControls.
		int nColumns = 4;

		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

		createContainerControls(composite, nColumns);
		createPackageControls(composite, nColumns);
		createTypeNameControls(composite, nColumns);
		// Subclass controls are created after the type-name row, so they appear below it.
		createExtraControls(composite, nColumns);

		// Applied after all controls exist, so every child gets the dialog font.
		Dialog.applyDialogFont(composite);

		setControl(composite);
	}

	/**
	 * Shows an error dialog only when the shared Spring resource parser reports a non-blank
	 * summary; otherwise nothing is shown.
	 */
	protected void reportSpringErrors(Shell parentShell)
	{
		String errorSummary = SpringResourceParser.getInstance().getErrorSummary();
		if (StringUtils.isNotBlank(errorSummary))
		{
			MessageDialog.openError(parentShell, SPRING_PARSE_ERROR, errorSummary);
		}
	}

	/**
	 * Hook for subclasses to add rows to the same four-column grid. It is called once, from
	 * createControl.
	 */
	protected void createExtraControls(Composite composite, int nColumns)
	{
		//by default do nothing
	}

	/**
	 * Statuses of subclass fields, appended after the container, package and type-name statuses.
	 * An empty array adds nothing.
	 */
	protected IStatus[] getExtraStatuses()
	{
		return new IStatus[0];
	}

	/**
	 * The container is initialized from the selection before the type part, and then the combined
	 * status is shown.
	 */
	public void initFromSelection(IStructuredSelection selection)
	{
		IJavaElement jelem = getInitialJavaElement(selection);
		initContainerPage(jelem);
		initTypePage(jelem);
		updateAllStatus();
	}

	@Override
	protected void handleFieldChanged(String fieldName)
	{
		// The inherited handler refreshes the single field statuses first, so the combined status
		// built next uses their new values.
		super.handleFieldChanged(fieldName);
		updateAllStatus();
	}

	protected void updateAllStatus()
	{
		// updateStatus reports the most severe of the combined statuses on the page.
		updateStatus(getAllStatuses());
	}

	private IStatus[] getAllStatuses()
	{
		IStatus[] fieldStatuses = getFieldStatuses();
		IStatus[] extraStatuses = getExtraStatuses();
		// concatArrays keeps the runtime type of its first argument, IStatus[], so this cast
		// succeeds.
		return (IStatus[]) concatArrays(fieldStatuses, extraStatuses);
	}

	private IStatus[] getFieldStatuses()
	{
		return new IStatus[] {
				fContainerStatus,
				fPackageStatus,
				fTypeNameStatus
		};
	}

	private Object[] concatArrays(Object[] array1, Object[] array2)
	{
		// Arrays.copyOf returns an array of array1's runtime type, sized for both inputs, and
		// arraycopy fills the rest. Example: lengths 3 and 2 give a 5-slot array, with array2
		// copied into indexes 3 and 4.
		Object[] result = Arrays.copyOf(array1, array1.length + array2.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			setFocus();
		}
		// The status is recomputed both when the page is shown and when it is hidden.
		updateAllStatus();
	}

	@Override
	protected IStatus containerChanged()
	{
		// The cast relies on the inherited method returning a StatusInfo, so that an error can be
		// set on it.
		StatusInfo status = (StatusInfo) super.containerChanged();
		// The folder check is skipped when the inherited validation has already failed.
		if (status.getSeverity() != IStatus.ERROR)
		{
			// Resolves the container text as a workspace path. Only projects and folders are
			// checked, and the test uses the location of the enclosing project, not of the folder.
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(getPackageFragmentRootText()));
			if (resource != null && (resource.getType() == IResource.PROJECT || resource.getType() == IResource.FOLDER))
			{
				String[] path = resource.getProject().getLocation().toOSString().split(Pattern.quote(File.separator));
				// This is the same last-two-segment test that ProjectViewerFilter uses, so a
				// container hidden in the chooser is also rejected when its name is typed in
				// directly.
				if (ProjectViewerFilter.EXCLUDED_FOLDERS.contains(path[path.length - 2]) || ProjectViewerFilter.EXCLUDED_FOLDERS.contains(path[path.length - 1]))
				{
					status.setError(SOURCE_FOLDER_DEPRECATED);
				}
			}
		}
		return status;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	protected IPackageFragmentRoot chooseContainer()
	{
		Class[] acceptedClasses = new Class[] {IJavaModel.class, IPackageFragmentRoot.class, IJavaProject.class};
		// The filter hides excluded projects and non-source roots. The dialog's own validator
		// decides which selections can be confirmed.
		final ProjectViewerFilter filter = new ProjectViewerFilter(acceptedClasses);
		final ElementTreeSelectionDialog dialog = createContainerDialog();
		dialog.addFilter(filter);
		if (dialog.open() == Window.OK)
		{
			Object element = dialog.getFirstResult();
			if (element instanceof IJavaProject)
			{
				IJavaProject jproject = (IJavaProject) element;
				// A chosen project maps to the root at the project folder itself.
				return jproject.getPackageFragmentRoot(jproject.getProject());
			}
			else if (element instanceof IPackageFragmentRoot)
			{
				return (IPackageFragmentRoot) element;
			}
			return null;
		}
		// Cancelling returns null, and so does a selection of any other element type.
		return null;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private ElementTreeSelectionDialog createContainerDialog()
	{
		// The current root, preselected when the dialog opens.
		IPackageFragmentRoot initRoot = getPackageFragmentRoot();

		Class[] acceptedClasses = new Class[] { IPackageFragmentRoot.class, IJavaProject.class };
		// Accepts only roots and projects, with no other types mixed into the selection.
		final ISelectionStatusValidator validator = new ContainerSelectionValidator(this, acceptedClasses, false);

		StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
		ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), labelProvider, provider);
		dialog.setValidator(validator);
		dialog.setComparator(new JavaElementComparator());
		dialog.setTitle(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_title);
		dialog.setMessage(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_description);
		// The input is the Java model of the whole workspace, so every project is a top-level
		// entry of the tree.
		dialog.setInput(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()));
		dialog.setInitialSelection(initRoot);
		dialog.setHelpAvailable(false);
		return dialog;
	}

	protected JavaTypeCompletionProcessor createTypeCompletionProcessor()
	{
		JavaTypeCompletionProcessor processor = new JavaTypeCompletionProcessor(false, false, true);
		// The requestor supplies a stub type context built from this page's package and enclosing
		// type, and completions are resolved in that context.
		processor.setCompletionContextRequestor(new SuperClassRequestor(this));
		return processor;
	}

	protected Text createTextField(Group group, String initialValue)
	{
		// Single-line field that fills its grid cell horizontally, with Java type completion and
		// Java-aware word navigation installed.
		Text textField = new Text(group, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
		textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textField.setText(initialValue);
		BidiUtils.applyBidiProcessing(textField, LANGUAGE_JAVA);
		ControlContentAssistHelper.createTextContentAssistant(textField, createTypeCompletionProcessor());
		TextFieldNavigationHandler.install(textField);
		return textField;
	}

	protected GridData createLabelData()
	{
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		// Label cells span two of the four grid columns.
		gd.horizontalSpan = COLUMN_SPAN;
		return gd;
	}

	protected Group createModifiersGroup(Composite composite, int nColumns)
	{
		Group modifiersGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		// The group reuses the parent composite's layout object, so its children are laid out in
		// the same number of columns.
		modifiersGroup.setLayout(composite.getLayout());
		modifiersGroup.setLayoutData(createModifiersData(nColumns));
		modifiersGroup.setText(MODIFIERS_GROUP_TITLE);
		return modifiersGroup;
	}

	private GridData createModifiersData(int nColumns)
	{
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = nColumns;
		// The group spans the whole row and is set 10 pixels below the previous row.
		data.verticalIndent = VERTICAL_INDENT;
		return data;
	}

	protected GridData createDefaultSpanData()
	{
		return createHorizontalGridData(COLUMN_SPAN);
	}

	/**
	 * The cell fills the row and takes extra width; span is the number of grid columns it covers.
	 */
	protected GridData createHorizontalGridData(int span)
	{
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}

	protected Label createLabel(Group group, String text)
	{
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(createLabelData());
		label.setText(text);
		return label;
	}

	/**
	 * Loads the typed name through the project class loader. A loadable name gives one OK status
	 * with an empty message. A blank name or a ClassNotFoundException gives one ERROR status with
	 * the given message.
	 */
	protected IStatus[] validateClassName(Text textField, String classNotFoundMessage)
	{
		if (StringUtils.isNotBlank(textField.getText()))
		{
			try
			{
				classLoader.loadClass(textField.getText());
				return new IStatus[] { new Status(IStatus.OK, PLUGIN_ID, "") };
			}
			catch (ClassNotFoundException ignored)
			{
				// an unknown class is reported by the error status below
			}
		}
		return new IStatus[] { new Status(IStatus.ERROR, PLUGIN_ID, classNotFoundMessage) };
	}

	@SuppressWarnings("rawtypes")
	protected void setComboItems(ComboField combo, ArrayList items)
	{
		// With no items the combo is disabled and its text cleared. Its previous item list is left
		// in place.
		if (items.isEmpty())
		{
			combo.getCombo().setEnabled(false);
			combo.getCombo().setText("");
		}
		else
		{
			combo.getCombo().setEnabled(true);
			// ComboField.setItems updates both the drop-down and the proposal provider.
			combo.setItems(toStringArray(items));
		}
	}

	@SuppressWarnings("rawtypes")
	protected String[] toStringArray(List list)
	{
		// Every element of the raw list must be a String to fit the typed array.
		return (String[]) list.toArray(new String[list.size()]);
	}
}
