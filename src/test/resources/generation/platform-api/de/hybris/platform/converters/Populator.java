// Test data: a minimal stand-in of a platform type the generated classes use.
package de.hybris.platform.converters; public interface Populator<SOURCE, TARGET> { void populate(SOURCE source, TARGET target) throws de.hybris.platform.servicelayer.dto.converter.ConversionException; }
