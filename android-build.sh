#!/usr/bin/env bash
# Links the app's resources with the AARs' resources through aapt (R classes for the app and each
# library), puts the classes inside the AARs on Maven's class paths, and tells Robolectric where
# the build is. Usage: android-build.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/r-symbols"
res_args=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] || unzip -q "$file" -d "$aar"
    # androidx.test's monitor comes with Robolectric and belongs on the test class path only.
    case "$(basename "$aar")" in monitor-*) classes="$target/test-classes" ;; *) classes="$target/classes" ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -o -q "$jar" -d "$classes"
    done
    if [ -d "$aar"res ]; then
        # aapt 1 does not know <id name="x"/> in values files.
        find "$aar"res -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "${aar}res")
    fi
    if [ -s "$aar"R.txt ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -J "$target/generated-sources/r" \
    --extra-packages "$extra" --output-text-symbols "$target/r-symbols" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixlaren.marginfreemedicines
PROPS
