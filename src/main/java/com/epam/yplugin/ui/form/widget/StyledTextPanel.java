/*
 * Wraps a StyledText in a titled Group that it fills, and shows the text's vertical scroll bar
 * only while the content is taller than the widget. The constructor wires resize and modify
 * listeners. The fluent setters then set the title, tooltip, text, hint and layout data, and
 * complete adapts both widgets to the shared form toolkit and returns the StyledText. Layout data
 * goes on the group because the group, not the text, is the child of the given parent.
 */
package com.epam.yplugin.ui.form.widget;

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

/**
 * Helper class to construct {@link StyledText} form component.
 */
public class StyledTextPanel implements Buildable {

    private Group group;
    private StyledText text;

    public StyledTextPanel(Composite parent, int style) {
        group = new Group(parent, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        group.setLayout(fillLayout);

        text = new StyledText(group, style);
        text.addListener(SWT.Resize, this::updateVerticalBar);
        text.addListener(SWT.Modify, this::updateVerticalBar);
    }

    /**
     * Compares the full widget height (client area plus trim) with the wrapped content height at
     * the current width. For example, a trim height of 100 and a content height of 140 shows the
     * bar, while a content height of 60 hides it. A text created without SWT.V_SCROLL has no bar,
     * so nothing happens.
     */
    private void updateVerticalBar(Event event) {
        StyledText text = (StyledText) event.widget;
        Rectangle area = text.getClientArea();
        Rectangle trim = text.computeTrim(area.x, area.y, area.width, area.height);
        Point scrollSize = text.computeSize(area.width, SWT.DEFAULT, true);
        if (Objects.nonNull(text.getVerticalBar())) {
            text.getVerticalBar().setVisible(trim.height <= scrollSize.y);
            // Only after edits, the group is laid out again so the changed bar takes effect, and
            // the selection is scrolled into view.
            if (event.type == SWT.Modify) {
                text.getParent().layout(true);
                text.showSelection();
            }
        }
    }

    /**
     * Set title for related {@link Group} component.
     */
    public StyledTextPanel setTitle(String text) {
        group.setText(text);
        return this;
    }

    /**
     * Set tooltip for related StyledText component.
     */
    public StyledTextPanel setTooltip(String text) {
        group.setToolTipText(text);
        this.text.setToolTipText(text);
        return this;
    }

    /**
     * Set text into related StyledText component.
     */
    public StyledTextPanel setText(String text) {
        this.text.setText(text);
        return this;
    }

    /**
     * Attach a hint painter with the given hint to related StyledText component.
     */
    public StyledTextPanel decorate(String hint) {
        new HintPainter(text, hint);
        return this;
    }

    public StyledTextPanel setLayoutData(Object data) {
        group.setLayoutData(data);
        return this;
    }

    /**
     * Adapt related widgets to the form toolkit and return the StyledText component.
     */
    public StyledText complete() {
        toolkit.adapt(group);
        toolkit.paintBordersFor(group);

        toolkit.adapt(text, true, true);
        return text;
    }

    @Override
    public Object build() {
        return this.complete();
    }
}
