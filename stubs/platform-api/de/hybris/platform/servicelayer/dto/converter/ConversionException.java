// Stand-in (stubs/platform-api): a minimal declaration of a platform type the generated classes use.
package de.hybris.platform.servicelayer.dto.converter; public class ConversionException extends RuntimeException {}
