#!/bin/bash
# Runs a Maven command on a temporary copy of pom.xml whose include list also holds the files listed
# in $2 (paths relative to src/main/java, one a line): for trying files before they join pom.xml.
# Usage: build/with-includes.sh NAME LIST mvn ARGS...
B="$(cd "$(dirname "$0")/.." && pwd)"; NAME="$1"; LIST="$2"; shift 2
TMP="$B/pom-$NAME.xml"
python3 - "$B/pom.xml" "$LIST" "$TMP" <<'PY'
import sys
pom, lst, out = sys.argv[1:4]
s = open(pom).read()
inc = "".join(f"            <include>{l.strip()}</include>\n" for l in open(lst) if l.strip())
i = s.index("          </includes>")
open(out, "w").write(s[:i] + inc + s[i:])
PY
cmd="$1"; shift
"$cmd" -f "$TMP" "$@"; rc=$?; rm -f "$TMP"; exit $rc
