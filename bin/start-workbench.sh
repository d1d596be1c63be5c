#!/usr/bin/env bash
# Starts a real Eclipse IDE with the plug-in com.epam.yplugin installed, on the given workspace folder.
#
#   bin/start-workbench.sh <workspace-dir> [more Eclipse arguments, e.g. -console 127.0.0.1:5555]
#
# - Display: $DISPLAY (headless: `Xvfb :51 -screen 0 1400x900x24 &` and DISPLAY=:51). Debian packages:
#   bin/install-host-packages.sh. Java: the Temurin 25 JDK under /usr/lib/jvm.
# - The plug-in: ${YPLUGIN_JAR:-<repo>/target/com.epam.yplugin-1.0.0.jar}. When that jar is missing it is built first
#   with `mvn -B -q package -DskipTests -DbuildDir=<the jar's folder>`.
# - The Eclipse bundles (workbench/pom.xml, from Maven Central) are assembled once into <repo>/.workbench/ and shared
#   by all instances. The configuration area <workspace>/.yconfig/ is made anew on each start, so a rebuilt jar is
#   picked up by restarting.
# - Errors: the -consoleLog output goes to stdout and to <workspace>/.yconfig/console.log; the workspace log is
#   <workspace>/.metadata/.log. The IDE's pid is in <workspace>/.yconfig/pid (stop it with `kill $(cat ...)`).
set -euo pipefail

[ $# -ge 1 ] || { echo "usage: $0 <workspace-dir> [eclipse args]" >&2; exit 2; }
: "${DISPLAY:?set DISPLAY (e.g. Xvfb :51 -screen 0 1400x900x24 & export DISPLAY=:51)}"
REPO=$(cd "$(dirname "$0")/.." && pwd)
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
export JAVA_HOME
WS=$(realpath -m "$1"); shift
JAR=$(realpath -m "${YPLUGIN_JAR:-$REPO/target/com.epam.yplugin-1.0.0.jar}")

# The plug-in bundle
if [ ! -f "$JAR" ]; then
  echo "building $JAR" >&2
  (cd "$REPO" && mvn -B -q package -DskipTests -DbuildDir="$(dirname "$JAR")")
fi

# The Eclipse bundles, once per version of workbench/pom.xml and this script
WB=$REPO/.workbench/$(cat "$REPO/workbench/pom.xml" "$0" | sha1sum | cut -c1-12)
mkdir -p "$REPO/.workbench"
(
  flock 9
  if [ ! -d "$WB/plugins" ]; then
    echo "assembling the Eclipse bundles into $WB" >&2
    rm -rf "$WB.tmp"
    mvn -B -q -f "$REPO/workbench/pom.xml" package -Dwb.plugins="$WB.tmp/plugins"
    # Jars without OSGi headers (batik, xml-apis-ext, xmlgraphics-commons, ...) and jsvg (its manifest requires an
    # extender that isn't there) get a generated manifest: all their packages exported, everything else imported
    # dynamically.
    python3 - "$WB.tmp/plugins" <<'EOF'
import os, re, sys, zipfile
NAMES = {"xml-apis-ext": "org.w3c.css.sac", "xmlgraphics-commons": "org.apache.xmlgraphics",
         "jsvg": "com.github.weisj.jsvg"}
VERSIONS = {"xml-apis-ext": "1.3.0"}   # org.eclipse.e4.ui.css.core imports org.w3c.css.sac;version="1.3.0"
def wrap(line):
    return line[:70] + "".join("\r\n " + line[i:i + 69] for i in range(70, len(line), 69)) + "\r\n"
folder = sys.argv[1]
for name in sorted(os.listdir(folder)):
    path = os.path.join(folder, name)
    with zipfile.ZipFile(path) as z:
        mf = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace") if "META-INF/MANIFEST.MF" in z.namelist() else ""
        if "Bundle-SymbolicName:" in mf and not name.startswith("jsvg-"):
            continue
        artifact, version = re.match(r"(.*?)-(\d[^-]*)\.jar$", name).groups()
        nums = (re.findall(r"\d+", version) + ["0", "0"])[:3]
        version = VERSIONS.get(artifact, ".".join(str(int(n)) for n in nums))
        bsn = NAMES.get(artifact, re.sub(r"^batik", "org.apache.batik", artifact).replace("-", "."))
        packages = sorted({os.path.dirname(e).replace("/", ".") for e in z.namelist()
                           if e.endswith(".class") and "/" in e and not e.startswith("META-INF/")})
        headers = ["Manifest-Version: 1.0", "Bundle-ManifestVersion: 2", "Bundle-SymbolicName: " + bsn,
                   "Bundle-Version: " + version, "DynamicImport-Package: *"]
        if packages:
            headers.append("Export-Package: " + ",".join('%s;version="%s"' % (p, version) for p in packages))
        entries = [(i, z.read(i)) for i in z.infolist() if i.filename != "META-INF/MANIFEST.MF"
                   and not re.match(r"META-INF/[^/]+\.(SF|RSA|DSA|EC)$", i.filename)]
    with zipfile.ZipFile(path + ".new", "w", zipfile.ZIP_DEFLATED) as out:
        out.writestr("META-INF/MANIFEST.MF", "".join(wrap(h) for h in headers))
        for info, data in entries:
            out.writestr(info, data)
    os.replace(path + ".new", path)
    print("generated OSGi manifest: %s -> %s %s" % (name, bsn, version), file=sys.stderr)
EOF
    rm -rf "$WB.tmp/build"
    mv "$WB.tmp" "$WB"
  fi
) 9>"$REPO/.workbench/.lock"

# The configuration area of this workspace
CFG=$WS/.yconfig
rm -rf "$CFG"
mkdir -p "$CFG"
{
  printf 'osgi.bundles='
  for j in "$WB"/plugins/*.jar; do
    case $(basename "$j") in
      org.eclipse.osgi-[0-9]*) continue ;;
      org.eclipse.equinox.common-[0-9]*|org.apache.felix.scr-[0-9]*|org.eclipse.equinox.event-[0-9]*) s=@2:start ;;
      org.eclipse.core.runtime-[0-9]*|org.apache.felix.gogo.runtime-[0-9]*|org.apache.felix.gogo.command-[0-9]*) s=@start ;;
      *) s= ;;
    esac
    printf 'reference:file:%s%s,\\\n  ' "$j" "$s"
  done
  printf 'reference:file:%s\n' "$JAR"
  echo 'osgi.bundles.defaultStartLevel=4'
  echo 'eclipse.application=org.eclipse.ui.ide.workbench'
  echo 'eclipse.ignoreApp=false'
  echo 'gosh.args=--nointeractive'
} > "$CFG/config.ini"

echo "workbench: pid $$, display $DISPLAY, workspace $WS, plug-in $JAR" >&2
echo "workbench: log $CFG/console.log and $WS/.metadata/.log; stop: kill \$(cat $CFG/pid)" >&2
echo $$ > "$CFG/pid"
exec > >(tee "$CFG/console.log") 2>&1
exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED --sun-misc-unsafe-memory-access=allow -jar "$(ls "$WB"/plugins/org.eclipse.osgi-[0-9]*.jar)" \
  -configuration "file:$CFG/" -data "$WS" -consoleLog "$@"
