// Test data: a minimal stand-in of a platform type the generated classes use.
package de.hybris.platform.converters.impl; public abstract class AbstractConverter<SOURCE, TARGET> implements de.hybris.platform.converters.Populator<SOURCE, TARGET> {}
