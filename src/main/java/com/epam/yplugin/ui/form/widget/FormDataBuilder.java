/*
 * Builds one SWT FormData through chained setters: each with method writes a single field of the
 * wrapped instance and returns the builder, and getFormData or build returns that same instance.
 * Fields that are never set keep the FormData defaults.
 */
package com.epam.yplugin.ui.form.widget;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;

/**
 * Helper class to compose {@link FormData} container.
 */
public class FormDataBuilder implements Buildable {

    /**
     * Created once per builder and never replaced, so with calls made after build also change the
     * FormData already returned.
     */
    private FormData formData;

    public FormDataBuilder() {
        formData = new FormData();
    }

    public FormDataBuilder withTop(FormAttachment top) {
        formData.top = top;
        return this;
    }

    public FormDataBuilder withLeft(FormAttachment left) {
        formData.left = left;
        return this;
    }

    public FormDataBuilder withRight(FormAttachment right) {
        formData.right = right;
        return this;
    }

    public FormDataBuilder withBottom(FormAttachment bottom) {
        formData.bottom = bottom;
        return this;
    }

    public FormDataBuilder withHeight(int height) {
        formData.height = height;
        return this;
    }

    public FormDataBuilder withWidth(int width) {
        formData.width = width;
        return this;
    }

    public FormData getFormData() {
        return formData;
    }

    /**
     * Alias for {@link #getFormData()}.
     */
    @Override
    public Object build() {
        return getFormData();
    }
}
