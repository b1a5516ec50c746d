#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on target/aar-jars,
# and runs Debian's aapt over the app's and the AARs' resources: R for every package, and
# target/resources.ap_ with the config Robolectric reads from the test class path.
set -e
T="$PWD/target"
rm -rf "$T/aar-unpacked" "$T/aar-jars" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/aar-jars" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=""
PKGS="com.torsavia.videotomp3:com.torsavia.adcool:com.cc.promote.adbase:com.zjsoft.rate:com.inmobi.ads"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$T/aar-jars/$name.jar"
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && cp "$lib" "$T/aar-jars/$name-$(basename "$lib")"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name 'values*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    RES="$RES -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
# One class folder of them all for surefire, which cannot expand a wildcard when it scans test classes.
rm -rf "$T/aar-classes"; mkdir -p "$T/aar-classes"
for j in "$T"/aar-jars/*.jar; do (cd "$T/aar-classes" && jar xf "$j"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
PROPS
