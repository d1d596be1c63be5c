/*
 * Provides a settings tab with three bordered text fields for the Solr URL, login and password,
 * each prefilled with a default and stacked in a one-column grid. Each field sits in a titled
 * group that serves as its label. getSettings builds a new HacConnection from the current field
 * contents on every call, so edits apply to the next request with no save step.
 */
package com.epam.yplugin.solr.view.tab;

import com.epam.yplugin.hac.model.HacConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class ConfigTab extends BaseTab {
    private static final String TITLE = "Config";

    /**
     * Preferred width in pixels of each field group.
     */
    private static final int TEXT_WIDTH_HINT = 180;

    private static final String URL_LABEL = "URL";
    private static final String URL_TOOLTIP = "Solr url with or without port.";
    private static final String DEFAULT_URL = "https://localhost:8983/solr";

    private static final String LOGIN_LABEL = "Login";
    private static final String LOGIN_TOOLTIP = "Solr login";
    private static final String DEFAULT_LOGIN = "solradmin";

    private static final String PASSWORD_LABEL = "password";
    private static final String PASSWORD_TOOLTIP = "Solr password";
    private static final String DEFAULT_PASSWORD = "admin123";

    private Text urlText;
    private Text loginText;
    private Text passwordText;

    public ConfigTab(TabFolder parent, int style, int index) {
        super(parent, style, index);
    }

    public ConfigTab(TabFolder parent, int style) {
        super(parent, style);
    }

    @Override
    protected void createControl() {
        setText(TITLE);

        // The content composite is a child of the tab folder and becomes this tab's control.
        Composite grid = new Composite(getParent(), SWT.NONE);
        setControl(grid);
        grid.setLayout(new GridLayout(1, false));

        urlText = createTextField(grid, URL_LABEL, URL_TOOLTIP, DEFAULT_URL, SWT.BORDER);
        loginText = createTextField(grid, LOGIN_LABEL, LOGIN_TOOLTIP, DEFAULT_LOGIN, SWT.BORDER);
        passwordText = createTextField(grid, PASSWORD_LABEL, PASSWORD_TOOLTIP, DEFAULT_PASSWORD, SWT.BORDER);
    }

    public HacConnection getSettings() {
        // Valid only after createControl has run; the three values are passed on exactly as typed,
        // with no trimming or checks.
        return new HacConnection(urlText.getText(), loginText.getText(), passwordText.getText());
    }

    private Text createTextField(Composite grid, String label, String tooltip, String value, int style) {
        // Fills its cell horizontally and centers vertically without grabbing extra space, so the
        // group stays near the 180 px width hint.
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        layoutData.widthHint = TEXT_WIDTH_HINT;

        return createTextFieldWithLayout(grid, label, tooltip, value, style, layoutData);
    }

    private Text createTextFieldWithLayout(Composite grid, String label, String tooltip, String value, int style, Object layoutData) {
        // The tooltip goes on both the group and the text, so hovering over the title or the field
        // shows it.
        Group group = new Group(grid, SWT.NONE);
        group.setToolTipText(tooltip);
        group.setText(label);
        // FillLayout makes the single text widget fill the whole group.
        group.setLayout(new FillLayout(SWT.HORIZONTAL));
        group.setLayoutData(layoutData);

        Text text = new Text(group, style);
        text.setToolTipText(tooltip);
        text.setText(value);

        return text;
    }
}
