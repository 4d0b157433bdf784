#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt 1 and writes R.java for every package,
# puts each AAR's classes.jar into target/classes, merges the assets, and writes Robolectric's
# test_config.properties. Called by Maven (generate-sources); see README.md.
set -euo pipefail
base=$1
framework=$2
target=$base/target
aars=$target/aar-deps
work=$target/aar
rm -rf "$work" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/merged-assets" \
  "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  if [[ -f $dir/classes.jar ]]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null
  fi
  if [[ -d $dir/assets ]]; then
    cp -r "$dir/assets/." "$target/merged-assets/"
  fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt 1 does not know <id name="x"/> in values files
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
packages+=(com.galvanix.openitemsdk)
if [[ -d $base/src/main/assets ]]; then
  cp -r "$base/src/main/assets/." "$target/merged-assets/"
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/merged-assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/merged-assets
android_custom_package=com.galvanix.accesscontrol
EOF
