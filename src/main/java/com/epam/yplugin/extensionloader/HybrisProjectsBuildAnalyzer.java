/*
 * Turns a localextensions.xml file into a set of project records. It unmarshals the file with JAXB
 * and scans each configured path for extensioninfo.xml files, skipping folders named platform. It
 * then resolves every required extension name to a found file and pulls in that extension's
 * dependencies recursively. The hybris bin folder, found by searching upward from the config
 * folder, both expands ${HYBRIS_BIN_DIR} in scan paths and locates the platform project, and a
 * config record for the folder holding localextensions.xml is added last.
 */
package com.epam.yplugin.extensionloader;

import com.epam.yplugin.jaxb.extensions.ExtensionType;
import com.epam.yplugin.jaxb.extensions.Hybrisconfig;
import com.epam.yplugin.jaxb.extensions.ScanType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.bind.JAXB;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class HybrisProjectsBuildAnalyzer {
    
    private static final int ZERO_DEEP = 0;
	/**
	 * Number of parent levels searched above the config folder, so three folders are examined in
	 * total.
	 */
	private static final int DEFAULT_FOLDER_DEPP = 2;
	private static final String HYBRIS = "hybris";
	private static final String BIN = "bin";
	private static final String ECLIPSE_PROJECT_DESCRIPTOR_FILE = ".project";
	private static final String EXTENSION_INFO_XML = "extensioninfo.xml";
	private static final String HYBRIS_BIN_DIR_PATTERN = "\\$\\{HYBRIS_BIN_DIR\\}";
	private static final String PLATFORM = "platform";
	private static final String PATH_TO_PLATFROM_FILE_FROM_HYBRIS_BIN = PLATFORM + File.separator + ECLIPSE_PROJECT_DESCRIPTOR_FILE;
	private IOFileFilter nameFileFilter=new NameFileFilter(EXTENSION_INFO_XML);
	private IOFileFilter platformExclusiveFilter=new ExclusiveDirectoryFileFilter(PLATFORM);
	
 
    
    
    public HybrisProjectsBuildAnalyzer(IProgressMonitor monitor) {
    }
	public  Collection<ProjectRecord> getProjectRecords(File localextensions) {
		Hybrisconfig hybrisconfig = unmarshallLocalExtensionFile(localextensions);
		List<File> extensionsPaths = findAllExtensionsInFoldersToScan(hybrisconfig, localextensions);
		// Returns a HashSet, so records are deduplicated by path and come back in no fixed order.
		Collection<ProjectRecord> records = getPathsToProjects(hybrisconfig, extensionsPaths);
		// Null when no hybris/bin folder is found, in which case no platform record is added.
		ProjectRecord platformRecord = createPlatfromRecord(localextensions);
		if(platformRecord!=null){
			records.add(platformRecord);
		}
    	// The config record is built from a .project path in the config folder, because
    	// ProjectRecord keeps the parent of the file it is given.
    	records.add(createConfigRecord(localextensions));
		return records;
	}
    private List<File> findAllExtensionsInFoldersToScan(Hybrisconfig hybrisconfig, File localextensions) {
		List<File> extensionInfos=new ArrayList<>();
		for(ScanType scan:hybrisconfig.getExtensions().getPath()){
				// Scan paths that do not exist after expansion are skipped without notice.
				File directoryToScan = new File(makeAbsolutePathToScanDir(scan.getDir(), localextensions));
				if(directoryToScan.exists()){
					Collection<File> foundedFiles = foundExtensionInfoFilesExcludePlatform(directoryToScan);
					extensionInfos.addAll(foundedFiles);
				}
		}
		return extensionInfos;
	}
	private Collection<ProjectRecord> getPathsToProjects(Hybrisconfig hybrisconfig, List<File> foundedExtensions) {
		Collection<ProjectRecord> extensionPaths=new HashSet<>();
		List<String> extensionNames = makeListOfRequiredExtensionsNames(hybrisconfig);
		for(String name:extensionNames){
			addExtensionPath(extensionPaths,name,foundedExtensions);
		}
		return extensionPaths;
	}
	private List<String> makeListOfRequiredExtensionsNames(Hybrisconfig hybrisconfig) {
		List<String> requiredExtensions=new ArrayList<>();
	      for(ExtensionType extension:hybrisconfig.getExtensions().getExtension()){
	    	  String name = extension.getName();
	    	  // When name is blank, the last segment of dir is used:
	    	  // "${HYBRIS_BIN_DIR}/custom/myext" gives "myext". A dir containing any backslash is
	    	  // split on backslashes only, and a trailing separator yields a blank name, which is
	    	  // dropped.
	    	  if(StringUtils.isBlank(name)){
	    		  String dir = extension.getDir();
	    		  if(!StringUtils.isBlank(dir)){
	    			  if(dir.contains("\\")){
	    				  name=dir.substring(dir.lastIndexOf("\\")+1);  
	    			  }else{
	    				  name=dir.substring(dir.lastIndexOf("/")+1);  
	    			  }
	    			  if(!StringUtils.isBlank(name)){
	    				  requiredExtensions.add(name);
	    			  }
	    		  }
	    	  }else{
	    		  requiredExtensions.add(name);
	    	  }
	      }
		return requiredExtensions;
	}
	private ProjectRecord createConfigRecord(File localextensions) {
        File configFile=new File(localextensions.getParentFile(), ".project");
        return new ProjectRecord(configFile);
    }
	private ProjectRecord createPlatfromRecord(File localextensionsXML) {
		String hybrisBinPath = findHybrisRootFolderPath(localextensionsXML);
		if(hybrisBinPath==null){
			return null;
		}
		File hybrisBinFolder=new File(hybrisBinPath);
		// Example: bin path /x/hybris/bin gives /x/hybris/bin/platform/.project, so the record's
		// folder is bin/platform.
		File platfromProjectFile = new File(hybrisBinFolder, PATH_TO_PLATFROM_FILE_FROM_HYBRIS_BIN);
		return new ProjectRecord(platfromProjectFile);
	}

	private void addExtensionPath(Collection<ProjectRecord> extensionPaths, String extensionName,List<File> allExtensions) {
		File file = getFileForExtension(extensionName,allExtensions);
		if(file!=null){
			ProjectRecord record=new ProjectRecord(file);
			extensionPaths.add(record);
			// Recurses into each dependency of the added record; a name with no matching
			// extensioninfo.xml, such as platform, whose folders the scan excludes, ends that
			// branch.
			for(String dependency:record.getDependencies()){
				addExtensionPath(extensionPaths, dependency, allExtensions);
			}
		}
		
		
	}
	private File getFileForExtension(String extensionName, List<File> allExtensions) {
		for(File file:allExtensions){
			// Matches on the name of the folder holding extensioninfo.xml; when two folders share
			// a name, the first in scan order wins.
			if(getDirectoryName(file).equals(extensionName)){
				return file;
			}
		}
		return null;
	}
	private String getDirectoryName(File oneOfTheFoundExtension) {
		return oneOfTheFoundExtension.getParentFile().getName();
	}
	private String makeAbsolutePathToScanDir(String dir, File localextensions) {
		String pathToHybrisBin = findHybrisRootFolderPath(localextensions);
		if(pathToHybrisBin==null){
			return dir;
		}
		// quoteReplacement keeps backslashes and dollar signs in the bin path literal, e.g.
		// "${HYBRIS_BIN_DIR}/custom" becomes "/x/hybris/bin/custom". Without a bin folder the dir
		// is used unchanged, and a relative one resolves against the process working directory.
		return dir.replaceAll(HYBRIS_BIN_DIR_PATTERN, Matcher.quoteReplacement(pathToHybrisBin));
	}
	
	private String findHybrisRootFolderPath(final File localextensions){
		 File configFolder=localextensions.getParentFile();
		 return findHybrisFolderInUpperFolder(configFolder, DEFAULT_FOLDER_DEPP);
	}

	private String findHybrisFolderInUpperFolder(File currentFolder, int deep) {
		String result=findHybrisFolderInCurrentFolder(currentFolder);
		// Example: for /x/hybris/config the search checks /x/hybris/config, then /x/hybris, then
		// /x, where hybris/bin is found and "/x/hybris/bin" is returned.
		if(result==null && deep>ZERO_DEEP){
			result=findHybrisFolderInUpperFolder(currentFolder.getParentFile(), --deep);
		}
		return result;
		
	}

	private  String findHybrisFolderInCurrentFolder(File parentFolder) {
		for(File file:parentFolder.listFiles()){
			// Only a directory named hybris that directly contains an entry named bin qualifies;
			// the returned path ends in bin.
			if(file.isDirectory() && HYBRIS.equals(file.getName()) && Arrays.asList(file.list()).contains(BIN)){
				return file.getAbsolutePath()+File.separator+BIN;
			}
		}
		return null;
	}
	
	private Hybrisconfig unmarshallLocalExtensionFile(File localextensionsXML) {
		return JAXB.unmarshal(localextensionsXML, Hybrisconfig.class);
	}
    
    private  Collection<File> foundExtensionInfoFilesExcludePlatform(File directory){
    	// The name filter selects extensioninfo.xml files and the directory filter decides which
    	// subfolders are entered.
    	return FileUtils.listFiles(directory, nameFileFilter, platformExclusiveFilter);
    }
    
    /**
     * Directory filter that refuses to descend into any subfolder with the given name, at any
     * depth.
     */
    public static class ExclusiveDirectoryFileFilter extends AbstractFileFilter{
    	private String exclusiveDirectory;
    	public ExclusiveDirectoryFileFilter(String exclusiveDirectory){
    		this.exclusiveDirectory=exclusiveDirectory;
    	}
		@Override
		public boolean accept(File dir) {
			return !dir.getName().equals(exclusiveDirectory);
		}
    	
    }
}
