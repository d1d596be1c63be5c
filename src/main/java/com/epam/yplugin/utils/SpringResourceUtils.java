/*
 * Finds Spring XML resources in the Eclipse workspace and turns them into bean definitions for
 * converters and interceptors. Each resource that fails to parse is skipped, and its exception
 * goes into a static list. Each get...FromResources call resets that list first, so
 * findErrorsDuringParsing and getLastParsingExceptions describe only the most recent call. For
 * converters, parent beans and aliases are then linked across all parsed resources, and
 * getTargetClassFromBean follows those parent links.
 */
package com.epam.yplugin.utils;

import com.epam.yplugin.exception.SpringXmlParseException;
import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.resource.SpringResourceParser;
import com.epam.yplugin.generation.resource.SpringResourceProxyVisitor;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class SpringResourceUtils {

    private static final String RESOURCE_SPRING_XML = "/resources/%s-spring.xml";

    private static final String PARSING_ERROR_POPUP_HEADER_TEXT =
            "Errors occured during parsing spring resource files: ";

    private static final String WARNING_PARSING_MESSAGE = "\n\n%s:\n\"%s\"";

    /**
     * Replaced rather than cleared at the start of each parse run, so a list obtained earlier
     * keeps its old exceptions.
     */
    private static List<SpringXmlParseException> lastParsingExceptions = new ArrayList<>();

    private static SpringResourceUtils instance;

    private SpringResourceUtils() {

    }

    /**
     * Created on first use; synchronized so that concurrent first calls all get one instance.
     */
    public static synchronized SpringResourceUtils getInstance()
    {
        if ( instance == null )
        {
            instance = new SpringResourceUtils();
        }
        return instance;
    }

    public Deque<IResource> findSpringResourcesInWorkspace() throws CoreException
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        SpringResourceProxyVisitor visitor = new SpringResourceProxyVisitor();

        // The visitor first sees the root proxy. The top-level members are visited only when it
        // returns true.
        if ( visitor.visit( root.createProxy() ) )
        {
            for ( final IResource member : root.members() )
            {
                // Inaccessible members, such as closed projects, are skipped. NONE passes no
                // member flags to accept.
                if ( member.isAccessible() )
                {
                    member.accept( visitor, IResource.NONE );
                }
            }
        }

        return visitor.getResult();
    }

    public IResource findCoreSpringResourceInProject( final IProject project )
    {
        // Project foo gives the handle /resources/foo-spring.xml inside that project; Eclipse
        // returns the handle whether or not the file exists.
        return project.getFile( String.format( RESOURCE_SPRING_XML, project.getName() ) );
    }

    public List<BeanDefinition> getConverterBeanDefinitionsFromResources( Deque<IResource> resources )
    {
        lastParsingExceptions = new ArrayList<>();
        List<BeanDefinition> beans = new ArrayList<>();
        Map<String, List<String>> aliases = new HashMap<>();
        for ( final IResource resource : resources )
        {
            try
            {
                // Each resource is parsed twice, once for its beans and once for its aliases. An
                // exception from either call is recorded and ends the work on that resource.
                beans.addAll( getParser().parseSpringConverterBeans( resource ).getBeans() );
                // putAll lets a later resource's alias list replace an earlier one stored under
                // the same bean name.
                aliases.putAll( getParser().parseSpringConverterBeans( resource ).getAliases() );
            }
            catch ( final SpringXmlParseException e )
            {
                lastParsingExceptions.add( e );
            }
        }
        // Linking runs only after every resource is read, so a parent or alias may come from a
        // different file than the child bean.
        populateBeans( beans, aliases );
        return beans;
    }

    public List<BeanDefinition> getInterceptorBeanDefinitionsFromResources( Deque<IResource> resources )
    {
        lastParsingExceptions = new ArrayList<>();
        List<BeanDefinition> beans = new ArrayList<>();
        for ( final IResource resource : resources )
        {
            try
            {
                beans.addAll( getParser().parseSpringInterceptorMappingBeans( resource ).getBeans() );
            }
            catch ( final SpringXmlParseException e )
            {
                lastParsingExceptions.add( e );
            }
        }
        return beans;
    }

    public String getTargetClassFromBean( final BeanDefinition beanDefinition )
    {
        String result = null;
        // A bean's own targetClass property wins; otherwise the parent chain is climbed. A child
        // without targetClass whose parent sets it to x.ProductData returns x.ProductData. The
        // result is null when no bean in the chain sets it.
        if ( beanDefinition.getProperty( "targetClass" ) != null )
        {
            result = beanDefinition.getProperty( "targetClass" ).getValue();
        }
        else
        {
            if ( beanDefinition.getParent() != null )
            {
                result = getTargetClassFromBean( beanDefinition.getParent() );
            }
        }
        return result;
    }

    private void populateBeans( List<BeanDefinition> beans,
            Map<String, List<String>> aliases )
    {
        for ( BeanDefinition childBean : beans )
        {
            populateParent( beans, childBean );
            populateAlias( aliases, childBean );
        }
    }

    private void populateAlias( Map<String, List<String>> aliases, BeanDefinition childBean )
    {
        if ( aliases.containsKey( childBean.getNameOrId() ) )
        {
            // Only the first alias listed under the bean's name or id is kept.
            childBean.setAlias( aliases.get( childBean.getNameOrId() ).iterator().next() );
        }
    }

    private void populateParent( List<BeanDefinition> beans, BeanDefinition childBean )
    {
        if ( !childBean.containsAttribute( "parent" ) )
        {
            return;
        }
        else
        {
            // The loop does not stop at a match, so when several beans share the referenced name
            // or id, the last one in the list becomes the parent.
            for ( BeanDefinition parentBean : beans )
            {
                if ( areBeansRelated( childBean, parentBean ) )
                {
                    childBean.setParent( parentBean );
                }
            }
        }
    }

    private boolean areBeansRelated( BeanDefinition childBean, BeanDefinition parentBean )
    {
        // The child's parent attribute may match either the name or the id of the candidate bean.
        if ( childBean.containsAttribute( "parent" )
                && ( childBean.getAttribute( "parent" ).equals( parentBean.getAttribute( "name" ) )
                        || childBean.getAttribute( "parent" ).equals( parentBean.getAttribute( "id" ) ) ) )
        {
            return true;
        }
        return false;
    }

    /**
     * A new parser is created for each call, so no parser state carries over between resources.
     */
    private SpringResourceParser getParser()
    {
        return new SpringResourceParser();
    }

    public String findErrorsDuringParsing()
    {
        // An empty string means the last parse run recorded no failures.
        if ( !getLastParsingExceptions().isEmpty() )
        {
            return createWarningMessage();
        }
        return "";
    }

    private String createWarningMessage()
    {
        StringBuilder stringBuilder = new StringBuilder( PARSING_ERROR_POPUP_HEADER_TEXT );
        for ( SpringXmlParseException e : getLastParsingExceptions() )
        {
            // Each failure adds a blank line, the resource name followed by a colon, and then the
            // quoted message on its own line.
            stringBuilder.append( String.format( WARNING_PARSING_MESSAGE, e.getResource().getName(), e.getMessage() ) );
        }
        return stringBuilder.toString();
    }

    public List<SpringXmlParseException> getLastParsingExceptions()
    {
        return lastParsingExceptions;
    }
}
