#!/usr/bin/env python3
"""Android resources for the Maven build: unpacks the AARs that maven-dependency-plugin copied
(classes onto the class path, res to aapt), puts jQuery into the assets, runs Debian's aapt
(R.java, R.txt and the resources apk that Robolectric loads), writes an R class for each library
package from its R.txt, and the test_config.properties that points Robolectric at the results.
Usage: resources.py <build dir>"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP = "com.norlavik.skineditorforminecraftpe"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.join(root, sys.argv[1] if len(sys.argv) > 1 else "target")
classes, aars, gen = (os.path.join(out, d) for d in ("classes", "aar", "generated-sources/r"))


def patch_res(res):
    """aapt v1 rejects a few things that newer tools accept in library resources."""
    for path in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        text = original = open(path, encoding="utf-8").read()
        if "/values" in path:
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
        else:
            text = re.sub(r'"@id/', '"@+id/', text)
        if text != original:
            open(path, "w", encoding="utf-8").write(text)


libraries = []  # (package, res dir or None, R.txt or None)
for aar in sorted(glob.glob(os.path.join(out, "aars", "*.aar"))):
    dest = os.path.join(aars, os.path.basename(aar)[:-4])
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        if os.path.isdir(os.path.join(dest, "res")):
            patch_res(os.path.join(dest, "res"))
    package = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read()).group(1)
    res = os.path.join(dest, "res")
    rtxt = os.path.join(dest, "R.txt")
    libraries.append((package, res if os.path.isdir(res) and os.listdir(res) else None,
                      rtxt if os.path.exists(rtxt) and os.path.getsize(rtxt) else None))

assets = os.path.join(out, "assets")
shutil.rmtree(assets, ignore_errors=True)
shutil.copytree(os.path.join(root, "src", "main", "assets"), assets)
jquery = glob.glob(os.path.expanduser("~/.m2/repository/org/webjars/jquery/*/jquery-*.jar"))
with zipfile.ZipFile(sorted(jquery)[-1]) as z:
    name = [n for n in z.namelist() if n.endswith("/jquery.min.js")][0]
    open(os.path.join(assets, "jquery.min.js"), "wb").write(z.read(name))

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(root, "src/main/res")]
for _, res, _ in libraries:
    if res:
        cmd += ["-S", res]
cmd += ["-A", assets, "-I", FRAMEWORK, "-J", gen, "--output-text-symbols", out, "-F", os.path.join(out, "resources.ap_")]
subprocess.run(cmd, check=True)

values = {}
for line in open(os.path.join(out, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (kind, value)
for package, _, rtxt in libraries:
    if not rtxt or package == APP:
        continue
    types = {}
    for line in open(rtxt):
        kind, rtype, name, _ = line.rstrip("\n").split(" ", 3)
        if (rtype, name) in values:
            types.setdefault(rtype, []).append((kind, name) + values[(rtype, name)][1:])
    body = "".join("    public static final class %s {\n%s    }\n" % (t, "".join(
        "        public static %s %s = %s;\n" % (k, n, v) for k, n, v in fields)) for t, fields in sorted(types.items()))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w").write(
    "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
    % (os.path.join(root, "src/main/AndroidManifest.xml"), os.path.join(out, "resources.ap_"), APP))
