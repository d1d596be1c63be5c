package com.epam.yplugin.log.view.hyperlinks;

/**
 * Parts of one matched stack-trace frame. packageName is null when the frame has no package
 * prefix. lineNumber is the line number parsed from the digits after ".java:".
 */
public class HyperLinkData {

  private final String packageName;
  private final String className;
  private final String methodName;
  private final String fileName;
  private final int lineNumber;

    public HyperLinkData(
            String packageName, String className, String methodName, String fileName, int lineNumber) {
    this.packageName = packageName;
    this.className = className;
    this.methodName = methodName;
    this.fileName = fileName;
    this.lineNumber = lineNumber;
  }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
