/*
 * Fluent builder that fills in a single SWT FormData: each setter writes one field and returns the
 * builder, and build returns that same object.
 */
package com.epam.yplugin.utils.view.builders;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;

public class FormDataBuilder implements Builder<FormData> {

    private FormData formData;

    public FormDataBuilder() {
        this.formData = new FormData();
    }

    public FormDataBuilder top(FormAttachment top) {
        formData.top = top;
        return this;
    }

    public FormDataBuilder left(FormAttachment left) {
        formData.left = left;
        return this;
    }

    public FormDataBuilder right(FormAttachment right) {
        formData.right = right;
        return this;
    }

    public FormDataBuilder bottom(FormAttachment bottom) {
        formData.bottom = bottom;
        return this;
    }

    public FormDataBuilder height(int height) {
        formData.height = height;
        return this;
    }

    public FormDataBuilder width(int width) {
        formData.width = width;
        return this;
    }

    @Override
    public FormData build() {
        // Returns the held instance rather than a copy, so setter calls made after build still
        // change the FormData already handed out.
        return formData;
    }

}
