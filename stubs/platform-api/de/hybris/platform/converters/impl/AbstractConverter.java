// Stand-in (stubs/platform-api): a minimal declaration of a platform type the generated classes use.
package de.hybris.platform.converters.impl; public abstract class AbstractConverter<SOURCE, TARGET> implements de.hybris.platform.converters.Populator<SOURCE, TARGET> {}
