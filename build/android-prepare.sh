#!/bin/bash
# Run by the pom (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# makes R and the resource table with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1 framework=$2 packages=$3
base=$(pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=() extra=$packages
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt v1 reads neither <id name="X"/> nor a format on an android: attr
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} + 2>/dev/null || true
  fi
  if [[ -f $dir/classes.jar ]]; then
    case $name in monitor-*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra=$extra:$pkg
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.telvevel.icongame
PROPS
