/*
 * Provides the Config tab: three titled, bordered text fields for the Solr URL, login and
 * password, each prefilled with a default. The fields are created in createView, which the base
 * constructor runs. obtainConfig copies their current text into a new HacConnection on every call,
 * so edits apply to the next request without any save step.
 */
package com.epam.yplugin.solr.view.tabitem;

import com.epam.yplugin.hac.model.HacConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class ConfigTabItem extends SolrConsoleTabItem {

    private static final String TITLE = "Config";
    /**
     * Preferred width in pixels of each field group; since no group grabs extra space, the single
     * grid column sizes to this hint instead of stretching with the tab.
     */
    private static final int WIDTH_HINT = 180;

    private static final String URL_TITLE = "URL";
    private static final String URL_TOOLTIP = "Solr url with or without port.";
    private static final String URL_DEFAULT = "https://localhost:8983/solr";

    private static final String LOGIN_TITLE = "Login";
    private static final String LOGIN_TOOLTIP = "Solr login";
    private static final String LOGIN_DEFAULT = "solradmin";

    private static final String PASSWORD_TITLE = "password";
    private static final String PASSWORD_TOOLTIP = "Solr password";
    private static final String PASSWORD_DEFAULT = "admin123";

    private Text urlText;
    private Text loginText;
    private Text passwordText;

    public ConfigTabItem(TabFolder parent, int style, int index) {
        super(parent, style, index);
    }

    public ConfigTabItem(TabFolder parent, int style) {
        super(parent, style);
    }

    @Override
    protected void createView() {
        setText(TITLE);

        Composite composite = new Composite(getParent(), SWT.NONE);
        setControl(composite);
        // One column, so the three groups stack vertically in creation order.
        composite.setLayout(new GridLayout(1, false));

        urlText = createGroupWrappedText(composite,
                URL_TITLE,
                URL_TOOLTIP,
                URL_DEFAULT,
                SWT.BORDER);

        loginText = createGroupWrappedText(composite,
                LOGIN_TITLE,
                LOGIN_TOOLTIP,
                LOGIN_DEFAULT,
                SWT.BORDER);

        passwordText = createGroupWrappedText(composite,
                PASSWORD_TITLE,
                PASSWORD_TOOLTIP,
                PASSWORD_DEFAULT,
                SWT.BORDER);
    }

    /**
     * Reads the widgets each time, so it must run on the UI thread after createView; an empty
     * field yields an empty string in the connection.
     */
    public HacConnection obtainConfig() {
        return new HacConnection(urlText.getText(),
                loginText.getText(),
                passwordText.getText());
    }

    private Text createGroupWrappedText(Composite parent,
                                        String title,
                                        String tooltipText,
                                        String defaultText,
                                        int textStyle) {
        // Fills the column horizontally and centers vertically, without grabbing extra space in
        // either direction.
        GridData layoutData = new GridData(SWT.FILL,
                SWT.CENTER,
                false,
                false,
                1,
                1);
        layoutData.widthHint = WIDTH_HINT;
        return createGroupWrappedText(parent, title, tooltipText, defaultText, textStyle, layoutData);
    }

    /**
     * The layout data is applied to the group, not the text, so it must suit the parent's layout,
     * here GridData for the GridLayout.
     */
    private Text createGroupWrappedText(Composite parent,
                                        String title,
                                        String tooltipText,
                                        String defaultText,
                                        int textStyle,
                                        Object layoutData) {
        Group group = new Group(parent, SWT.NONE);
        group.setToolTipText(tooltipText);
        group.setText(title);
        // FillLayout makes the single text widget occupy the whole group interior.
        group.setLayout(new FillLayout(SWT.HORIZONTAL));
        group.setLayoutData(layoutData);

        Text text = new Text(group, textStyle);
        // The tooltip is set on both the group and the text, so hovering either the title or the
        // field shows it.
        text.setToolTipText(tooltipText);
        text.setText(defaultText);

        return text;
    }
}
