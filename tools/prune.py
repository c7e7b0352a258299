#!/usr/bin/env python3
"""Keeps build-excludes.txt in step with what compiles.

    python3 tools/prune.py [module ...]      (default: common phone wear)

Drops every line whose reason starts "does not compile yet", then compiles the modules in order and, while
the compilers report errors, leaves the failing sources out with the first missing name as the reason.
The build itself never runs this: it reads build-excludes.txt as committed.
"""
import glob, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
EXCLUDES = os.path.join(ROOT, "build-excludes.txt")
TREES = ["phone/src/main/java", "wear/src/main/java", "common/src/main/java", "stubs"]
AUTO = "does not compile yet"
# which module builds a source (as the modules' src.includes say), so that a run resets only its modules' lines
COMMON = re.compile(r"^common/|^stubs/")
WEAR = re.compile(r"^wear/|^phone/src/main/java/com/(welmerel/bizcal/watch/(ui|data|util|misc)|welmerel/calendar|zennorix)/")


def module_of(path):
    return "common" if COMMON.search(path) else "wear" if WEAR.search(path) else "phone"


def read_lines():
    with open(EXCLUDES) as f:
        return f.read().splitlines()


def write_lines(lines):
    with open(EXCLUDES, "w") as f:
        f.write("\n".join(lines) + "\n")
    readme = os.path.join(ROOT, "README.md")  # README shows the same list between its markers
    text = open(readme).read()
    a, b = text.index("<!-- BEGIN excludes -->"), text.index("<!-- END excludes -->")
    body = "\n".join(l for l in lines if l.strip() and not l.startswith("#"))
    with open(readme, "w") as f:
        f.write(text[:a] + "<!-- BEGIN excludes -->\n```\n" + body + "\n```\n" + text[b:])


def original(gen_path, module):
    """target/generated-sources/app/a/b/C.java -> the source file it was copied from."""
    rel = gen_path.split("/generated-sources/app/", 1)[1]
    found = [t + "/" + rel for t in TREES if os.path.exists(os.path.join(ROOT, t, rel))]
    if len(found) > 1:  # the copy this build took is the one not left out
        out = {l.split("#")[0].strip() for l in read_lines()}
        found = [p for p in found if p not in out] or found
    return found[0] if found else None


def clean_stale(module):
    """Removes the class files of every own source from target/classes (the AAR classes stay)."""
    out = os.path.join(ROOT, module, "target", "classes")
    for t in TREES:
        base = os.path.join(ROOT, t)
        for src in glob.glob(base + "/**/*.*", recursive=True):
            if not src.endswith((".java", ".kt")):
                continue
            rel = os.path.relpath(src, base).rsplit(".", 1)[0]
            stem = os.path.join(out, rel.split(".")[0])
            for f in glob.glob(stem + ".class") + glob.glob(stem + "$*.class") + glob.glob(stem + "Kt*.class"):
                os.remove(f)


def compile_errors(modules, first):
    cmd = ["mvn", "-o", "-B", "compile", "-pl", ",".join(modules), "-Dandroid.skip=" + ("false" if first else "true")]
    p = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)
    log = p.stdout + p.stderr
    with open(os.path.join(ROOT, "target-prune.log"), "w") as f:
        f.write(log)
    if p.returncode == 0:
        return {}
    errs = {}
    lines = log.splitlines()
    for i, l in enumerate(lines):
        m = re.search(r"\[ERROR\] (?:file://)?(/\S+/generated-sources/app/\S+?\.(?:java|kt)):?\[?(\d+)\S*\s*(.*)", l)
        if not m:
            continue
        path, msg = m.group(1), m.group(3)
        need = None
        k = re.search(r"Unresolved reference:? '?([\w.]+)", msg) or re.search(r"package ([\w.]+) does not exist", msg)
        if k:
            need = k.group(1)
        elif "cannot find symbol" in msg:
            for nxt in lines[i + 1:i + 4]:
                s = re.search(r"symbol:\s+(?:class|variable|method)\s+(\w+)", nxt)
                if s:
                    need = s.group(1)
                    break
        if need is None:
            need = re.sub(r"\s+", " ", msg)[:90]
        errs.setdefault(path, need)
    if not errs:
        sys.stderr.write("build failed without source errors; see target-prune.log\n")
        sys.exit(1)
    return errs


def closure(module, errs):
    """Every source of this round that refers to a class of a failing source fails next round: leave it out now."""
    gen = os.path.join(ROOT, module, "target", "generated-sources", "app")
    info = {}
    for path in glob.glob(gen + "/**/*.*", recursive=True):
        if not path.endswith((".java", ".kt")):
            continue
        text = open(path, errors="ignore").read()
        m = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
        code = re.sub(r"/\*.*?\*/|//[^\n]*", " ", text, flags=re.S)
        imports = set(re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+)", code, re.M))
        words = set(re.findall(r"[A-Za-z_]\w*", code))
        qualified = set(re.findall(r"\b[a-z]\w*(?:\.\w+){2,}", code))
        stem = os.path.basename(path).rsplit(".", 1)[0]
        info[path] = (m.group(1) if m else "", stem, imports, words, qualified)
    out = dict(errs)
    queue = list(errs)
    while queue:
        gone = queue.pop()
        if gone not in info:
            continue
        pkg, stem = info[gone][0], info[gone][1]
        fqn = pkg + "." + stem
        for path, (fpkg, _, imports, words, qualified) in info.items():
            if path in out:
                continue
            if (fpkg == pkg and stem in words) or fqn in imports or any(i.startswith(fqn + ".") for i in imports) \
                    or any(q == fqn or q.startswith(fqn + ".") for q in qualified):
                out[path] = stem
                queue.append(path)
    return out


def main():
    keep = "--keep" in sys.argv  # keep the current "does not compile yet" lines: only add to them
    modules = [a for a in sys.argv[1:] if a != "--keep"] or ["common", "phone", "wear"]
    lines = [l for l in read_lines() if keep or AUTO not in l or module_of(l.split("#")[0].strip()) not in modules]
    write_lines(lines)
    for module in modules:
        first = True
        while True:
            clean_stale(module)
            errs = compile_errors(([] if module == "common" else ["common"]) + [module], first)
            first = False
            if not errs:
                break
            errs = closure(module, errs)
            lines = read_lines()  # others may have edited it meanwhile
            new = []
            for path, need in sorted(errs.items()):
                src = original(path, module)
                if src and not any(l.split("#")[0].strip() == src for l in lines):
                    new.append("%s   # %s: needs %s" % (src, AUTO, need))
            if not new:
                sys.stderr.write("no new exclude found; see target-prune.log\n")
                sys.exit(1)
            print("%s: %d more left out" % (module, len(new)), flush=True)
            lines += new
            write_lines(lines)
        print("%s compiles" % module, flush=True)


if __name__ == "__main__":
    main()
