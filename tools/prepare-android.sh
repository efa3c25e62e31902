#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs that Maven copied to target/aars and
# target/aars-test onto the class paths, compiles src/main/res with every AAR's res/ through Debian's
# aapt into target/resources.ap_ and the R classes, and writes Robolectric's test_config.properties.
# Usage: prepare-android.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
classes=$target/classes; testclasses=$target/test-classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$testclasses" "$gen" "$target/aar-unpacked"

unpack() {  # <aar> <classes dir>: its classes.jar and libs/*.jar, once; prints the unpacked dir
  local aar=$1 dest=$2 dir
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    touch "$dir/.done"
  fi
  if [ ! -f "$dest/.$(basename "$aar").unpacked" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && unzip -qo "$jar" -x 'META-INF/*')
    done
    touch "$dest/.$(basename "$aar").unpacked"
  fi
  echo "$dir"
}

res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  dir=$(unpack "$aar" "$classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aars-test/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$testclasses" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" -I "$framework" "${assets[@]}" \
  -F "$target/resources.ap_"

mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pl.cyvorio.android
android_merged_assets=$base/src/main/assets
PROPS
