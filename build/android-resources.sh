#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that the dependency plugin copied, puts their
# classes on the main and test class paths, and makes R (app and libraries) with Debian's aapt.
set -euo pipefail
T="${1:-target}"
unpack() { # $1 = folder of AARs, $2 = classes folder, $3 = where they are unpacked
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$3/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  done
}
mkdir -p "$T/classes" "$T/test-classes"
unpack "$T/aar" "$T/classes" "$T/aar-x"
unpack "$T/test-aar" "$T/test-classes" "$T/test-aar-x"

packages=$(for m in "$T"/aar-x/*/AndroidManifest.xml; do
  grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2; done | sort -u | paste -sd: -)
res=(-S src/main/res)
while IFS= read -r d; do res+=(-S "$d"); done < <(ls -d "$T"/aar-x/*/res 2>/dev/null | sort)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml \
  "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
