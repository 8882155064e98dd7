#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copy-dependencies
# put the AAR files into target/aar (main) and target/aar-test (test scope).
#   usage: aapt.sh <project basedir> <build dir> <framework-res.apk>
# - unzips each AAR, extracts its classes.jar (+ libs/*.jar) into target/classes (test AARs into
#   target/test-classes)
# - runs aapt over src/main/res + every AAR res/: R.java for the app and each library package, and
#   the resources apk that Robolectric loads (target/aapt/app-resources.apk)
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3
AAR=$OUT/aar; AART=$OUT/aar-test
GEN=$OUT/generated-sources/r
APKDIR=$OUT/aapt
mkdir -p "$GEN" "$APKDIR" "$OUT/classes" "$OUT/test-classes" "$OUT/tmp"

extract_classes() {  # <unpacked aar dir> <dest dir>
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  return 0
}

unpack_aars() {  # <dir with *.aar>: unzip each X.aar into X/ (fresh)
  local f
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"
    # aapt v1 rejects <id name="x"/> in values: rewrite to <item type="id" name="x"/>
    [ -d "${f%.aar}/res" ] && find "${f%.aar}/res" -path '*/values*/*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  done
  return 0
}
[ -d "$AAR" ] && unpack_aars "$AAR"
[ -d "$AART" ] && unpack_aars "$AART"

res=(); pkgs=()
for d in "$AAR"/*/; do
  d=${d%/}
  extract_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
if [ -d "$AART" ]; then
  for d in "$AART"/*/; do
    d=${d%/}
    [ -d "$AAR/$(basename "$d")" ] || extract_classes "$d" "$OUT/test-classes"
  done
fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$APKDIR/app-resources.apk"
