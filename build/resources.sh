#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied to target/aars, puts their classes on the
# class paths (target/classes, test-only ones in target/test-classes), and packages src/main/res + assets
# with Debian's aapt into target/resources.ap_, writing R for the app and every AAR package.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r"
packages=(com.privodex)
res_args=()
for scope in main test; do
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ]; then continue; fi
    dir="$t/aar/$name"; out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x 'module-info.class' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || [ $? -eq 11 ]; }
      done
      if [ -d "$dir/res" ]; then
        python3 "$base/build/aapt_fixup.py" "$dir/res"
      fi
      touch "$dir/.done"
    fi
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages+=("$pkg"); res_args+=(-S "$dir/res")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
