#!/usr/bin/env bash
# Usage: aar.sh <basedir> <builddir> <app-package>
# Unpacks target/aars/*.aar, puts their classes on the class path (target/classes),
# runs aapt v1 over app res + every AAR res, and writes Robolectric's test_config.properties.
set -euo pipefail
B=$1; T=$2; PKG=$3
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/r-new"; mkdir -p "$T/r-new"
# the unpacked AARs are kept while pom.xml is unchanged
if [ "$T/aar/.done" -nt "$B/pom.xml" ]; then
  mapfile -t res < "$T/aar/.res"; mapfile -t pkgs < "$T/aar/.pkgs"
else
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
# support-library AARs (material-dialogs and its progress bar) rewritten to AndroidX by the Jetifier processor
for a in "$T"/aars/core-0.9.6.0.aar "$T"/aars/library-1.4.2.aar; do
  java -cp "$T/jetifier/*" "$B/build-tools/Jetify.java" "$a" "$a.x" 2>/dev/null && mv "$a.x" "$a"
done
# reverse name order (material > core > appcompat by chance): on a duplicate name the first -S wins
for a in $(ls "$T"/aars/*.aar | sort -r); do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # aapt v1 does not know <id name="x"/> (written by newer AGP): rewrite to <item type="id" name="x"/>
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  # framework-res is API 29: resources in -v30+ folders reference newer framework names (@android:color/system_neutral1_1000): drop them
  [ -d "$d/res" ] && find "$d/res" -mindepth 1 -maxdepth 1 -type d | grep -E -- '-v(3[0-9]|[4-9][0-9])($|-)' | xargs -r rm -rf || true
  # androidx.core >= 1.7: <declare-styleable name="ColorStateListItem"> has android:lStar (API 31, unknown to API 29 framework-res).
  # A local attr named android_lStar yields the same R field name (ColorStateListItem_android_lStar) that core's code reads;
  # nothing sets it, so core falls back to app:lStar.
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  # aapt v1 rejects fractions in <dimen> (material: <dimen name="m3_fab_corner_size">30%</dimen>)
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  # aapt v1 rejects a format on a redeclared framework attr (constraintlayout: <attr format="float" name="android:alpha"/>)
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  # aapt v1 wants an id to exist before '@id/x' (forward reference to a later '@+id/x'): declare every @+id in values
  if [ -d "$d/res" ]; then
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$d/res" --include='*.xml' | sed 's#@+id/##' | sort -u \
          | comm -23 - <(grep -rhoE 'type="id" name="[^"]*"' "$d/res" | sed 's/.*name="//; s/"//' | sort -u) || true)
    if [ -n "$ids" ]; then
      mkdir -p "$d/res/values"
      { echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > "$d/res/values/zz_forward_ids.xml"
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  # every library package gets an R (its code reads its own R$styleable etc.)
  [ -n "$p" ] && pkgs+=("$p")
done
printf '%s\n' "${res[@]}" > "$T/aar/.res"; printf '%s\n' "${pkgs[@]}" > "$T/aar/.pkgs"; touch "$T/aar/.done"
fi
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
extra=$(printf '%s\n' "${pkgs[@]}" $(cat "$B/stubs/libs/r-packages" 2>/dev/null) | sort -u | grep -vx "$PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" $( [ -d "$B/stubs/libs/res" ] && echo -S "$B/stubs/libs/res" ) "${res[@]}" \
  $( [ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets" ) \
  -I "$FW" \
  -J "$T/r-new" \
  --custom-package "$PKG" --extra-packages "$extra" \
  -F "$T/resources.ap_" || [ -n "${LENIENT:-}" ]  # LENIENT=1: go on to javac while resources are unfinished
# the app's sources have their own Manifest.java (the permission class): keep that one
rm -f "$T/r-new/${PKG//.//}/Manifest.java"
# R files are replaced only when they change, so javac's stale check can skip an unchanged tree
(cd "$T/r-new" && find . -name '*.java' | while read -r f; do
  cmp -s "$f" "$T/generated-sources/r/$f" || { mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$f" "$T/generated-sources/r/$f"; }
done)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
echo "aapt: $(ls "$T"/aar | wc -l) AARs, $(( ${#res[@]} / 2 )) res dirs, R for $PKG + $(echo "$extra" | tr : '\n' | wc -l) library packages"
