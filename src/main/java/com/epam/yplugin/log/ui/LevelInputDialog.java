package com.epam.yplugin.log.ui;

import java.util.Objects;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that reads values before closing
 */
public class LevelInputDialog extends TitleAreaDialog {

    private Text inputText;
    private String value;
    private String title;
    private String message;

    /**
     * @param title setter for title property
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param inputMessage setter for inputMessage property
     */
    public void setInputMessage(String inputMessage) {
        this.message = inputMessage;
    }


    public LevelInputDialog(Shell parentShell) {
        super(parentShell);
    }

    // applies the stored title and message once the dialog has been created
    @Override
    public void create() {
        super.create();
        // super.setTitle is needed because this class's setTitle only stores the text. It must
        // come after super.create, since the title area exists only then.
        super.setTitle(title);
        if (Objects.nonNull(message)) {
            // A null message leaves the title area's default message.
            setMessage(message, IMessageProvider.INFORMATION);
        }
    }

    // override to create this page's visual components
    @Override
    protected Control createDialogArea(Composite parent) {
        // create the page's component

        // create a composite with standard margins and spacing
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        container.setLayout(new GridLayout(1, true));

        // Multi-line input is kept as typed. Only updateLevelPattern trims it, and only at the
        // ends.
        inputText = new Text(container, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        inputText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        return area;
    }


    @Override
    protected boolean isResizable() {
        return true;
    }

    // save content of the Text fields because they get disposed
    // as soon as the Dialog closes

    private void readInput() {
        value = this.inputText.getText();
    }

    @Override
    protected void okPressed() {
        readInput();
        super.okPressed();
    }

    /**
     * @return the value
     */
    public String getValue() {
        // Null until OK is first pressed. After a Cancel it still holds the last text accepted
        // with OK.
        return value;
    }
}
