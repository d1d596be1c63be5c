package com.epam.yplugin.ui.form.widget;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Basic interface that should be implemented by each form component.
 */
public interface Buildable {

    /**
     * Interface fields are implicitly static and final, so every implementer shares this one
     * toolkit.
     */
    FormToolkit toolkit = new FormToolkit(Display.getCurrent());

    /**
     * Compose related component and return it.
     */
    Object build();
}
