#!/bin/sh
# Stand-in of the platform's bundled Ant launcher (stubs/platform/README.md): runs the real Apache Ant with the given
# arguments in the current folder. Ant's jars: $ANT_HOME/lib, else Debian's ant (/usr/share/ant/lib, installed by
# bin/install-host-packages.sh), else Maven Central's org.apache.ant:ant in the local Maven repository (the pom
# fetches it for the tests). Ant's Main is started directly with $JAVA_HOME's java: Debian's `ant` script turns on
# the Security Manager, which Java 24+ refuses.
lib=${ANT_HOME:-/usr/share/ant}/lib
if [ -f "$lib/ant.jar" ] && [ -f "$lib/ant-launcher.jar" ]; then
	classpath=$lib/ant.jar:$lib/ant-launcher.jar
else
	repo=${MAVEN_REPO:-$HOME/.m2/repository}/org/apache/ant
	ant_jar=$(ls "$repo"/ant/*/ant-[0-9]*.jar 2>/dev/null | sort -V | tail -n 1)
	launcher_jar=$(ls "$repo"/ant-launcher/*/ant-launcher-[0-9]*.jar 2>/dev/null | sort -V | tail -n 1)
	if [ -z "$ant_jar" ] || [ -z "$launcher_jar" ]; then
		echo "Apache Ant not found: install Debian's ant or fetch org.apache.ant:ant into $repo" >&2
		exit 1
	fi
	classpath=$ant_jar:$launcher_jar
fi
java=java
[ -n "$JAVA_HOME" ] && java=$JAVA_HOME/bin/java
exec "$java" -classpath "$classpath" org.apache.tools.ant.Main "$@"
