# Makes a compile-only copy of the named android-all classes in which the given hidden platform
# methods are private. android-all holds the platform's @hide methods, which the public SDK that
# the app was written against lacks: e.g. Context.getUserId() (int) clashes at compile time with the
# app's own Application_Schoox.getUserId() (long), and getUser() with its getUser(). The copies sit in target/classes during compile
# only (android-prepare.sh). Usage: hide-members.py ANDROID_ALL_JAR OUT_JAR
import struct, sys, zipfile

HIDE = {"android/content/Context": [("getUserId", "()I"), ("getUser", "()Landroid/os/UserHandle;")],
        "android/content/ContextWrapper": [("getUserId", "()I"), ("getUser", "()Landroid/os/UserHandle;")]}
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def patch(data, members):
    b = bytearray(data)
    count = struct.unpack_from(">H", b, 8)[0]
    pos, i, utf8 = 10, 1, {}
    while i < count:
        tag = b[pos]
        if tag == 1:
            n = struct.unpack_from(">H", b, pos + 1)[0]
            utf8[i] = bytes(b[pos + 3:pos + 3 + n]).decode("utf-8", "replace")
            pos += 3 + n
        else:
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    pos += 6
    pos += 2 + 2 * struct.unpack_from(">H", b, pos)[0]

    def skip_members(p, patch_these):
        n = struct.unpack_from(">H", b, p)[0]; p += 2
        for _ in range(n):
            flags, name, desc, attrs = struct.unpack_from(">HHHH", b, p)
            if patch_these and (utf8[name], utf8[desc]) in members:
                struct.pack_into(">H", b, p, (flags & ~0x0005) | 0x0002)
            p += 8
            for _ in range(attrs):
                p += 6 + struct.unpack_from(">I", b, p + 2)[0]
        return p

    pos = skip_members(pos, False)
    skip_members(pos, True)
    return bytes(b)

src, out = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(src) as z, zipfile.ZipFile(out, "w") as o:
    for cls, members in HIDE.items():
        o.writestr(cls + ".class", patch(z.read(cls + ".class"), set(members)))
