/*
 * Names of XML attributes and elements found in Spring bean configuration files, grouped into two
 * nested interfaces. The fields are implicitly public static final String constants.
 */
package com.epam.yplugin.generation.entity;

public interface SpringConstants {

    interface Attributes {
        /**
         * Keys used with BeanDefinition attribute maps, for example ID, NAME and CLASS in
         * getNameOrId and getClassName.
         */
        String REPLACED_INTERCEPTORS = "replacedInterceptors";

        String TARGET_CLASS = "targetClass";

        String ORDER_NUMBER = "order";

        String INTERCEPTOR = "interceptor";

        String POPULATORS = "populators";

        String TYPE_CODE = "typeCode";

        String ABSTRACT = "abstract";

        String PARENT = "parent";

        String ALIAS = "alias";

        String MERGE = "merge";

        String VALUE = "value";

        String CLASS = "class";

        String BEAN = "bean";

        String NAME = "name";

        String ID = "id";
    }

    interface Tags {

        /**
         * Element names; BEAN and ALIAS have the same values as their counterparts in Attributes.
         */
        String PROPERTY = "property";

        String ALIAS = "alias";

        String BEANS = "beans";

        String BEAN = "bean";

        String LIST = "list";

        String REF = "ref";
    }
}
