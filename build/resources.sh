#!/usr/bin/env bash
# Unpacks the AAR libraries, packages the manifest and every res folder with aapt (R.java and the
# resources .ap_ file), and writes Robolectric's test_config.properties.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/aar $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

res_args=(-S src/main/res)
packages=()
for aar in $target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    case "$name" in
        androidx.test*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    mkdir -p "$out/META-INF/aars"
    if [ ! -f "$out/META-INF/aars/$name" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        touch "$out/META-INF/aars/$name"
    fi
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework_res" \
    -J $target/generated-sources/r --extra-packages "$extra" \
    -F $target/resources.ap_
# The committed Manifest.java is the project's own copy of the permission class aapt writes.
rm -f $target/generated-sources/r/com/calritia/pudding/Manifest.java

# RxJava's shim for the test run's class path only (see build/shim).
mkdir -p $target/shim
javac -nowarn -d $target/shim build/shim/android/os/Build.java
(cd $target/shim && jar cf ../build-shim.jar android)

cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calritia.pudding
PROPS
