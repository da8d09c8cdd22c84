#!/bin/bash
# Run by Maven (generate-sources): Debian's aapt compiles src/main/res + the res/ of every AAR (.aar/res, made by
# prepare.sh) into R.java for the app and for every AAR package, and into the resource APK that Robolectric loads.
set -eu; export LC_ALL=C
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk            # API 29
ALL=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
B=${1:-target}; O=$B/aapt; G=$B/generated-sources/r; rm -rf $O $G; mkdir -p $O/stub/res/values $G
S=; P=
while read -r d p; do S="$S -S .aar/res/$d/res"; P="$P:$p"; done < .aar/packages
# Framework resources newer than API 29 that the resources use (android:lStar, @android:color/system_accent1_100 ...)
# go into a stub "android" package with their public IDs (from android.R of android-all 15), given as a 2nd -I.
aapt dump resources $FW | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:([a-z]+\/[A-Za-z0-9_]+):.*/\1/p' | sort -u > $O/fw.txt
{ grep -rhoE '@android:[a-z]+/[A-Za-z0-9_]+' .aar/res src/main/res | sed 's/@android://'
  grep -rhoE '(\?android:(attr/)?|android:)[A-Za-z0-9_]+' .aar/res src/main/res | sed -E 's/.*[:/]/attr\//'
} | sort -u | comm -23 - $O/fw.txt > $O/missing.txt
# type/name -> id of every public framework resource of those types, from one javap run
javap -constants -cp "$ALL" $(cut -d/ -f1 $O/missing.txt | sort -u | sed 's/^/android.R$/') | awk '
  /class android\.R\$/ { t = $0; sub(/.*android\.R\$/, "", t); sub(/[ {].*/, "", t) }
  / = -?[0-9]+;/ { n = $(NF-2); v = $NF; sub(";", "", v); print t "/" n, v }' | sort > $O/ids.txt
{ echo '<resources>'
  join $O/missing.txt $O/ids.txt | while read -r r id; do
    t=${r%/*}; n=${r#*/}
    case $t in
      attr)  echo "<attr name=\"$n\" format=\"reference|color|boolean|integer|float|dimension|fraction|string\"/>";;
      style) echo "<style name=\"$n\"/>";;
      *)     echo "<item type=\"$t\" name=\"$n\" format=\"string\">x</item>";;
    esac
    printf '<public type="%s" name="%s" id="0x%08x"/>\n' $t $n $id
  done
  echo '</resources>'; } > $O/stub/res/values/public.xml
echo '<manifest package="android"/>' > $O/stub/AndroidManifest.xml
aapt package -f -x -M $O/stub/AndroidManifest.xml -S $O/stub/res -F $O/android-stub.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I $FW -I $O/android-stub.apk --extra-packages "${P#:}" -J $G -F $O/resources.ap_ 2>&1 | grep -v 'ResourceType W' || true
test -s $O/resources.ap_
