#!/usr/bin/env bash
# Puts each AAR's classes on the class path and runs Debian's aapt to make R and resources.ap_.
set -e
B="$1"; FW="$2"
mkdir -p "$B/classes" "$B/generated-sources/r"
unjar() { unzip -qo "$1" -d "$B/classes" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; }
RES=(); PKGS=""
for a in "$B"/aar/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ ! -f "$d/.unzipped" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unjar "$j"; fi
    done
    touch "$d/.unzipped"
  fi
  # androidx.core only lends classes to taptargetview; its attributes clash with support-compat's,
  # so only the view tags its classes look up go in, for its R
  if [[ "$d" == */androidx.core.core-* ]]; then
    mkdir -p "$B/androidx-core-ids/values"
    { echo '<resources>'; grep 'type="id"' "$d/res/values/values.xml"; echo '</resources>'; } > "$B/androidx-core-ids/values/ids.xml"
    RES+=(-S "$B/androidx-core-ids"); PKGS="$PKGS:androidx.core"
  elif [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${RES[@]}" \
  -I "$FW" -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "${PKGS#:}"
