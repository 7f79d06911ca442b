#!/usr/bin/python3
"""Writes the placeholder art into src/main/assets: the sheets and farm pictures that ui/Theme.kt
opens (regions read from its coordinate tables, each a solid shape in its own colour), and the
font atlases with the JSON that engine/SpriteSheet.kt reads. Needs Pillow with WebP.
Run from the repository root: /usr/bin/python3 tools/make_assets.py [fonts] (fonts: only the fonts)."""
import colorsys, glob, json, re, sys
from PIL import Image, ImageDraw, ImageFilter, ImageFont

SRC, OUT = 'src/main/java/app/ui/', 'src/main/assets/'
DEJAVU = '/usr/share/fonts/truetype/dejavu/DejaVuSans%s.ttf'
SUFFIX = {'else': ('', 1), '1.5f': ('@1,5x', 1.5), '2f': ('@2x', 2), '3f': ('@3x', 3), '4f': ('@4x', 4)}
SHEET = {'texture0': 'sheet-0', 'texture1': 'sheet-1'}
# name in the table comment: (shape, colour, word); shapes: r rect, o rounded, e ellipse, f frame, < > triangles
LOOK = {
    'Background': ('r', (120, 150, 120)), 'GameBackground': ('r', (96, 72, 56)),
    'GameTexture': ('r', (214, 178, 126)), 'CellBorder': ('f', (70, 50, 35)),
    'CellHighlight': ('r', (255, 236, 140)), 'CellIcon': ('o', (200, 90, 90)),
    'CellIconLarge': ('o', (90, 160, 90)), 'CellIconMedium': ('o', (90, 110, 200)),
    'CellIconXL': ('o', (180, 120, 200)),
    'ButtonNormal': ('o', (86, 132, 196)), 'ButtonPressed': ('o', (48, 84, 140)),
    'Button44Normal': ('o', (222, 150, 70)), 'Button44Pressed': ('o', (150, 90, 30)),
    'Button55Normal': ('o', (196, 110, 170)), 'Button55Pressed': ('o', (130, 60, 110)),
    'Button66Normal': ('o', (80, 170, 170)), 'Button66Pressed': ('o', (40, 110, 110)),
    'PlayButtonNormal': ('e', (50, 140, 60), 'Play'), 'PlayButtonPressed': ('e', (25, 90, 35), 'Play'),
    'BackIcon': ('o', (170, 60, 60), 'Back'), 'HomeIcon': ('o', (60, 120, 60), 'Home'),
    'ReloadIcon': ('o', (70, 70, 170), 'Reload'),
    'NavigationBarBackground': ('r', (92, 120, 160)), 'NavigationBarDivider': ('r', (40, 56, 80)),
    'NavigationBarShadow': ('r', (0, 0, 0, 90)),
    'PanelBorderTop': ('r', (150, 96, 60)), 'PanelBorderBottom': ('r', (110, 70, 44)),
    'PanelBorderLeft': ('r', (134, 110, 60)), 'PanelBorderRight': ('r', (120, 80, 110)),
    'PanelShadow': ('f', (0, 0, 0, 120)), 'SubPanel': ('r', (176, 156, 120)),
    'StatisticsDivider': ('r', (80, 80, 80)),
    'StatisticsLeftIcon': ('<', (230, 130, 50)), 'StatisticsRightIcon': ('>', (50, 150, 230)),
    'SwitchBackgroundOff': ('o', (130, 130, 130)), 'SwitchBackgroundOn': ('o', (80, 170, 90)),
    'SwitchButtonOffNormal': ('e', (225, 225, 225)), 'SwitchButtonOffPressed': ('e', (170, 170, 170)),
    'SwitchButtonOnNormal': ('e', (255, 215, 70)), 'SwitchButtonOnPressed': ('e', (205, 160, 30)),
    'PointNormal': ('e', (150, 150, 150)), 'PointSelected': ('e', (250, 200, 40)),
}


def pot(n):
    return 1 << (n - 1).bit_length()


