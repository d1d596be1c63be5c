/*
 * Base wizard page for creating a new class: it extends the JDT new-type page with a four-column
 * grid of source folder, package and type name rows, plus controls that subclasses add through
 * createAdditionalControls. Validation merges the inherited container, package and type-name
 * statuses with subclass statuses, and reruns on every field change and whenever the page is shown
 * or hidden. The page owns a URLClassLoader over the workspace that is used to check that a typed
 * class name resolves, and it closes that loader in dispose. Source folder choice goes through its
 * own filtered dialog, and an extra container check rejects projects in the listed extension
 * folders.
 */
package com.epam.yplugin.generation.wizards.pages;

import com.epam.yplugin.generation.beans.JavaClassMetaInfo;
import com.epam.yplugin.generation.wizards.components.ComboProposalField;
import com.epam.yplugin.generation.wizards.components.HybrisProjectViewerFilrer;
import com.epam.yplugin.utils.SpringResourceUtils;
import com.epam.yplugin.utils.WorkspaceClassLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.StubTypeContext;
import org.eclipse.jdt.internal.corext.refactoring.TypeContextChecker;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.CompletionContextRequestor;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.ui.JavaElementComparator;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.BidiUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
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

@SuppressWarnings("restriction")
public abstract class AbstractNewHybrisClassWizardPage extends NewTypeWizardPage {

	private static final int DEFAULT_VERTICAL_INDENT = 10;
	private static final int DEFAULT_FIELD_SPAN = 2;
	/**
	 * Plugin id used as the source of statuses built by this page and its subclasses.
	 */
	protected static final String PLUGIN_ID = "com.epam.yplugin";
	private static final String CREATING_NEW_CLASS = "Creating new class";
	private static final String ERROR_DEPRECATED_PROJECT = "Selected project's source folder is deprecated";
	private static final String ADDITIONAL_GROUP_LABEL_TEXT = "Additional modifiers...";
	private static final String PARSING_ERROR_POPUP_TITLE = "Error during parsing spring resources";
	private static final String BIDI_TYPE = "java";

	/**
	 * Created in the constructor and closed in dispose; subclasses load classes through it via
	 * getClassLoader.
	 */
	private URLClassLoader classLoader;

	public URLClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public void dispose() {
		try {
			classLoader.close();
		} catch (IOException e) {
			// A failed close is only logged, so super.dispose still runs.
			JavaPlugin.log(e);
		}
		super.dispose();
	}

	public AbstractNewHybrisClassWizardPage(String pageName) {
		// true tells NewTypeWizardPage that the page creates a class rather than an interface.
		super(true, pageName);
		setTitle(CREATING_NEW_CLASS);
		classLoader = WorkspaceClassLoader.createNewInstance();
	}

	public JavaClassMetaInfo getNewJavaClassMetaInfo() {
		// A new meta-info object is built on each call from the current package fragment and type
		// name, so it reflects what is typed at that moment.
		return new JavaClassMetaInfo(getPackageFragment(), getTypeName());
	}

	protected IStatus getPackageStatus() {
		return fPackageStatus;
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// The same column count goes to every create*Controls call so that their rows line up in
		// one grid.
		int numbColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = numbColumns;
		composite.setLayout(layout);

		createContainerControls(composite, numbColumns);
		createPackageControls(composite, numbColumns);
		createTypeNameControls(composite, numbColumns);
		// The subclass hook runs last, so its controls appear below the type name row.
		createAdditionalControls(composite, numbColumns);

		Dialog.applyDialogFont(composite);

		setControl(composite);
	}

	protected void findErrorsDuringParsing(Shell shell) {
		String message = SpringResourceUtils.getInstance().findErrorsDuringParsing();
		// A blank message means parsing found no errors, and no popup is shown.
		if (StringUtils.isNotBlank(message)) {
			MessageDialog.openError(shell, PARSING_ERROR_POPUP_TITLE, message);
		}
	}

	protected void createAdditionalControls(Composite parent, int numbColumns) {
		// empty body by default
	}

	/**
	 * Subclasses override this to add statuses for their own fields; the empty default leaves only
	 * the three inherited statuses.
	 */
	protected IStatus[] getAdditionalStatusesToCheck() {
		return new IStatus[0];

	}

	/**
	 * Seeds the container, package and type fields from the workbench selection, then shows the
	 * resulting status at once.
	 */
	public void initSourceFolderFromSelection(IStructuredSelection selection) {
		IJavaElement javaElement = getInitialJavaElement(selection);
		initContainerPage(javaElement);
		initTypePage(javaElement);
		doStatusUpdate();
	}

