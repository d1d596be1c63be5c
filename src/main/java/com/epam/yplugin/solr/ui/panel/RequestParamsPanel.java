/*
 * Builds a panel with a handler field pinned to the bottom and, above it, a vertical split holding
 * a field-list editor and a raw URL parameter editor. Their text becomes the field array,
 * parameter map and handler name of a SearchRequest. createControl must run before fillRequest or
 * any getter, because the text widgets are assigned only there. The field editor rejects any edit
 * that leaves text which is neither empty nor a valid field list.
 */
package com.epam.yplugin.solr.ui.panel;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

import com.epam.yplugin.hac.model.SearchRequest;
import com.epam.yplugin.ui.form.widget.Buildable;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;
import com.epam.yplugin.ui.form.widget.StyledTextPanel;

public class RequestParamsPanel extends AbstractQueryPanel {

    private static final String FIELD_SEPARATOR_PATTERN = "[ ,;]";
    /**
     * Matches one or more tokens, each made of word characters and parentheses or a lone asterisk,
     * and each followed by one separator or the end. So "pk,catalogId" and "pk," pass, but "pk,
     * catalogId" fails because two separators need a token between them.
     */
    private static final String FIELD_LIST_PATTERN = "(([\\w()]+|\\*)(" + FIELD_SEPARATOR_PATTERN + "|$))+";
    //handler control
    private static final String HANDLER_PREFIX = "qt=";
    private static final String DEFAULT_HANDLER = "select";
    private static final String DEFAULT_HANDLER_VALUE = "select";
    private static final String HANDLER_TIP = "Request handler in solrconfig.xml.";

    //result fields
    private static final String FIELDS_PREFIX = "fl=";
    private static final String DEFAULT_FIELDS = "pk,catalogId,catalogVersion";
    private static final String FIELDS_TIP = "Field list, comma separated.";

    //url params
    private static final String PARAMS_TIP = "Raw url parameters";
    private static final String PARAMS_EXAMPLE = "key1=val1&key2=val2";
    private static final String PARAMS_TIP_TEXT = "Raw url parameters";
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private StyledText fieldsText;
    private StyledText paramsText;
    private StyledText handlerText;

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        Buildable.toolkit.adapt(container);
        Buildable.toolkit.paintBordersFor(container);
        container.setLayout(new FormLayout());

        handlerText = new StyledTextPanel(container, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
                .setLayoutData(new FormDataBuilder().left(new FormAttachment(0, 3))
                        .bottom(new FormAttachment(100, -3))
                        .right(new FormAttachment(100, -3))
                        .build())
                .setTitle(HANDLER_PREFIX)
                .decorate(DEFAULT_HANDLER_VALUE)
                .setTooltip(HANDLER_TIP)
                .setText(DEFAULT_HANDLER)
                .complete();

        SashForm editors = new SashForm(container, SWT.VERTICAL);
        // The bottom edge attaches 3 pixels above the handler widget's parent, so the editors fill
        // the space over the handler row.
        editors.setLayoutData(new FormDataBuilder().top(new FormAttachment(0, 3))
                .left(new FormAttachment(0, 3))
                .bottom(new FormAttachment(handlerText.getParent(), -3))
                .right(new FormAttachment(100, -3))
                .build());

        Buildable.toolkit.adapt(editors);
        Buildable.toolkit.paintBordersFor(editors);
        fieldsText = new StyledTextPanel(editors, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
                .setTitle(FIELDS_PREFIX)
                .setTooltip(FIELDS_TIP)
                .setText(DEFAULT_FIELDS)
                .complete();
        // Empty text is allowed so the list can be cleared, and getFields then returns null.
        fieldsText.addVerifyListener(createVerifyListener((Predicate<String>)
                s -> s.isEmpty() || s.matches(FIELD_LIST_PATTERN)));

        paramsText = new StyledTextPanel(editors, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
                .setTitle(PARAMS_TIP_TEXT)
                .setTooltip(PARAMS_TIP)
                .setText(PARAMS_EXAMPLE)
                .complete();

        // The field list gets three fifths of the split height and the raw parameters get two
        // fifths.
        editors.setWeights(new int[]{3, 2});

    }

    /**
     * Splits the raw text on "&", drops empty pieces and splits each piece on "=", so "a=1&&b"
     * gives {a=1, b=""}. For "a=b=c" only "b" is kept as the value. A repeated key makes
     * Collectors.toMap throw IllegalStateException.
     */
    private Map parseParams() {
        return Arrays.stream(getRawParams().split(PARAM_SEPARATOR))
                .filter(s -> !s.isEmpty())
                .map(s -> s.split(KEY_VALUE_SEPARATOR))
                .collect(Collectors.toMap(
                        s -> s[0],
                        s -> s.length > 1 ? s[1] : ""));
    }

    @Override
    public void fillRequest(SearchRequest request) {
        request.setFields(getFields());
        request.setExtraParams(parseParams());
        request.setRequestHandler(getHandler());
    }

    public String getHandler() {
        return handlerText.getText();
    }

    public String[] getFields() {
        // Returns null for empty text. Otherwise it drops one trailing separator and splits on
        // each single separator, so "pk,catalogId," gives [pk, catalogId].
        if (fieldsText.getText().isEmpty()) {
            return null;
        } else {
            String text = fieldsText.getText();
            if (text.substring(text.length() - 1).matches(FIELD_SEPARATOR_PATTERN)) {
                text = text.substring(0, text.length() - 1);
            }
            return text.split(FIELD_SEPARATOR_PATTERN);
        }
    }

    public String getRawParams() {
        return paramsText.getText();
    }

}
