#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar, merges their classes into
# target/classes, and compiles the app's resources with theirs through aapt: the R classes go to
# target/generated-sources/r and the resource APK, which Robolectric reads, to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p target/classes "$out"
res=() packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  # Exit code 11 only says that an AAR has no native parts to leave out.
  unzip -q "$aar" -x 'jni/*' 'prefab/*' -d "$dir" 2>/dev/null || [ $? -eq 11 ]
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 knows no <id> tag in values: it takes the older <item type="id">.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out" -F target/resources.ap_
