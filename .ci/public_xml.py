#!/usr/bin/env python3
# Writes res/values/public.xml (pins every resource res/ defines to the id R.java gives it) and
# res/values/ids.xml (declares every id R.java lists). Reports resources that R.java does not list.
import os, re, glob, sys
root = sys.argv[1] if len(sys.argv) > 1 else '.'
rj = open(os.path.join(root, 'src/main/java/com/lanvero/taobao/bookstore/R.java'), encoding='utf-8').read()
rids = {}
cur = None
for line in rj.split('\n'):
    m = re.search(r'public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m: rids[(cur, m.group(1))] = m.group(2)
res = os.path.join(root, 'res')
defined = set()
for d in os.listdir(res):
    t = d.split('-')[0]
    if t == 'values':
        for f in glob.glob(os.path.join(res, d, '*.xml')):
            if os.path.basename(f) in ('public.xml', 'ids.xml'): continue
            x = open(f, encoding='utf-8').read()
            x = re.sub(r'<!--.*?-->', '', x, flags=re.S)
            for tag, name in re.findall(r'<(string|color|dimen|style|bool|integer|array|string-array|integer-array|drawable)\s[^>]*?name="([^"]+)"', x):
                tt = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                defined.add((tt, name))
            for typ, name in re.findall(r'<item\s[^>]*type="(\w+)"[^>]*name="([^"]+)"', x) + [(b, a) for a, b in re.findall(r'<item\s[^>]*name="([^"]+)"[^>]*type="(\w+)"', x)]:
                defined.add((typ, name))
    else:
        for f in os.listdir(os.path.join(res, d)):
            name = f.split('.')[0]
            defined.add((t, name))
out, extra = [], []
for typ, name in sorted(defined):
    key = (typ, name.replace('.', '_'))
    if key in rids: out.append('    <public type="%s" name="%s" id="%s"/>' % (typ, name, rids[key]))
    else: extra.append('%s/%s' % key)
ids = sorted(n for (t, n) in rids if t == 'id')
out += ['    <public type="id" name="%s" id="%s"/>' % (n, rids[('id', n)]) for n in ids]
open(os.path.join(res, 'values/public.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(out) + '\n</resources>\n')
open(os.path.join(res, 'values/ids.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join('    <item type="id" name="%s"/>' % n for n in ids) + '\n</resources>\n')
if extra: print('NOT IN R.java:', ' '.join(extra))
print('pinned', len(out))