def tables():
    """{(file, suffix): [(name, x, y, w, h, sx, sy, scale)]} from Theme.loadSprites."""
    files, branch = {}, None
    for line in open(SRC + 'Theme.kt', encoding='utf-8'):
        m = re.match(r'\s*(1\.5f|2f|3f|4f|else) -> \{', line)
        if m:
            branch = SUFFIX[m.group(1)]
        m = re.search(r'AtlasRect\((\w+), ([\d, ]+)\)// (.+)', line)
        if m:
            tex = m.group(1)
            name = SHEET.get(tex) or 'farm-' + tex[7]
            v = [int(s) for s in m.group(2).split(',')]
            files.setdefault((name, branch[0]), []).append((m.group(3).strip(), *v[:6], branch[1]))
    return files


def modes():
    """Board size of each farm sprite: packFarm[textureNumber - 1] is played at that item's mode."""
    src = open(SRC + 'GameProgress.kt', encoding='utf-8').read()
    return {int(n) - 1: int(m) for n, m in re.findall(r'PackItem\((\d+), "\w+", (\d+)', src)}


def word(d, box, text, colour=(255, 255, 255)):
    x0, y0, x1, y1 = box
    size = max(4, int((y1 - y0) * 0.5))
    while size > 4:
        f = ImageFont.truetype(DEJAVU % '-Bold', size)
        if f.getlength(text) <= (x1 - x0) * 0.8:
            break
        size -= 1
    d.text(((x0 + x1) / 2, (y0 + y1) / 2), text, colour, ImageFont.truetype(DEJAVU % '-Bold', size), 'mm')


