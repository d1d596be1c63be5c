// Stand-in of the platform layout (stubs/platform/README.md): a template extension's class (copied by bin/platform/build.xml).
package org.yempty.constants;

public final class ExtensionConstants
{
	public static final String EXTENSIONNAME = "yempty";

	private ExtensionConstants()
	{
	}
}
