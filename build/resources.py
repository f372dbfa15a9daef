#!/usr/bin/env python3
"""Build steps that Maven has no plugin for (run by the pom through antrun).

  aars <basedir>       unzip each aar's classes.jar into target/classes (test aars into target/test-classes)
  resources <basedir>  copy src/main/res to target/res, pin every resource that it defines to its id in the
                       committed R.java (values/public.xml; every R.id is declared; what R.java doesn't name
                       goes after its ids), package it with Debian's aapt into target/resources.ap_, and stop
                       when aapt's R moves a committed id or lacks an R.x.y that src/main/java uses
"""
import glob, os, re, shutil, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET

TEST_AARS = ("monitor-", "espresso-idling-resource-")


def aars(base):
    target = os.path.join(base, "target")
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        out = "test-classes" if os.path.basename(aar).startswith(TEST_AARS) else "classes"
        with zipfile.ZipFile(aar) as z:
            if "classes.jar" not in z.namelist():
                continue
            with tempfile.TemporaryDirectory() as tmp:
                jar = z.extract("classes.jar", tmp)
                with zipfile.ZipFile(jar) as classes:
                    classes.extractall(os.path.join(target, out))
        res = os.path.join(target, "aar-res", os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name.startswith("res/") and not name.endswith("/"):
                    z.extract(name, res)


def committed_ids(base, path="src/main/java/com/norsazo/cooper/R.java"):
    """{type: {field name: id}} from the committed R.java (or aapt's), styleables left out."""
    ids, kind = {}, None
    with open(os.path.join(base, path)) as f:
        for line in f:
            m = re.search(r"public static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"public static final int (\w+) ?= ?(0x[0-9a-f]+|\d+);", line)
            if m and kind != "styleable":
                ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
    return ids


VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
               "array": "array", "string-array": "array", "integer-array": "array", "style": "style",
               "attr": "attr", "plurals": "plurals", "drawable": "drawable"}


def defined(res):
    """(type, name) pairs that the res tree defines."""
    found = set()
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        path = os.path.join(res, folder)
        for name in os.listdir(path):
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            for el in ET.parse(os.path.join(path, name)).getroot():
                tag = el.get("type") if el.tag == "item" else el.tag
                if el.tag == "declare-styleable":
                    for attr in el.iter("attr"):
                        if not attr.get("name").startswith("android:"):
                            found.add(("attr", attr.get("name")))
                elif tag in VALUE_TYPES:
                    found.add((VALUE_TYPES[tag], el.get("name")))
                elif tag == "id":
                    found.add(("id", el.get("name")))
    return found


def resources(base):
    target = os.path.join(base, "target")
    res = os.path.join(target, "res")
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree(os.path.join(base, "src/main/res"), res)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    ids = committed_ids(base)
    # The res of each aar goes in as an overlay, and aapt writes an R for its package, which is
    # compiled beside the app's classes: the library's classes read their own R (StickyListHeaders).
    libs, packages = [], []
    for lib in sorted(glob.glob(os.path.join(target, "aar-res", "*", "res"))):
        libs += ["-S", lib]
        with zipfile.ZipFile(os.path.join(target, "aars", os.path.basename(os.path.dirname(lib)) + ".aar")) as z:
            packages.append(ET.fromstring(z.read("AndroidManifest.xml")).get("package"))
    found = defined(res).union(*(defined(lib) for lib in libs[1::2]))
    public, declared = [], []
    for kind, names in sorted(ids.items()):
        by_field = {name.replace(".", "_"): name for k, name in found if k == kind}
        for field, value in sorted(names.items(), key=lambda item: item[1]):
            if kind == "id":
                if (kind, field) not in found:
                    declared.append('  <item type="id" name="%s"/>' % field)
                by_field[field] = field
            if field in by_field:
                public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, by_field[field], value))
        # what res defines and R.java doesn't name goes after R.java's ids, so it takes none of them
        after = max(names.values())
        for field in sorted(set(by_field) - set(names)):
            after += 1
            public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, by_field[field], after))
    with open(os.path.join(res, "values", "zz_ids.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(declared))
    with open(os.path.join(res, "values", "public.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    gen = os.path.join(target, "aapt-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
               "-S", res, "-A", os.path.join(base, "src/main/assets"), "-I", "/usr/share/android-framework-res/framework-res.apk",
               "-F", os.path.join(target, "resources.ap_"), "-m", "-J", gen] + libs
    if packages:
        command += ["--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)
    # aapt's own R must keep every committed id on its R.java name and define every R.x.y that src/main uses
    built = committed_ids(gen, "com/norsazo/cooper/R.java")
    owner = {value: name for fields in built.values() for name, value in fields.items()}
    wrong = ["%s %s has the id of %s" % (kind, owner[value], field) for kind, fields in ids.items()
             for field, value in fields.items() if owner.get(value, field) != field]
    used = set()
    for java in glob.glob(os.path.join(base, "src/main/java/**/*.java"), recursive=True):
        if os.path.basename(java) != "R.java":
            with open(java) as f:
                used.update(re.findall(r"(?<![\w.])R\.(\w+)\.(\w+)(?![\w*])", f.read()))
    wrong += ["R.%s.%s is not defined" % name for name in sorted(used)
              if name[0] != "styleable" and name[1] not in built.get(name[0], {})]
    if wrong:
        sys.exit("src/main/res:\n  " + "\n  ".join(sorted(wrong)))
    lib_rs = [os.path.join(gen, package.replace(".", "/"), "R.java") for package in packages]
    if lib_rs:
        subprocess.run(["javac", "-nowarn", "-d", os.path.join(target, "classes")] + lib_rs, check=True)


if __name__ == "__main__":
    {"aars": aars, "resources": resources}[sys.argv[1]](os.path.abspath(sys.argv[2]))
