# Rewrites an AAR's values XML for Debian's aapt (v1): <id name="x"/> becomes
# <item type="id" name="x"/>, a repeated <attr> inside one declare-styleable is dropped, an
# android: attribute loses the format it may not redefine, and a layout's "@id/" reference to an
# id that the same file declares later becomes "@+id/".
import re, sys

for path in sys.argv[1:]:
    text = open(path, encoding="utf-8").read()
    out = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def dedupe(m):
        seen = set()
        def one(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr name="[^"]+"\s*/>', one, m.group(0))

    out = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, out, flags=re.S)
    out = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', out)
    if "/values" not in path:
        out = out.replace('"@id/', '"@+id/')
    if out != text:
        open(path, "w", encoding="utf-8").write(out)
