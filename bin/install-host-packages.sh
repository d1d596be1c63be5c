#!/usr/bin/env bash
# Installs the Debian packages the workbench needs at run time (the Eclipse IDE started by bin/start-workbench.sh):
# xvfb + xauth (a headless X display, xvfb-run), libgtk-3-0 (SWT), imagemagick (screenshots: import -window root),
# xdotool (driving the IDE with keys and clicks), ant (Apache Ant, run by the stand-in platform's apache-ant/bin/ant.sh). Run as root; .ci/run and the README call it.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y xvfb xauth libgtk-3-0 imagemagick xdotool ant
