#!/usr/bin/env bash
# Build step (process-classes): compiles the project's JNI libraries (src/main/native/<lib>/) with gcc/g++
# into target/native/lib<lib>.so, loaded by Robolectric through java.library.path.
set -euo pipefail
base="$1"; t="$base/target"; mkdir -p "$t/native"
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for dir in "$base"/src/main/native/*/; do
  [ -d "$dir" ] || continue
  lib=$(basename "$dir"); so="$t/native/lib$lib.so"
  srcs=$(find "$dir" -name '*.c' -o -name '*.cpp')
  if [ -e "$so" ] && [ -z "$(find "$dir" -newer "$so" -type f)" ]; then continue; fi
  libs=""; [ -f "$dir/LIBS" ] && libs=$(cat "$dir/LIBS")
  obj="$t/native/obj/$lib"; rm -rf "$obj"; mkdir -p "$obj"; inc=(-fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -I"$t/native/include")
  for f in $srcs; do
    case "$f" in *.c) gcc -std=c11 "${inc[@]}" -c "$f" -o "$obj/$(basename "$f").o" ;; *) g++ "${inc[@]}" -c "$f" -o "$obj/$(basename "$f").o" ;; esac
  done
  g++ -shared -o "$so" "$obj"/*.o $libs
done
