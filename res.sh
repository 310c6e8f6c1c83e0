#!/bin/sh
# Called by pom.xml: unpacks the AARs that Maven copied into target/aar, puts their classes on the
# class path, makes R and the resource apk with aapt, tells Robolectric where they are, and makes
# the key of the lessons server stand-in (stubs/lessons) with the trust store the tests use.
set -e
t=$(pwd)/target
res="" packages=""
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes"
    done
    if [ -d "$d/res" ]; then
        # aapt v1 takes ids only in the <item type="id"> form.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res="$res -S $d/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${packages#:}" -J "$t/generated-sources/r" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.brimevik.teachvil
EOF
printf '127.0.0.1 lessons.example\n127.0.0.1 localhost\n' > "$t/hosts"
if [ ! -f "$t/lessons.p12" ]; then
    keytool -genkeypair -alias lessons -keyalg RSA -validity 3650 -dname CN=lessons.example \
        -ext SAN=dns:lessons.example -keystore "$t/lessons.p12" -storetype PKCS12 -storepass lessons
    keytool -exportcert -alias lessons -keystore "$t/lessons.p12" -storepass lessons -file "$t/lessons.cer"
    keytool -importcert -noprompt -alias lessons -file "$t/lessons.cer" -keystore "$t/trust.p12" \
        -storetype PKCS12 -storepass lessons
fi
