#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# dependency to target/aar/.
#  1) unzips each AAR; unzips its classes.jar + libs/*.jar into target/classes (=> javac + surefire class path)
#  2) aapt: app res + every AAR's res -> target/resources.ap_ (binary resources + compiled manifest),
#     R.java for the app package and for the manifest package of every AAR that has a non-empty R.txt
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
[ -f "$T/resources.ap_" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res "$T/aar" \
  -newer "$T/resources.ap_" -print -quit)" ] && exit 0          # up to date
mkdir -p "$T/classes" "$T/generated-sources/r"
S=() P=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay --no-crunch \
  -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
