// Stand-in (stubs/platform-api): a minimal declaration of a platform type the generated classes use.
package de.hybris.platform.converters; public interface Populator<SOURCE, TARGET> { void populate(SOURCE source, TARGET target) throws de.hybris.platform.servicelayer.dto.converter.ConversionException; }
