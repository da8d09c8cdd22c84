#!/bin/bash
# Fetches the AndroidX AARs named in aar/pom.xml and lays them out for Maven, which puts no AAR on a class path:
# each classes.jar (with its POM) into the file repository .aar/repo, each res/ into .aar/res/<aar>, the manifest
# packages into .aar/packages, and the aar->jar build extension into .aar/repo. Runs again only when aar/pom.xml changes.
set -eu
cd "$(dirname "$0")/.."
O=$PWD/.aar
if [ -f "$O/done" ] && cmp -s "$O/done" build/aar/pom.xml; then exit 0; fi
rm -rf "$O"; mkdir -p "$O/repo" "$O/res" "$O/dl"
DEP=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
# 1. the dependency tree of aar/pom.xml (POMs only)
mvn -B -q -f build/aar/pom.xml $DEP:tree -DoutputFile="$O/tree.txt"
# 2. every resolved coordinate whose POM says <packaging>aar</packaging> -> a throw-away POM that fetches exactly those AARs
python3 - "$O" <<'PY'
import re, sys, os
o = sys.argv[1]; m2 = os.path.expanduser('~/.m2/repository'); seen = set(); deps = []
for line in open(o + '/tree.txt').read().splitlines()[1:]:
    g, a, t, v = re.sub(r'^[| +\\-]*', '', line).split(':')[:4]
    if (g, a, v) in seen: continue
    seen.add((g, a, v))
    pom = open(f"{m2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom").read()
    if '<packaging>aar</packaging>' in pom:
        deps.append(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
                    "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
open(o + '/dl/pom.xml', 'w').write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>dl</artifactId>'
    '<version>1</version><packaging>pom</packaging><dependencies>' + ''.join(deps) + '</dependencies></project>')
PY
mvn -B -q -f "$O/dl/pom.xml" $DEP:copy-dependencies -DoutputDirectory="$O/aars" -Dmdep.useRepositoryLayout=true
# 3. classes.jar + original POM -> .aar/repo; res/ -> .aar/res/<artifact>; package names -> .aar/packages
: > "$O/packages"
(cd "$O/aars" && find . -name '*.aar' | sort) | while read -r f; do
  rel=$(dirname "${f#./}"); b=$(basename "$f" .aar); mkdir -p "$O/repo/$rel"
  if unzip -l "$O/aars/$f" classes.jar >/dev/null 2>&1; then unzip -p "$O/aars/$f" classes.jar > "$O/repo/$rel/$b.jar"
  else (cd "$O" && mkdir -p empty && jar cf "$O/repo/$rel/$b.jar" -C empty .); fi   # KMP umbrella AAR without classes
  cp ~/.m2/repository/$rel/$b.pom "$O/repo/$rel/"
  # metadata, so that a version range ("[1.7.0]") is found here too: Maven fetches an artifact from the repository
  # that listed its version, and Central has no .jar for an AAR
  v=$(basename "$rel"); ga=$(dirname "$rel")
  echo "<metadata><versioning><versions><version>$v</version></versions></versioning></metadata>" > "$O/repo/$ga/maven-metadata.xml"
  if unzip -l "$O/aars/$f" 'res/*' 2>/dev/null | grep -q ' res/.*[^/]$'; then
    unzip -q "$O/aars/$f" 'res/*' -d "$O/res/$b"
    # Debian's aapt (v1) does not know the <id name=".."/> short form that newer AARs use
    grep -rl "<id " "$O/res/$b/res" | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    echo "$b $(unzip -p "$O/aars/$f" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)" >> "$O/packages"
  fi
done
# 4. the build extension com.torvitec.rainbow:aar-as-jar:1
X=$O/repo/com/torvitec/rainbow/aar-as-jar/1; mkdir -p "$X" "$O/ext/META-INF/plexus"; cp build/aar/components.xml "$O/ext/META-INF/plexus/"
jar cf "$X/aar-as-jar-1.jar" -C "$O/ext" META-INF
echo '<project><modelVersion>4.0.0</modelVersion><groupId>com.torvitec.rainbow</groupId><artifactId>aar-as-jar</artifactId><version>1</version></project>' > "$X/aar-as-jar-1.pom"
cp build/aar/pom.xml "$O/done"
