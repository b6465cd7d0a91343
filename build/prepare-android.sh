#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
# Inputs (written just before by maven-dependency-plugin:build-classpath):
#   target/aar/main.cp  - ':'-separated .aar files of compile+runtime scope
#   target/aar/test.cp  - ':'-separated .aar files of test scope (superset)
# Does: explode each AAR, unzip classes.jar + libs/*.jar into target/classes
# (main) or target/test-classes (test-only), run aapt once over app res +
# all library res, write com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE="$1"; PKG="$2"
T="$BASE/target"; A="$T/aar"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$A/x" "$T/generated-sources/aapt" "$T/generated-test-resources/aapt"
mkdir -p "$T/tmp" "$A/x" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/generated-test-resources/aapt/com/android/tools"

explode() { # $1 aar file -> echoes exploded dir
  local n; n=$(echo "$1" | sed 's#.*/repository/##; s#/#_#g; s#\.aar$##')
  mkdir -p "$A/x/$n"; (cd "$A/x/$n" && unzip -q -o "$1"); echo "$A/x/$n"
}
unjar() { # $1 exploded dir, $2 destination class dir
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
  done
}

MAIN_AARS=$(tr ':' '\n' < "$A/main.cp" | grep '\.aar$' || true)
S_ARGS=(); PKGS=()
for f in $MAIN_AARS; do
  d=$(explode "$f"); unjar "$d" "$T/classes"
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
for f in $(tr ':' '\n' < "$A/test.cp" | grep '\.aar$' || true); do
  echo "$MAIN_AARS" | grep -qxF "$f" && continue
  d=$(explode "$f"); unjar "$d" "$T/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

mkdir -p "$T/aapt"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/aapt" \
  -F "$T/aapt/resources.ap_"
cat > "$T/generated-test-resources/aapt/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$PKG
PROPS
echo "prepare-android: $(echo "$MAIN_AARS" | wc -w) AARs, R for ${#PKGS[@]} library packages"
