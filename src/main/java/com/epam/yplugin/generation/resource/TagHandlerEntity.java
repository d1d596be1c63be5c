package com.epam.yplugin.generation.resource;

import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.xml.parser.ParseContext;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * State of one spring file parse, kept in the fields of ParseContext: the element stack is its
 * elements, the object stack its nodes, the ignore stack its names, ignoring inner tags is nested,
 * the ignored outer tag is rootName and the temporary list is listValues.
 */
@SuppressWarnings("unchecked")
public class TagHandlerEntity extends ParseContext {

    public Stack<String> getElementStack() {
        return getElements();
    }

    public Stack<Object> getObjectStack() {
        return getNodes();
    }

    public Stack<String> getIgnoreStack() {
        return getNames();
    }

    public boolean isIgnoreInnerTags() {
        return isNested();
    }

    public void setIgnoreInnerTags(boolean ignoreInnerTags) {
        setNested(ignoreInnerTags);
    }

    public String getIgnoreOuterTag() {
        return getRootName();
    }

    public void setIgnoreOuterTag(String ignoreOuterTag) {
        setRootName(ignoreOuterTag);
    }

    public List<BeanDefinition> getTemporaryList() {
        return getListValues();
    }

    public void setTemporaryList(List<BeanDefinition> temporaryList) {
        setListValues(temporaryList);
    }

    @Override
    public List<BeanDefinition> getBeans() {
        return super.getBeans();
    }

    @Override
    public Map<String, List<String>> getAliases() {
        return super.getAliases();
    }
}
