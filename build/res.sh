#!/bin/bash
# Called by maven-antrun-plugin (generate-sources): build/res.sh <jetifier classpath>
# 1) jetify and unpack the AARs Maven resolved (lists written by dependency:build-classpath)
# 2) their classes.jar and libs/*.jar onto the class path (target/classes; test AARs to target/test-classes)
# 3) aapt: R.java for the app and every library package with resources, and target/resources.ap_
set -euo pipefail
JCP="$1"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf $T/aar $T/aar-x $T/generated-sources/aapt; mkdir -p $T/aar-x $T/classes $T/test-classes
java -cp "$JCP" build/Jetify.java $T/aar-main.txt $T/aar

unpack() { # <aar> <classes-dir>
  local d=$T/aar-x/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  rm -rf "$2/META-INF"
}
S=(); P=()
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know the aapt2 shorthand <id name="x"/>
    { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
tr ':' '\n' < $T/aar-test.txt | while read -r a; do [ -n "$a" ] && unpack "$a" $T/test-classes; done

mkdir -p $T/generated-sources/aapt
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I "$FW" -J $T/generated-sources/aapt -F $T/resources.ap_ \
  --extra-packages "$EXTRA"
