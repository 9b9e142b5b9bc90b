#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, then runs aapt to make R.java and resources.ap_.
# Usage: build/aar.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
res_args=()
packages=()
for kind in main test; do
  for aar in "$target"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
    dir="$target/aar-exploded/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    if [ "$kind" = main ]; then
      out="$target/classes"
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    else
      out="$target/aar-test-classes"
    fi
    mkdir -p "$out"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
# The project keeps its own Manifest.java (the permission constants); drop aapt's copy.
rm -f "$target/generated-sources/r/com/brarano/avmessage/Manifest.java"
