#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copies the AARs to target/aars: puts their classes in
# target/classes, links their resources with src/main/res through Debian's aapt2 (generating the R
# classes of their packages), and tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
target=target
rm -rf "$target/aar" "$target/compiled-res" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/compiled-res" "$target/generated-sources/r" "$target/classes" \
    "$target/test-classes/com/android/tools"
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
    if [ -d "$dir/res" ]; then aapt2 compile --dir "$dir/res" -o "$target/compiled-res/$name.zip"; fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir src/main/res -o "$target/compiled-res/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o "$target/resources.apk" "$target"/compiled-res/*.zip
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
