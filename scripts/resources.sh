#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class paths and
# compiles the app's and the AARs' resources with Debian's aapt into target/app.ap_, with the
# library R classes, then tells Robolectric where the manifest and the resource table are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res

unpack() { # aar dest
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
  rm -rf "$tmp"
}

sources=(-S src/main/res)
packages=()
for aar in $T/aar/main/*.aar; do
  unpack "$aar" $T/classes
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt2's short form of an id is unknown to aapt
    grep -rlZ '<id name=' "$dir/res" | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' || true
    sources+=(-S "$dir/res")
  fi
done
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# android:lStar (API 31) is unknown to the API 29 framework: a tiny include defines it at its real id.
lstar=$T/lstar
mkdir -p $lstar/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $lstar/AndroidManifest.xml
cat > $lstar/res/values/lstar.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $lstar/AndroidManifest.xml -S $lstar/res -I $FRAMEWORK -F $lstar/lstar.apk

extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -e com.renvetia.tv -e '' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${sources[@]}" \
  -I $FRAMEWORK -I $lstar/lstar.apk --extra-packages "$extra" -J $T/generated-sources/r -F $T/app.ap_ \
  > $T/aapt.log 2>&1 || { cat $T/aapt.log; exit 1; }
# the committed R classes stay
rm -f $T/generated-sources/r/com/renvetia/tv/R.java $T/generated-sources/r/androidx/recyclerview/R.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.renvetia.tv
PROPS
