#!/bin/bash
# Compiles the given src/main/java files (paths relative to it) with every source root on
# -sourcepath, so that the classes they name are pulled in too, and prints javac's errors.
# Needs one `mvn compile` first (it unpacks the AARs and makes R). Output classes are thrown away.
B="$(cd "$(dirname "$0")/.." && pwd)"; T="$B/${BUILD_DIR:-target}"
[ -f "$T/classpath.txt" ] || (cd "$B" && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$T/classpath.txt" >/dev/null)
OUT=$(mktemp -d)
cd "$B/src/main/java" && javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$OUT" \
  -cp "$T/android-compat.jar:$T/classes:$(cat "$T/classpath.txt")" \
  -sourcepath "$B/src/main/java:$B/stubs/libs:$T/generated-sources/r" "$@" 2>&1
rc=$?; rm -rf "$OUT"; exit $rc