def region(d, name, x, y, w, h, sx, sy, scale):
    key = 'CellCircle' if name.startswith('CellCircle') else name
    if key == 'CellCircle':  # eleven sizes of one cream disc, a little warmer as they grow
        i = [38, 42, 46, 50, 54, 58, 62, 66, 70, 74, 78].index(round(w / scale))
        shape, colour, text = 'e', (250, 240 - 2 * i, 215 - 5 * i), None
    else:
        shape, colour, text = (LOOK[key] + (None,))[:3]
    box = (x, y, x + w - 1, y + h - 1)
    if shape == 'r':
        d.rectangle(box, colour)
    elif shape == 'o':
        d.rounded_rectangle(box, max(1, min(w, h) // 5), colour)
    elif shape == 'e':
        d.ellipse(box, colour)
    elif shape == 'f':  # frame: a border a third (cell) or a sixth (shadow) of the side, clear inside
        d.rectangle(box, colour, None)
        t = w // 3 if name == 'CellBorder' else max(1, w // 6)
        d.rectangle((x + t, y + t, x + w - 1 - t, y + h - 1 - t), (0, 0, 0, 0))
    else:
        tip, back = (x, x + w - 1) if shape == '<' else (x + w - 1, x)
        d.polygon([(tip, y + h / 2), (back, y), (back, y + h - 1)], colour)
    if text:
        word(d, box, text)


def farm(d, idx, n, x, y, w, h, sx, sy, scale):
    """Cells as Tile cuts them: int(208 / n * scale) px from the untrimmed origin (x - sx, y - sy);
    the last row and column also take what lies past n cells (the 210 px frames)."""
    cell, ox, oy = int(208 / n * scale), x - sx, y - sy
    for r in range(n):
        for c in range(n):
            c0, c1 = max(x, ox + c * cell), x + w if c == n - 1 else min(x + w, ox + (c + 1) * cell)
            r0, r1 = max(y, oy + r * cell), y + h if r == n - 1 else min(y + h, oy + (r + 1) * cell)
            if c0 < c1 and r0 < r1:
                hsv = ((idx * 0.13 + (r * n + c) * 0.618034) % 1, 0.6, 0.9 if (r + c) % 2 else 0.65)
                d.rectangle((c0, r0, c1 - 1, r1 - 1), tuple(int(v * 255) for v in colorsys.hsv_to_rgb(*hsv)))


def sheets():
    mode = modes()
    for (name, suffix), rows in sorted(tables().items()):
        size = (pot(max(r[1] + r[3] for r in rows)), pot(max(r[2] + r[4] for r in rows)))
        img = Image.new('RGBA', size, (0, 0, 0, 0))
        d = ImageDraw.Draw(img)
        for r in rows:
            if name.startswith('farm'):
                idx = int(r[0].split()[1])
                farm(d, idx, mode[idx], *r[1:])
            else:
                region(d, *r)
        # Lossless; at these settings the Java WebP reader that Robolectric decodes with reads every file.
        img.save(OUT + name + suffix + '.webp', 'WEBP', lossless=True, quality=50, method=4)
        print(name + suffix, size, len(rows), 'regions')


def font(out, face, em, chars, pad=4, gap=2, width=512):
    """A white distance-like field in r, g and b (0.5 on the outline, about 1/4 per pixel, as a
    range-4 MSDF), with BMFont-style metrics: f x-offset, g y-offset from the line top, h advance."""
    f = ImageFont.truetype(DEJAVU % face, em)
    big = ImageFont.truetype(DEJAVU % face, em * 4)
    ascent, descent = f.getmetrics()
    glyphs = []
    for ch in sorted(chars):
        m = em * 4  # the glyph is drawn 4x large with its line top-left at (m, m), and its ink box read
        page = Image.new('L', (m * 4, m * 4))
        ImageDraw.Draw(page).text((m, m), ch, 255, big)
        x0, y0, x1, y1 = page.getbbox() or (m, m, m, m)
        l, t = (x0 - m) // 4 - pad, (y0 - m) // 4 - pad
        w, h = -((m - x1) // 4) - l + pad, -((m - y1) // 4) - t + pad
        tile = page.crop((m + 4 * l, m + 4 * t, m + 4 * (l + w), m + 4 * (t + h)))
        tile = tile.resize((w, h), Image.BOX).filter(ImageFilter.GaussianBlur(1.6))
        glyphs.append([ord(ch), tile, l, t, round(f.getlength(ch))])
    x = y = row = 0
    for g in sorted(glyphs, key=lambda g: -g[1].height):
        if x + g[1].width > width:
            x, y, row = 0, y + row + gap, 0
        g.append((x, y))
        x, row = x + g[1].width + gap, max(row, g[1].height)
    atlas = Image.new('L', (width, pot(y + row)))
    for g in glyphs:
        atlas.paste(g[1], g[5])
    Image.merge('RGB', [atlas] * 3).save(OUT + out + '.webp', 'WEBP', lossless=True, quality=50, method=4)
    d = [{'a': c, 'b': p[0], 'c': p[1], 'd': t.width, 'e': t.height, 'f': fx, 'g': fy, 'h': adv}
         for c, t, fx, fy, adv, p in sorted(glyphs, key=lambda g: g[0])]
    root = {'a': ascent, 'b': ascent + descent, 'c': em, 'd': d, 'e': []}
    with open(OUT + out + '.json', 'w', encoding='utf-8') as fp:
        json.dump(root, fp, separators=(',', ':'))
    print(out, atlas.size, len(d), 'glyphs')


def characters():
    """Letters, digits and the signs the code shows, plus every character of the string resources
    and of the code's one Cyrillic literal (ResultsPanel's date placeholder)."""
    chars = set(' 0123456789:.,?!-\'"()/×' + 'сентг')
    chars |= {chr(c) for c in range(65, 91)} | {chr(c) for c in range(97, 123)}
    for path in glob.glob('src/main/res/values*/strings.xml'):
        text = open(path, encoding='utf-8').read()
        chars |= set(''.join(re.findall(r'>([^<]*)</string>', text)))
    return chars - {'\n', '\t'}


if __name__ == '__main__':
    if len(sys.argv) < 2 or sys.argv[1] != 'fonts':
        sheets()
    chars = characters()
    font('font', '', 42, chars)
    font('fonttitle', '-Bold', 56, chars)
