package com.epam.yplugin.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReflectionUtils {

    private final static String GETTER_PREFIX = "get";
    private final static String SETTER_PREFIX = "set";
    private final static int NUMBER_OF_PARAMETERS = 1;

    /**
     * Finds not collection type (return type of common method not assignable
     * to Collection) common method for two methods. Here a similar function:</br>
     * <i>[return type of common method ] func(source type that converted to
     * target) {}</i>
     * 
     * @param targetMethod Setter method that accepts attribute type
     * @param sourceClass Bean where method will be taken from (from source bean
     *            to target)
     * @return not collection type common method if found null otherwise
     */
    public Method findMostAppropriateMethod( final Method targetMethod, Class<?> sourceClass )
    {
        Method suggestedMethod = getCommonMethod( targetMethod, sourceClass );
        if ( suggestedMethod != null
                && getReturnType( suggestedMethod ).isAssignableFrom( getParameterType( targetMethod ) )
                && !Collection.class.isAssignableFrom( getReturnType( suggestedMethod ) ) )
        {
            return suggestedMethod;
        }
        return null;
    }

    private Method getCommonMethod( final Method targetMethod, Class<?> sourceClass )
    {
        try
        {
            return sourceClass.getMethod(
                    new StringBuilder( GETTER_PREFIX ).append( getMethodNameWithoutPrefix( targetMethod ) ).toString(),
                    new Class<?>[0] );
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    private String getMethodNameWithoutPrefix( Method targetMethod )
    {
        return targetMethod.getName().substring( SETTER_PREFIX.length() );
    }

    public Class<?> getReturnType( final Method converterMethod )
    {
        return converterMethod.getReturnType();
    }

    public Class<?> getParameterType( final Method targetMethod )
    {
        return targetMethod.getParameterTypes()[0];
    }

    public List<Method> getSetterMethods( final Class<?> clazz )
    {
        return getMethodsWithPrefix( clazz, SETTER_PREFIX );
    }

    public List<Method> getGetterMethods( final Class<?> clazz )
    {
        return getMethodsWithPrefix( clazz, GETTER_PREFIX );
    }

    private List<Method> getMethodsWithPrefix( final Class<?> clazz, final String prefix )
    {
        final List<Method> methods = new ArrayList<>();
        for ( final Method method : clazz.getMethods() )
        {
            if ( isStartingWithPrefix( method, prefix )
                    && ( SETTER_PREFIX.equals( prefix ) ? hasOneParameter( method ) : method.getParameterTypes().length == 0 ) )
            {
                methods.add( method );
            }
        }
        return methods;
    }

    private boolean isStartingWithPrefix( final Method method, final String prefix )
    {
        return method.getName().startsWith( prefix );
    }

    private boolean hasOneParameter( final Method method )
    {
        return method.getParameterTypes().length == NUMBER_OF_PARAMETERS;
    }
}
