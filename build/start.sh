#!/usr/bin/env bash
# Starts the program under Robolectric: ChartApplication from the manifest, then the launcher
# Activity, with the console (src/test/java/start/StartConsole.java) on stdin and stdout playing
# the Dart side and the device. Pipe a file of console lines into it, or type them.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" org.junit.runner.JUnitCore start.StartConsole
