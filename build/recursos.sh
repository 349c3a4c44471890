#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes go to target/classes), runs aapt
# to make R (the app's and each library's but cardview's, which src/main/java holds) and the
# resource APK, and writes the test_config.properties Robolectric reads.
set -euo pipefail
raiz="$(cd "$(dirname "$0")/.." && pwd)"
t="$raiz/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
paquetes=()
for aar in "$t"/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' >/dev/null; fi
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    paquete=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$paquete" ] && [ "$paquete" != "androidx.cardview" ]; then paquetes+=("$paquete"); fi
done
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$raiz/src/main/AndroidManifest.xml" -S "$raiz/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_custom_package=com.example.wespada.condorservicio
EOF
