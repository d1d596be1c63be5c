/*
 * Builds the SWT widgets for a project import wizard page and returns them in small holder
 * objects, without attaching any listeners. createRootFragment puts a radio button straight into
 * the parent, followed by a two-column row with an editable path combo and a Browse button.
 * createProjectsListComponent puts a title label into the parent, then a two-column area with a
 * checkbox tree on the left and a top-aligned stack of Select all, Deselect all and Refresh
 * buttons on the right. Both rely on the parent's own layout to place what they add, so the order
 * of creation is the order on screen.
 */
package com.epam.yplugin.extensionloader.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HybrisProjectsImportWizardPageFragmentFactory {
    private static final String REFRESH = "Refresh";
    private static final String DESELECT_ALL = "Deselect all";
    private static final String SELECT_ALL = "Select all";
    private static final String PROJECT_LIST_TEXT = "Next projects will be imported";
    private static final String DIRECTORY_BROWSE_BUTTON_TEXT = "Browse...";

    /**
     * The radio button gets no text here, and it is created before the path row so the parent's
     * layout places it ahead of the combo and Browse button.
     */
    public RootFragment createRootFragment(final Composite parent) {
        Button radio = new Button(parent, SWT.RADIO);
        final Composite rootFragmentLayout = createRootFragmentLayout(parent);
        final Combo rootPathCombo = createRootPathCombo(rootFragmentLayout);
        final Button browseRootButton = createBrowseRootButton(rootFragmentLayout);
        return new RootFragment(radio, rootPathCombo, browseRootButton);
    }

    public ProjectListComponent createProjectsListComponent(final Composite parent) {
        final Label title = new Label(parent, SWT.NONE);
        title.setText(PROJECT_LIST_TEXT);
        // The tree viewer is created before the buttons composite so that it fills the first of
        // the two columns and the buttons land in the second.
        final Composite listComposite = createListLayout(parent);
        final CheckboxTreeViewer projectsList = createListComponent(listComposite);
        final Composite buttonsComposite = createListButtonsLayout(listComposite);
        final Button selectAll = createButtonWithText(buttonsComposite, SELECT_ALL);
        final Button deselectAll = createButtonWithText(buttonsComposite, DESELECT_ALL);
        final Button refresh = createButtonWithText(buttonsComposite, REFRESH);
        return new ProjectListComponent(projectsList, selectAll, deselectAll, refresh);
    }


    private Composite createRootFragmentLayout(final Composite parent) {
        final Composite rootGroup = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        // The two columns are unequal, so the combo can take the spare width while the Browse
        // button keeps its natural size; zero margin width removes the row's own left and right
        // padding.
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = 0;
        rootGroup.setLayout(layout);
        // FILL_HORIZONTAL both fills and grabs extra width, but only horizontally, so the row
        // never grows taller.
        rootGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return rootGroup;
    }

    private Combo createRootPathCombo(final Composite parent) {
        final Combo rootCombo = new Combo(parent, SWT.BORDER);
        final GridData pathGridData = new GridData(GridData.FILL_HORIZONTAL);
        // Asks for room for about 25 average characters in the combo's own font, which gives an
        // empty combo a sensible preferred width.
        pathGridData.widthHint = new PixelConverter(rootCombo).convertWidthInCharsToPixels(25);
        rootCombo.setLayoutData(pathGridData);
        return rootCombo;
    }


    private Button createBrowseRootButton(final Composite rootGroup) {
        final Button browsePathButton = new Button(rootGroup, SWT.PUSH);
        browsePathButton.setText(DIRECTORY_BROWSE_BUTTON_TEXT);
        return browsePathButton;
    }

    private Composite createListLayout(final Composite parent) {
        final Composite listComposite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.makeColumnsEqualWidth = false;
        listComposite.setLayout(layout);
        // FILL_BOTH lets the tree area grow in both directions when the page is resized.
        listComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        return listComposite;
    }

    private Composite createListButtonsLayout(final Composite listComposite) {
        final Composite buttonsComposite = new Composite(listComposite, SWT.NONE);
        // GridLayout's default of one column stacks the buttons vertically, and zero margins keep
        // the first button level with the top of the tree.
        final GridLayout buttonslayout = new GridLayout();
        buttonslayout.marginWidth = 0;
        buttonslayout.marginHeight = 0;
        buttonsComposite.setLayout(buttonslayout);
        // VERTICAL_ALIGN_BEGINNING pins the button stack to the top instead of centering it
        // against the taller tree.
        buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        return buttonsComposite;
    }

    private Button createButtonWithText(final Composite buttonsComposite, final String text) {
        final Button button = new Button(buttonsComposite, SWT.PUSH);
        button.setText(text);
        // Applying the dialog font makes the buttons match the wizard's other text.
        Dialog.applyDialogFont(button);
        return button;
    }

    private CheckboxTreeViewer createListComponent(final Composite listComposite) {
        final CheckboxTreeViewer projectsList = new CheckboxTreeViewer(listComposite, SWT.BORDER);
        // Grabbing space in both directions lets the tree, not the button column, absorb any extra
        // room.
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The preferred size is about 25 characters wide and 10 lines tall, measured in the tree
        // control's own font; the layout can still stretch it beyond that.
        gridData.widthHint = new PixelConverter(projectsList.getControl()).convertWidthInCharsToPixels(25);
        gridData.heightHint = new PixelConverter(projectsList.getControl()).convertHeightInCharsToPixels(10);
        projectsList.getControl().setLayoutData(gridData);
        return projectsList;
    }


    /**
     * Holds the root-path row's widgets for the code that wires their behaviour; the factory keeps
     * no reference to them.
     */
    static class RootFragment {
        private Button radio;
        private Combo rootPathCombo;
        private Button browseRootButton;

        public RootFragment(final Button radio, final Combo path, final Button browse) {
            this.radio = radio;
            this.rootPathCombo = path;
            this.browseRootButton = browse;
        }

        public Button getRadioButton() {
            return radio;
        }

        public Button getBrowseButton() {
            return browseRootButton;
        }

        public Combo getRootPathCombo() {
            return rootPathCombo;
        }
    }

    /**
     * Holds the checkbox tree and its three buttons; like RootFragment, it only stores what the
     * factory created.
     */
    static class ProjectListComponent {
        public ProjectListComponent(final CheckboxTreeViewer projectList, final Button selectAll,
                                    final Button deselectAll, final Button refresh) {
            this.projectList = projectList;
            this.selectAll = selectAll;
            this.deselectAll = deselectAll;
            this.refresh = refresh;
        }

        public CheckboxTreeViewer getProjectList() {
            return projectList;
        }

        public Button getSelectAll() {
            return selectAll;
        }

        public Button getDeselectAll() {
            return deselectAll;
        }

        public Button getRefresh() {
            return refresh;
        }

        private CheckboxTreeViewer projectList;
        private Button selectAll;
        private Button deselectAll;
        private Button refresh;
    }

}
