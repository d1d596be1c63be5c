/*
 * Builds a StyledText inside a titled group that it fills, with fluent setters for the group's
 * title and tool tip, the text's content and placeholder, and the group's layout data. The
 * constructor creates both widgets and registers one listener that toggles the vertical scroll bar
 * on resize and on edits. Build then adapts both widgets to the shared form toolkit and returns
 * the text.
 */
package com.epam.yplugin.utils.view.builders;

import com.epam.yplugin.hint.HintPainter;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;

public class GroupTitledTextBuilder implements Builder<StyledText> {

    private Group group;
    private StyledText text;

    public GroupTitledTextBuilder(Composite parent, int textStyle) {
        group = new Group(parent, SWT.NONE);
        group.setLayout(new FillLayout());
        text = new StyledText(group, textStyle);
        text.addListener(SWT.Resize, this::scrollBarListener);
        text.addListener(SWT.Modify, this::scrollBarListener);
    }

    // Shows the vertical scroll bar only when the content does not fit the visible area
    private void scrollBarListener(Event event) {
        StyledText text = (StyledText) event.widget;
        Rectangle clientArea = text.getClientArea();
        Rectangle computeArea = text.computeTrim(
                clientArea.x,
                clientArea.y,
                clientArea.width,
                clientArea.height);
        Point point = text.computeSize(clientArea.width, SWT.DEFAULT, true);

        if (Objects.nonNull(text.getVerticalBar())) {
            // The bar shows when the trimmed client height is at most the content's preferred
            // height at the current width; for example, a trim height of 100 against content of
            // 120 shows it.
            text.getVerticalBar().setVisible(computeArea.height <= point.y);
            if (event.type == SWT.Modify) {
                // After an edit the parent is laid out again and the selection scrolled into view
                // so the caret stays visible.
                text.getParent().layout(true);
                text.showSelection();
            }
        }
    }

    public GroupTitledTextBuilder title(String title) {
        group.setText(title);
        return this;
    }

    public GroupTitledTextBuilder toolTip(String toolTip) {
        group.setToolTipText(toolTip);
        text.setToolTipText(toolTip);
        return this;
    }

    public GroupTitledTextBuilder text(String textValue) {
        text.setText(textValue);
        return this;
    }

    public GroupTitledTextBuilder placeholder(String placeholderValue) {
        new HintPainter(text, placeholderValue);
        return this;
    }

    public GroupTitledTextBuilder layoutData(Object layoutData) {
        group.setLayoutData(layoutData);
        return this;
    }

    @Override
    public StyledText build() {
        FORM_TOOLKIT.adapt(group);
        FORM_TOOLKIT.paintBordersFor(group);
        FORM_TOOLKIT.adapt(text, true, true);
        return text;
    }

}
