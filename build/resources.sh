#!/usr/bin/env bash
# Resource step of the build: unpacks the AAR dependencies, links src/main/res with Debian's aapt and
# checks that every app id aapt gives matches R.java (the app's R, kept in src).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
X=$T/aar-x
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=() PKGS=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $name in
        monitor-*|espresso-idling-resource-*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/fullmarketing.ap_" -J "$T/generated-sources/r"
APP_R=$T/generated-sources/r/com/rendazo/fullmarketing/R.java
python3 - "$APP_R" src/main/java/com/rendazo/fullmarketing/R.java src/main/res/values/public.xml <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m: out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
aapt, kept = ids(sys.argv[1]), ids(sys.argv[2])
app = [t + '.' + n.replace('.', '_') for t, n in re.findall(r'type="(\w+)" name="([^"]+)"', open(sys.argv[3]).read())]
bad = ['%s: aapt %s, R.java %s' % (k, hex(aapt.get(k, 0)), hex(kept[k])) for k in app if aapt.get(k) != kept[k]]
if bad:
    sys.exit('resource ids differ from R.java:\n  ' + '\n  '.join(bad))
PY
rm -f "$APP_R" "$(dirname "$APP_R")/Manifest.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$T" && pwd)/fullmarketing.ap_
android_custom_package=com.rendazo.fullmarketing
PROPS
