#!/bin/bash
# Compiles res/ and the AARs' res/ with aapt: R.java for every package, and the resource table Robolectric reads.
set -e
cd "$(dirname "$0")"
t=target; res=(-S src/main/res); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -q -o -d "$d" "$a"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.bangqu"
rm -f $t/generated-sources/r/com/ellatec/Manifest.java  # the first commit keeps its own com.ellatec.Manifest
