// Editor page: the chosen body part as a box of .cell divs, one per pixel of the 64x64 skin texture.
(function () {
    var C = 30, A = +document.body.getAttribute('data-arm');
    // part: [u, v, width, height, depth] of its box in the texture
    var PARTS = {head: [0, 0, 8, 8, 8], body: [16, 16, 8, 12, 4], leftarm: [32, 48, A, 12, 4], rightarm: [40, 16, A, 12, 4],
        leftleg: [16, 48, 4, 12, 4], rightleg: [0, 16, 4, 12, 4], headoverlay: [32, 0, 8, 8, 8], bodyoverlay: [16, 32, 8, 12, 4],
        leftarmoverlay: [48, 48, A, 12, 4], rightarmoverlay: [40, 32, A, 12, 4], leftlegoverlay: [0, 48, 4, 12, 4],
        rightlegoverlay: [0, 32, 4, 12, 4]};
    var cells = {}, canvas, ctx, img, px, part, zoom = 30, rx, ry, rotate = true, pen = true, drag = null;

    $('body').append('<div id="scene"><div id="model"></div></div><div id="tools"><div class="button fill"></div>' +
        '<div class="miniColors-trigger"></div></div><img id="SkinLoader" alt=""><img id="SkinImage" alt="">');
    canvas = $('<canvas width="64" height="64">')[0];
    ctx = canvas.getContext('2d');
    img = ctx.createImageData(64, 64);
    px = img.data;

    $.each(PARTS, function (name, p) {
        var u = p[0], v = p[1], w = p[2], h = p[3], d = p[4], box = $('<div class="part">').attr('id', name).appendTo('#model');
        // face: [x, y, width, height] in the texture, its turn, half the box size along its normal
        [[u + d, v, w, d, 'rotateX(90deg)', h], [u + d + w, v, w, d, 'rotateX(-90deg)', h],
            [u, v + d, d, h, 'rotateY(-90deg)', w], [u + d, v + d, w, h, '', d],
            [u + d + w, v + d, d, h, 'rotateY(90deg)', w], [u + 2 * d + w, v + d, w, h, 'rotateY(180deg)', d]
        ].forEach(function (f) {
            var face = $('<div class="face">').css({left: -f[2] * C / 2, top: -f[3] * C / 2,
                gridTemplateColumns: 'repeat(' + f[2] + ', auto)', transform: f[4] + ' translateZ(' + f[5] * C / 2 + 'px)'});
            for (var y = f[1]; y < f[1] + f[3]; y++) {
                for (var x = f[0]; x < f[0] + f[2]; x++) {
                    var n = 'x' + x + 'y' + y, el = document.createElement('div');
                    el.className = 'cell ' + n;
                    face.append(el);
                    cells[n] = {name: n, x: x, y: y, f: f, el: el};
                }
            }
            box.append(face);
        });
    });

    function idx(c) {
        return (c.y * 64 + c.x) * 4;
    }

    function str(col) {
        return 'rgba(' + col[0] + ',' + col[1] + ',' + col[2] + ',' + Math.round(col[3] / 0.255) / 1000 + ')';
    }

    function at(c) {
        return str(px.subarray(idx(c), idx(c) + 4));
    }

    function parse(s) {
        var n = s.match(/[\d.]+/g);
        return [+n[0], +n[1], +n[2], Math.round((n[3] === undefined ? 1 : +n[3]) * 255)];
    }

    function show(c) {
        c.el.style.backgroundColor = at(c);
    }

    function set(c, col) {
        px.set(col, idx(c));
        show(c);
    }

    function save(report) {
        ctx.putImageData(img, 0, 0);
        var url = canvas.toDataURL('image/png');
        $('#SkinImage').attr('src', url);
        if (report) Android.getBitmapFromSkin(url);
    }

    function colour() {
        return $.erase ? [0, 0, 0, 0] : parse($('.miniColors-trigger').css('background-color'));
    }

    function paint(c, col) {
        if (at(c) === str(col)) return false;
        Android.arrayOfPaint(c.name, at(c));
        set(c, col);
        drag.changed = true;
        return true;
    }

    function stroke(c) {
        if (paint(c, $.smartPainting ? colour() : drag.col)) Android.onClickItem(c.name);
    }

    // same-coloured neighbours on the touched cell's face; one click, so one undo step
    function fill(c) {
        var from = at(c), f = c.f, todo = [c];
        while (todo.length) {
            var k = todo.pop();
            if (at(k) !== from || !paint(k, drag.col)) continue;
            [[1, 0], [-1, 0], [0, 1], [0, -1]].forEach(function (o) {
                var x = k.x + o[0], y = k.y + o[1];
                if (x >= f[0] && x < f[0] + f[2] && y >= f[1] && y < f[1] + f[3]) todo.push(cells['x' + x + 'y' + y]);
            });
        }
        if (drag.changed) Android.onClickItem(c.name);
    }

    function act(c) {
        if ($.getcolor) {
            Android.onClickBlock('#' + [0, 1, 2].map(function (k) {
                return (256 + px[idx(c) + k]).toString(16).slice(1);
            }).join('').toUpperCase());
        } else if ($('.button.fill').hasClass('selected')) fill(c);
        else stroke(c);
    }

    function view() {
        var p = PARTS[part], fit = Math.min(innerWidth, innerHeight) / (2.4 * C * Math.max(p[2], p[3], p[4]));
        $('#model').css('transform', 'scale(' + zoom / 30 * fit + ') rotateX(' + rx + 'deg) rotateY(' + ry + 'deg)');
    }

    $('#SkinLoader').on('load', function () {
        ctx.clearRect(0, 0, 64, 64);
        ctx.drawImage(this, 0, 0);
        px.set(ctx.getImageData(0, 0, 64, 64).data);
        (function rows(y) {
            $.each(cells, function (n, c) {
                if (c.y >= y && c.y < y + 8) show(c);
            });
            if (y === 56) save(false);
            Android.onLoaded(y + 8);
            if (y < 56) setTimeout(rows, 0, y + 8);
        })(0);
    });

    // a touch on a cell acts at once, or on release when dragging it turns the model (pen and rotation both on)
    $(document).on('pointerdown', function (e) {
        var c = cells[e.target.classList[1]];
        drag = {c: c, x: e.clientX, y: e.clientY, tap: c && pen && rotate, rot: !c && rotate, changed: false};
        if (!c) return;
        Android.onTouchItem(c.name);
        drag.col = colour();
        drag.paint = !$.getcolor && !$('.button.fill').hasClass('selected');
        if (!drag.tap) act(c);
    }).on('pointermove', function (e) {
        if (!drag) return;
        var dx = e.clientX - drag.x, dy = e.clientY - drag.y, el;
        if (drag.tap && Math.abs(dx) + Math.abs(dy) > 10) {
            drag.tap = false;
            drag.rot = true;
        }
        if (drag.rot) {
            ry += dx / 2;
            rx -= dy / 2;
            drag.x = e.clientX;
            drag.y = e.clientY;
            view();
        } else if (drag.c && drag.paint && !drag.tap) {
            el = document.elementFromPoint(e.clientX, e.clientY);
            if (el && cells[el.classList[1]]) stroke(cells[el.classList[1]]);
        }
    }).on('pointerup pointercancel', function (e) {
        if (!drag) return;
        if (drag.tap && e.type === 'pointerup') act(drag.c);
        if (drag.changed) save(true);
        if (drag.c) Android.onTouchEnd();
        drag = null;
    });

    $.each(PARTS, function (name) {
        window['set' + name] = function () {
            part = name;
            $('.part').removeClass('current');
            $('#' + name).addClass('current');
            view();
        };
    });
    window.zoomIn = function (level) {
        zoom = level;
        view();
    };
    window.resetCamera = function () {
        rx = -20;
        ry = 30;
        view();
    };
    window.enabledRotate = function () {
        rotate = true;
    };
    window.disabledRotate = function () {
        rotate = false;
    };
    window.enabledPen = function () {
        pen = true;
    };
    window.disabledPen = function () {
        pen = false;
    };
    window.setBG = function (path) {
        $('body').css('background-image', 'url("file://' + path + '")');
    };
    // undo of one cell: the app sets $.fbc to the colour reported by arrayOfPaint first
    $.br = function (name) {
        set(cells[name], parse($.fbc));
        save(true);
    };
    window.sethead();
    window.resetCamera();
})();
