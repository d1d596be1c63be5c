package com.epam.yplugin.generation.entity;

import com.epam.yplugin.definition.model.PropertyDefinition;

import java.util.List;
import java.util.Map;

/**
 * A property of a bean definition in spring configuration: name and value attributes, the other
 * attributes (for example "ref") and the beans of a nested list. Kept in the fields of
 * PropertyDefinition: the other attributes are its attributes, the list beans its values.
 */
public class BeanProperty extends PropertyDefinition {

    public void setOtherAttributes(Map<String, String> otherAttributes) {
        setAttributes(otherAttributes);
    }

    @SuppressWarnings("unchecked")
    public List<BeanDefinition> getBeans() {
        return getValues();
    }

    public void setBeans(List<BeanDefinition> beans) {
        setValues(beans);
    }
}
