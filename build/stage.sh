#!/bin/bash
# Run by Maven (generate-sources): links the sources listed in build/sources.txt (paths under src/main/java, one a line)
# into <build dir>/staged, the one source root that both kotlinc and javac compile. The files stay where they are.
set -eu
cd "$(dirname "$0")/.."
B=${1:-target}; L=${2:-build/sources.txt}
rm -rf "$B/staged"; mkdir -p "$B/staged"
grep -v '^#' "$L" | grep . | python3 -c '
import os, sys
src, out = os.path.abspath("src/main/java"), sys.argv[1]
for f in sys.stdin.read().split():
    os.makedirs(os.path.join(out, os.path.dirname(f)), exist_ok=True)
    os.symlink(os.path.join(src, f), os.path.join(out, f))' "$B/staged"
