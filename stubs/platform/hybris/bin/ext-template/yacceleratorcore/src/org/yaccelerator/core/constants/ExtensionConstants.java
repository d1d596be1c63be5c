// Stand-in of the platform layout (stubs/platform/README.md): a template extension's class (copied by bin/platform/build.xml).
package org.yaccelerator.core.constants;

public final class ExtensionConstants
{
	public static final String EXTENSIONNAME = "yacceleratorcore";

	private ExtensionConstants()
	{
	}
}
