#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the .aar files that maven-dependency-plugin copied:
# the support library's in target/aar, whose classes go into target/classes, and the test ones in
# target/test-aar, whose classes go into target/test-classes. Then it has
# aapt make R (the app's and each library's) and the resource apk that Robolectric loads through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
out=$PWD/target
res=(-S src/main/res)
packages=()
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$out"/test-aar/*.aar; do
    unzip -q -p "$aar" classes.jar > "$out/test-aar/classes.jar"
    unzip -q -o "$out/test-aar/classes.jar" -x 'META-INF/*' -d "$out/test-classes"
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" \
    > "$out/test-classes/com/android/tools/test_config.properties"
