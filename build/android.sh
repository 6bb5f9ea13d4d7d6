#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after the dependency plugin
# copied the AARs into target/aar/main and target/aar/test.
# - unpacks each AAR into target/aar/x/<name>
# - puts the classes of main AARs into target/classes, of test AARs into target/test-classes
# - runs aapt: R.java into target/generated-sources/aapt, resource apk target/resources.ap_
# - writes Robolectric's com/android/tools/test_config.properties into target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
gen=$t/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar/x" "$gen"
mkdir -p "$t/aar/x" "$gen" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets"

res=(); pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$out" && jar xf "$j")
    done
    rm -rf "$out/META-INF"
    if [ $scope = main ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

app_res=(); [ -d src/main/res ] && app_res=(-S src/main/res)
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${app_res[@]}" "${res[@]}" \
  -I "$framework" -J "$gen" "${extra[@]}" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
P
