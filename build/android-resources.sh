#!/usr/bin/env bash
# Does at generate-sources what the Android Gradle plugin would: puts the classes of every AAR on
# the class path, compiles the app's and the libraries' resources with aapt into one apk, compiles
# the R classes, and points Robolectric at that apk and the manifest.
# Usage: android-resources.sh <android-all jar>
set -euo pipefail
cd "$(dirname "$0")/.."
ANDROID_ALL=$1
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/android-extras" "$T/generated-r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-r"

# 1. Each AAR: its classes into the main or test output folder, its res/ and manifest kept aside.
res_dirs=()
packages=()
for scope in main test; do
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$scope-$name
    unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    if [ -d "$dir/res" ]; then
      # aapt v1 knows no <id name="x"/> tag.
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
      res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done

# 2. The framework symbols newer than framework-res.apk (API 29) that the libraries use, each at
#    its real id from android-all, in a second apk of package android.
ex=$T/android-extras
mkdir -p "$ex/res/values"
aapt dump resources "$FRAMEWORK" 2>/dev/null |
  sed -n 's/.*spec resource 0x[0-9a-f]* android:^\{0,1\}\([a-z]*\)\(-private\)\{0,1\}\/\([A-Za-z0-9_.]*\):.*/\1\/\3/p' | sort -u > "$ex/known.txt"
for type in attr color dimen integer bool string id; do
  javap -constants -cp "$ANDROID_ALL" "android.R\$$type" |
    sed -n "s/.*public static final int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);/$type\/\1 \2/p"
done | awk 'NR == FNR { known[$1]; next } !($1 in known)' "$ex/known.txt" - > "$ex/missing.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  while read -r symbol value; do
    type=${symbol%%/*}
    name=${symbol#*/}
    printf '<public type="%s" name="%s" id="0x%08x"/>' "$type" "$name" "$value"
    case $type in
      attr) printf '<attr name="%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>\n' "$name" ;;
      color) printf '<color name="%s">#ff000000</color>\n' "$name" ;;
      dimen) printf '<dimen name="%s">0dp</dimen>\n' "$name" ;;
      integer) printf '<integer name="%s">0</integer>\n' "$name" ;;
      bool) printf '<bool name="%s">false</bool>\n' "$name" ;;
      string) printf '<string name="%s">%s</string>\n' "$name" "$name" ;;
      id) printf '<item type="id" name="%s"/>\n' "$name" ;;
    esac
  done < "$ex/missing.txt"
  echo '</resources>'
} > "$ex/res/values/extras.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ex/AndroidManifest.xml"
aapt package -f -x -M "$ex/AndroidManifest.xml" -I "$FRAMEWORK" -S "$ex/res" -F "$ex/extras.apk" 2>"$ex/aapt.log"

# 3. One apk with the app's resources first, then every library's, and R classes for each package.
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id --min-sdk-version 26 --target-sdk-version 35 \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -I "$ex/extras.apk" \
  -S src/main/res "${res_dirs[@]}" -J "$T/generated-r" --extra-packages "$extra" \
  -F "$T/obdetia.apk" 2>"$T/aapt.log" || { grep -v 'ResourceType\|Package not found' "$T/aapt.log" >&2; exit 1; }
find "$T/generated-r" -name R.java > "$T/r-sources.txt"
find src/main/java -name R.java >> "$T/r-sources.txt"
javac -nowarn -d "$T/classes" @"$T/r-sources.txt"

# 4. Robolectric reads the apk and the manifest named here.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/obdetia.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obdetia
PROPS
