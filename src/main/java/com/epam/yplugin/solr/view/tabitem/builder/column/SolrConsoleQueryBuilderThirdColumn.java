/*
 * Builds the right column: a qt= request-handler field pinned to the bottom, with a vertical sash
 * above it holding the fl= field list over a raw URL parameter box. fillQueryData copies the field
 * list, the parsed raw parameters and the handler text into a SearchRequest, and createView must
 * run before it or any getter. Field-list edits are checked as they are typed, so the text stays a
 * chain of field tokens.
 */
package com.epam.yplugin.solr.view.tabitem.builder.column;

import com.epam.yplugin.hac.model.SearchRequest;
import static com.epam.yplugin.utils.view.builders.Builder.FORM_TOOLKIT;
import com.epam.yplugin.utils.view.builders.FormDataBuilder;
import com.epam.yplugin.utils.view.builders.GroupTitledTextBuilder;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class SolrConsoleQueryBuilderThirdColumn extends SolrConsoleQueryBuilderColumn {
	private static final String FIELD_NAME_DELIMITER_REGEX = "[ ,;]";
	/**
	 * Each token is word characters and parentheses, or a lone *, followed by one space, comma or
	 * semicolon or by the end; "pk,name," passes while "pk, name" and "pk,,name" fail.
	 */
	private static final String FIELD_NAME_REGEX = "(([\\w()]+|\\*)([ ,;]|$))+";
	private static final String REQUEST_HANDLER_TITLE = "qt=";
	private static final String REQUEST_HANDLER_DEFAULT = "select";
	private static final String REQUEST_HANDLER_PLACEHOLDER = "select";
	private static final String REQUEST_HANDLER_TOOLTIP = "Request handler in solrconfig.xml.";
	private static final String FIELD_LIST_TITLE = "fl=";
	private static final String FIELD_LIST_PLACEHOLDER = "pk,catalogId,catalogVersion";
	private static final String FIELD_LIST_TOOLTIP = "Field list, comma separated.";
	private static final String RAW_PARAMETERS_TITLE = "Raw url parameters";
	private static final String RAW_PARAMETERS_PLACEHOLDER = "key1=val1&key2=val2";
	private static final String RAW_PARAMETERS_TOOLTIP = "Raw url parameters";
	private static final String URL_PARAM_DELIMITER = "&";
	private static final String RAW_PARAM_PAIR_DELIMITER = "=";
	private StyledText fieldListText;
	private StyledText rawParametersText;
	private StyledText requestHandlerText;

	@Override
	public void createView(Composite parent) {
		Composite thirdRowComposite = new Composite(parent, SWT.NONE);
		FORM_TOOLKIT.adapt(thirdRowComposite);
		FORM_TOOLKIT.paintBordersFor(thirdRowComposite);
		thirdRowComposite.setLayout(new FormLayout());

		// Made before the sash because the sash's bottom attaches to this field's container.
		requestHandlerText = new GroupTitledTextBuilder(thirdRowComposite, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
				.layoutData(new FormDataBuilder()
						.left(new FormAttachment(0, 3))
						.bottom(new FormAttachment(100, -3))
						.right(new FormAttachment(100, -3))
						.build())
				.title(REQUEST_HANDLER_TITLE)
				.text(REQUEST_HANDLER_DEFAULT)
				.toolTip(REQUEST_HANDLER_TOOLTIP)
				.placeholder(REQUEST_HANDLER_PLACEHOLDER)
				.build();

		SashForm fieldListRawParametersSashForm = new SashForm(thirdRowComposite, SWT.VERTICAL);
		// Attaches to the text's parent rather than the text itself, so the sash ends just above
		// the container holding the handler field.
		fieldListRawParametersSashForm.setLayoutData(new FormDataBuilder()
				.top(new FormAttachment(0, 3))
				.left(new FormAttachment(0, 3))
				.bottom(new FormAttachment(requestHandlerText.getParent(), -3))
				.right(new FormAttachment(100, -3))
				.build());
		FORM_TOOLKIT.adapt(fieldListRawParametersSashForm);
		FORM_TOOLKIT.paintBordersFor(fieldListRawParametersSashForm);

		fieldListText = new GroupTitledTextBuilder(fieldListRawParametersSashForm, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
				.title(FIELD_LIST_TITLE)
				.toolTip(FIELD_LIST_TOOLTIP)
				.placeholder(FIELD_LIST_PLACEHOLDER)
				.build();
		// Empty is allowed so the list can be cleared, which getFields then reads as null.
		fieldListText.addVerifyListener(createTextVerifyHandler(s -> s.isEmpty() || s.matches(FIELD_NAME_REGEX)));

		rawParametersText = new GroupTitledTextBuilder(fieldListRawParametersSashForm, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL)
				.title(RAW_PARAMETERS_TITLE)
				.toolTip(RAW_PARAMETERS_TOOLTIP)
				.placeholder(RAW_PARAMETERS_PLACEHOLDER)
				.build();
		// The field list gets three fifths of the sash height, the raw parameters two fifths.
		fieldListRawParametersSashForm.setWeights(new int[] { 3, 2 });
	}

	/**
	 * Splits on "&", then each part at its first "=", so "a=b=c&d" gives key a with value "b=c"
	 * and key d with "". Text is not decoded. Empty text gives an empty map because the single
	 * empty piece is filtered out, and a repeated key makes toMap throw IllegalStateException.
	 */
	private Map<String, String> getRawParameters() {
		return Arrays.stream(getRawParametersText().split(URL_PARAM_DELIMITER))
				.filter(str -> !str.isEmpty())
				.map(item -> item.split(RAW_PARAM_PAIR_DELIMITER, 2))
				.collect(Collectors.toMap(pair -> pair[0], pair -> pair.length > 1 ? pair[1] : ""));
	}

	@Override
	public void fillQueryData(SearchRequest queryData) {
		queryData.setFields(getFields());
		// getRawParameters can throw on a repeated key after the fields are already set.
		queryData.setExtraParams(getRawParameters());
		queryData.setRequestHandler(getRequestHandler());
	}

	public String getRequestHandler() {
		return requestHandlerText.getText();
	}

	public String[] getFields() {
		// Empty text gives null, not an empty array. One trailing delimiter is removed before
		// splitting, so "pk,name," gives [pk, name].
		if (fieldListText.getText().isEmpty())
			return null;
		String rawText = fieldListText.getText();

		if (rawText.substring(rawText.length() - 1).matches(FIELD_NAME_DELIMITER_REGEX))
			rawText = rawText.substring(0, rawText.length() - 1);
		return rawText.split(FIELD_NAME_DELIMITER_REGEX);
	}

	public String getRawParametersText() {
		return rawParametersText.getText();
	}
}