	@Override
	protected void handleFieldChanged(String fieldName) {
		// The inherited handling runs first, then the merged statuses are pushed so that the page
		// message also covers subclass fields.
		super.handleFieldChanged(fieldName);
		doStatusUpdate();
	}

	protected void doStatusUpdate() {
		// updateStatus shows the most severe of the merged statuses as the page message and
		// completion state.
		updateStatus(getStatusesToCheck());
	}

	private IStatus[] getStatusesToCheck() {
		return mergeArrays(getDefaultStatuses(), getAdditionalStatusesToCheck());
	}

	private IStatus[] getDefaultStatuses() {
		// These protected fields are kept by the inherited page as the container, package and type
		// name change.
		return new IStatus[] { fContainerStatus, fPackageStatus, fTypeNameStatus };
	}

	private <T> T[] mergeArrays(T[] first, T[] second) {
		// copyOf sizes the result for both arrays and keeps the element type of the first; e.g. 3
		// default and 2 extra statuses give 5 entries, with the extras at indices 3 and 4.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
		// The status is recomputed on every visibility change, so the message is current when the
		// page appears.
		doStatusUpdate();
	}

	@Override
	protected IStatus containerChanged() {
		// The inherited check runs first; the extension check can only add an error when that
		// status is not already an error.
		StatusInfo status = (StatusInfo) super.containerChanged();
		if (status.getSeverity() != IStatus.ERROR) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// The container text is a workspace path, such as /project/src, resolved here to a
			// project or folder resource.
			IResource resource = root.findMember(new Path(getPackageFragmentRootText()));

			if (resource != null
					&& (resource.getType() == IResource.PROJECT || resource.getType() == IResource.FOLDER)) {

				String projectPath = resource.getProject().getLocation().toOSString();
				// Same last-two-segment rule as HybrisProjectViewerFilrer, applied to the project
				// that holds the typed container, so a typed path is rejected just as the dialog
				// would hide it.
				String[] pathParts = projectPath.split(Pattern.quote(File.separator));

				if (HybrisProjectViewerFilrer.DEPRECATED_EXTENSIONS.contains(pathParts[pathParts.length - 2])
						|| HybrisProjectViewerFilrer.DEPRECATED_EXTENSIONS
								.contains(pathParts[pathParts.length - 1])) {
					status.setError(ERROR_DEPRECATED_PROJECT);
				}
			}
		}
		return status;
	}

	protected IPackageFragmentRoot chooseContainer() {
		Class<?>[] acceptedClasses = new Class[] { IJavaModel.class, IPackageFragmentRoot.class, IJavaProject.class };
		ViewerFilter filter = new HybrisProjectViewerFilrer(acceptedClasses);

		ElementTreeSelectionDialog dialog = createDialog();
		dialog.addFilter(filter);

		if (dialog.open() == Window.OK) {
			Object element = dialog.getFirstResult();
			if (element instanceof IJavaProject) {
				IJavaProject jproject = (IJavaProject) element;
				// A project picked directly is used as the package fragment root for its own
				// project folder.
				return jproject.getPackageFragmentRoot(jproject.getProject());
			} else if (element instanceof IPackageFragmentRoot) {
				return (IPackageFragmentRoot) element;
			}
			return null;
		}
		return null;
	}

	private ElementTreeSelectionDialog createDialog() {
		// The current root is captured so the tree opens with it preselected.
		IPackageFragmentRoot packageFragmentRoot = getPackageFragmentRoot();

		Class<?>[] acceptedClasses = new Class[] { IPackageFragmentRoot.class, IJavaProject.class };
		// OK is enabled for a project whose own folder is a package fragment root and for source
		// folders; other elements pass, and a Java model error is logged and disables OK.
		TypedElementSelectionValidator validator = new TypedElementSelectionValidator(acceptedClasses, false) {
			@Override
			public boolean isSelectedValid(Object element) {
				try {
					if (element instanceof IJavaProject) {
						IJavaProject jproject = (IJavaProject) element;
						IPath path = jproject.getProject().getFullPath();
						if (jproject.findPackageFragmentRoot(path) != null) {
							return true;
						}
						return false;
					} else if (element instanceof IPackageFragmentRoot) {
						return ((IPackageFragmentRoot) element).getKind() != IPackageFragmentRoot.K_SOURCE ? false
								: true;
					}
					return true;
				} catch (JavaModelException e) {
					JavaPlugin.log(e.getStatus());
				}
				return false;
			}
		};

		StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
		ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), labelProvider, provider);
		dialog.setValidator(validator);
		dialog.setComparator(new JavaElementComparator());
		dialog.setTitle(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_title);
		dialog.setMessage(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_description);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The tree starts at the Java model of the whole workspace.
		dialog.setInput(JavaCore.create(root));
		dialog.setInitialSelection(packageFragmentRoot);
		dialog.setHelpAvailable(false);
		return dialog;
	}

	protected JavaTypeCompletionProcessor getClassTypeCompletionProcessor() {
		// Flags: no primitive types, no void, and accepted proposals are inserted fully qualified.
		JavaTypeCompletionProcessor classTypeCompletionProcessor = new JavaTypeCompletionProcessor(false, false, true);
		classTypeCompletionProcessor.setCompletionContextRequestor(new CompletionContextRequestor() {
			private StubTypeContext classStubTypeContext = null;

			@Override
			public StubTypeContext getStubTypeContext() {
				// The stub context is built once, on first request, and then reused; the
				// placeholder type name gives completion a stub class to run inside, in the
				// current package and enclosing type.
				if (classStubTypeContext == null) {
					String typeName = "$$__$$";
					classStubTypeContext = TypeContextChecker.createSuperClassStubTypeContext(typeName,
							getEnclosingType(), getPackageFragment());
				}
				return classStubTypeContext;
			}
		});

		return classTypeCompletionProcessor;
	}

	protected Text createJavaTypeField(Group group, String defaultFalue) {
		// A single-line border field; the default text is set before content assist and word
		// navigation are attached.
		Text text = new Text(group, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(defaultFalue);
		BidiUtils.applyBidiProcessing(text, BIDI_TYPE);
		ControlContentAssistHelper.createTextContentAssistant(text, getClassTypeCompletionProcessor());
		TextFieldNavigationHandler.install(text);
		return text;
	}

	protected GridData getDefaultLabelGridData() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = DEFAULT_FIELD_SPAN;
		return gridData;
	}

	protected Group getDefaultGroupComposite(Composite parent, int numbColumns) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		// The group reuses the parent's layout object, so its children follow the same column
		// grid.
		group.setLayout(parent.getLayout());
		group.setLayoutData(getDefaultGroupGridData(numbColumns));
		group.setText(ADDITIONAL_GROUP_LABEL_TEXT);
		return group;
	}

	private GridData getDefaultGroupGridData(int numbColumns) {
		GridData fillData = new GridData();
		fillData.horizontalAlignment = GridData.FILL;
		fillData.horizontalSpan = numbColumns;
		fillData.verticalIndent = DEFAULT_VERTICAL_INDENT;
		return fillData;
	}

	protected GridData getDefaultFieldGridData() {
		// By default labels and fields each span two of the four columns.
		return getDefaultFieldGridData(DEFAULT_FIELD_SPAN);
	}

	protected GridData getDefaultFieldGridData(int span) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = span;
		return gridData;
	}

	protected Label createLabel(Group group, String text) {
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(getDefaultLabelGridData());
		label.setText(text);
		return label;
	}

	protected IStatus[] createStatusMessageForClassTypeField(Text text, String errorMessage) {
		// A name counts as valid only if the workspace class loader can load it; a blank or
		// unloadable name gets the given error.
		if (StringUtils.isNotBlank(text.getText())) {
			try {
				classLoader.loadClass(text.getText());
				return new IStatus[] { new Status(IStatus.OK, PLUGIN_ID, StringUtils.EMPTY) };
			} catch (ClassNotFoundException e) {
			}
		}
		return new IStatus[] { new Status(IStatus.ERROR, PLUGIN_ID, errorMessage) };
	}

	protected void updateProposalFieldBasedOnResultList(ComboProposalField proposalField,
			ArrayList<String> resultList) {
		// An empty result disables the combo and clears its text so no stale choice remains;
		// otherwise the combo is enabled and both its items and its proposals are replaced.
		if (resultList.isEmpty()) {
			proposalField.getCombo().setEnabled(false);
			proposalField.getCombo().setText(StringUtils.EMPTY);
		} else {
			proposalField.getCombo().setEnabled(true);
			proposalField.setProposals(convertListToArray(resultList));
		}
	}

	protected String[] convertListToArray(List<String> items) {
		return items.toArray(new String[items.size()]);
	}
}
