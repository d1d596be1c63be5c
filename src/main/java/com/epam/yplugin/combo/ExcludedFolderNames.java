/*
 * Raw list of directory names used to exclude projects: the viewer filter and the wizard page
 * reject a project whose own directory or parent directory has one of these names.
 */
package com.epam.yplugin.combo;

import java.util.ArrayList;

class ExcludedFolderNames extends ArrayList
{
	ExcludedFolderNames()
	{
		add("ext-accelerator");
		add("ext-addon");
		add("ext-atdd");
		add("ext-atddtests");
		add("ext-backoffice");
		add("ext-channel");
		add("ext-cockpit");
		add("ext-commerce");
		add("ext-content");
		add("ext-customer-experience");
		add("ext-data");
		add("ext-eventtracking");
		add("ext-integration");
		add("ext-platform-backoffice");
		add("ext-platform-optional");
		add("ext-print");
		add("ext-supportability");
		add("ext-template");
		add("ext-travel");

		add("ext-incubator");
		add("platform");
		add("config");
	}
}
