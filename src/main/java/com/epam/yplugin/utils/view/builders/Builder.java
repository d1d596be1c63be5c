/*
 * Builder contract whose implementors share one form toolkit bound to the current display.
 */
package com.epam.yplugin.utils.view.builders;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface Builder<T> {

    FormToolkit FORM_TOOLKIT = new FormToolkit(Display.getCurrent());

    T build();

}
