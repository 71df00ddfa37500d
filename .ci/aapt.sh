#!/usr/bin/env bash
# 构建的一步（exec-maven-plugin调用）：把AAR的classes.jar解到target/classes，
# 用Debian的aapt生成R和资源包，再写Robolectric读取的test_config.properties
set -e
T=target
rm -rf $T/aarx
mkdir -p $T/aarx $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
	d=$T/aarx/$(basename "$aar" .aar)
	rm -rf "$d" && unzip -qo "$aar" -d "$d"
	for jar in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
	done
	[ -d "$d/res" ] && res+=(-S "$d/res")
	pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
	"$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
