/*
 * Empty interface: it declares no members, so implementing it adds no methods.
 */
package com.epam.yplugin.definition.model;

public interface DefinitionMarker {

}
