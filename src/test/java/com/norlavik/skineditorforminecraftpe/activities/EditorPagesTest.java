/*
 * Runs the editor pages outside Android. run copies a page and its assets into the build tree and
 * puts a driver script before </body>. It then runs headless Chromium with --dump-dom and pulls
 * the log the driver wrote into a pre element. check compares that log with the expected order of
 * calls for paint, erase, pick, fill, smart brush, undo, turn, zoom, arm and background. It also
 * decodes every PNG the page passes to getBitmapFromSkin and checks chosen pixels. A chromium
 * executable on the PATH and the jQuery webjar on the test classpath are needed.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Opens the editor pages in headless Chromium with a stand-in Android object and drives them with pointer events. */
public class EditorPagesTest {
    /**
     * The test skin is BLUE everywhere except WHITE at 14..16,14 and 14..16,15. RED is the colour
     * the driver sets before the first stroke, and the expected pixels follow from these colours.
     */
    private static final int BLUE = 0xFF3366CC, WHITE = 0xFFFFFFFF, RED = 0xFFFF0000;

    // The stand-in records every Android call; the driver sends the app's own injected strings and touches cells.
    private static final String DRIVER = "<script>var log = [], next = null; window.Android = {};\n"
            + "'arrayOfPaint getBitmapFromSkin onClickBlock onClickItem onTouchItem onTouchEnd onLoaded'.split(' ').forEach(function (m) {\n"
            + "  Android[m] = function () { log.push([m].concat([].slice.call(arguments)).join(' ')); if (m === 'onClickItem' && next) js(next); };\n"
            + "});\n"
            + "function js(s) { (0, eval)('(function() { ' + s + '})();'); }\n"
            + "function touch() {\n"
            + "  var cs = [].map.call(arguments, function (n) { return document.querySelector('.cell.' + n); });\n"
            + "  var at = function (i) { var r = cs[i].getBoundingClientRect();\n"
            + "    return {bubbles: true, pointerType: 'touch', clientX: r.left + r.width / 2, clientY: r.top + r.height / 2}; };\n"
            + "  cs[0].dispatchEvent(new PointerEvent('pointerdown', at(0)));\n"
            + "  for (var i = 1; i < cs.length; i++) cs[0].dispatchEvent(new PointerEvent('pointermove', at(i)));\n"
            + "  cs[0].dispatchEvent(new PointerEvent('pointerup', at(cs.length - 1)));\n"
            + "}\n"
            + "js(\"$('#SkinLoader').attr('src', 'data:image/png;base64,SKIN');\");\n"
            + "js(\"$('.miniColors-trigger').css('background-color', 'rgba(255,0,0,1)');\");\n"
            + "js(\"window.enabledRotate();window.enabledPen();\");\n"
            + "js(\"window.setBG('/data/bg.png');\");\n"
            + "(function wait() {\n"
            + "  if (log.indexOf('onLoaded 64') < 0) return setTimeout(wait, 10);\n"
            + "  log.push('#paint'); js('window.disabledRotate();window.disabledPen();'); touch('x8y8', 'x9y8');\n"
            + "  log.push('#erase'); js('$.getcolor = false;$.erase = true;$.smartPainting = false;'); touch('x10y8');\n"
            + "  log.push('#pick'); js(\"$('.button.paint').removeClass('selected');$('.button.fill').removeClass('selected');"
            + "$('.button.color-dropper').addClass('selected');$.getcolor = true;$.erase = false;$.smartPainting = false;\"); touch('x8y8');\n"
            + "  log.push('#fill'); js(\"$('.button.paint').removeClass('selected');$('.button.color-dropper').removeClass('selected');"
            + "$('.button.fill').addClass('selected');$.getcolor = false;$.erase = false;\");\n"
            + "  js(\"$('.miniColors-trigger').css('background-color', 'rgba(0,255,0,0.5)');\"); touch('x14y14');\n"
            + "  log.push('#smart'); js(\"$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');"
            + "$('.button.color-dropper').removeClass('selected');$.getcolor = false;$.erase = false;$.smartPainting = true;\");\n"
            + "  js(\"$('.miniColors-trigger').css('background-color', 'rgba(0,0,255,1)');\");\n"
            + "  next = \"$('.miniColors-trigger').css('background-color', 'rgba(255,255,0,1)');\"; touch('x8y9', 'x9y9'); next = null;\n"
            + "  log.push('#undo'); var prev = log.filter(function (l) { return l.indexOf('arrayOfPaint x8y8 ') === 0; })[0].split(' ')[2];\n"
            + "  js(\"$.fbc = '\" + prev + \"';var cer = $('.cell.x8y8');$.br('x8y8');\");\n"
            + "  js('Android.getBitmapFromSkin($(\"#SkinImage\").attr(\"src\"));');\n"
            + "  log.push('#turn'); js('window.enabledRotate();window.enabledPen();'); var t = $('#model').css('transform');\n"
            + "  touch('x8y8', 'x15y15'); log.push('turned ' + (t !== $('#model').css('transform')));\n"
            + "  var cell = document.querySelector('.cell.x8y8'); js('window.zoomIn(30.0);'); var w = cell.getBoundingClientRect().width;\n"
            + "  js('window.zoomIn(60.0);'); log.push('zoom ' + Math.round(cell.getBoundingClientRect().width / w));\n"
            + "  js('window.setrightarm();'); log.push('arm ' + $('.part.current .cell').length + ' ' + $('.cell.x55y20').length);\n"
            + "  log.push('bg ' + $('body').css('background-image'));\n"
            + "  var pre = document.createElement('pre'); pre.id = 'log'; pre.textContent = log.join('\\n'); document.body.appendChild(pre);\n"
            + "})();</script>\n";

    @Test
    public void steveWithNewAndOldControls() throws Exception {
        // Both pages have to give the same log. Only the arm line differs: 224 cells matches the
        // faces of a 4x4x12 box and 192 cells those of a 3x4x12 box, and the texture cell 55,20
        // exists only on the wider arm.
        check("steve.html", "arm 224 1");
        check("steveold.html", "arm 224 1");
    }

    @Test
    public void alexWithNewAndOldControls() throws Exception {
        check("alex.html", "arm 192 0");
        check("alexold.html", "arm 192 0");
    }

    /**
     * Builds the log with each data URL replaced by a marker, so the expected text stays short.
     * The raw URLs and the decoded images are kept in the same order for the pixel and URL checks.
     */
    private void check(String page, String arm) throws Exception {
        List<String> log = new ArrayList<>();
        List<BufferedImage> pngs = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (String line : run(page).split("\n")) {
            if (line.startsWith("getBitmapFromSkin data:image/png;base64,")) {
                urls.add(line);
                // 40 is the length of "getBitmapFromSkin data:image/png;base64,", so the substring
                // is the base64 payload.
                pngs.add(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(line.substring(40)))));
                line = "getBitmapFromSkin PNG";
            }
            log.add(line);
        }
        // 51,102,204 is BLUE. arrayOfPaint reports a cell's colour before the change, which for an
        // untouched cell is the skin's blue.
        String blue = " rgba(51,102,204,1)";
        // onLoaded counts up by 8 to 64, and the driver starts only after 64. The pick gives no
        // arrayOfPaint, only the red at 8,8. The fill reports four WHITE cells and stops before
        // 16,14. The turn strokes with rotation on and paints nothing.
        assertEquals(String.join("\n", "onLoaded 8", "onLoaded 16", "onLoaded 24", "onLoaded 32", "onLoaded 40",
                "onLoaded 48", "onLoaded 56", "onLoaded 64",
                "#paint", "onTouchItem x8y8", "arrayOfPaint x8y8" + blue, "onClickItem x8y8",
                "arrayOfPaint x9y8" + blue, "onClickItem x9y8", "getBitmapFromSkin PNG", "onTouchEnd",
                "#erase", "onTouchItem x10y8", "arrayOfPaint x10y8" + blue, "onClickItem x10y8", "getBitmapFromSkin PNG", "onTouchEnd",
                "#pick", "onTouchItem x8y8", "onClickBlock #FF0000", "onTouchEnd",
                "#fill", "onTouchItem x14y14", "arrayOfPaint x14y14 rgba(255,255,255,1)", "arrayOfPaint x14y15 rgba(255,255,255,1)",
                "arrayOfPaint x15y15 rgba(255,255,255,1)", "arrayOfPaint x15y14 rgba(255,255,255,1)", "onClickItem x14y14",
                "getBitmapFromSkin PNG", "onTouchEnd",
                "#smart", "onTouchItem x8y9", "arrayOfPaint x8y9" + blue, "onClickItem x8y9",
                "arrayOfPaint x9y9" + blue, "onClickItem x9y9", "getBitmapFromSkin PNG", "onTouchEnd",
                "#undo", "getBitmapFromSkin PNG", "getBitmapFromSkin PNG",
                "#turn", "onTouchItem x8y8", "onTouchEnd", "turned true", "zoom 2", arm,
                "bg url(\"file:///data/bg.png\")"), String.join("\n", log));
        // Image 0 comes from the paint stroke: both touched cells are RED and their neighbour 10,8
        // is still BLUE.
        assertPixels(pngs.get(0), 8, 8, RED, 9, 8, RED, 10, 8, BLUE);
        // After the erase, 10,8 is fully transparent, which assertPixels reports as 0.
        assertPixels(pngs.get(1), 10, 8, 0, 9, 8, RED);
        // the fill stays on the front face: the white pixel beside it in the texture belongs to the side face
        assertPixels(pngs.get(2), 14, 14, 0x8000FF00, 15, 15, 0x8000FF00, 16, 14, WHITE, 13, 14, BLUE);
        // The smart stroke: the driver's onClickItem hook switches to yellow after the first cell,
        // so 8,9 keeps the blue set before the stroke and 9,9 takes the yellow.
        assertPixels(pngs.get(3), 8, 9, 0xFF0000FF, 9, 9, 0xFFFFFF00);
        // The undo sets $.fbc to the colour arrayOfPaint first logged for 8,8 and brings back only
        // that cell, so 9,8 stays RED and the fill stays.
        assertPixels(pngs.get(4), 8, 8, BLUE, 9, 8, RED, 14, 14, 0x8000FF00);
        // The driver's own read of #SkinImage must return the same data URL that the undo sent.
        assertEquals(urls.get(4), urls.get(5));
    }

    /**
     * Takes triples of x, y and ARGB. Colours are compared as hex strings so a failure shows
     * readable values, and every fully transparent pixel is folded to 0 whatever its RGB bits.
     */
    private static void assertPixels(BufferedImage png, int... xyColour) {
        for (int i = 0; i < xyColour.length; i += 3) {
            int argb = png.getRGB(xyColour[i], xyColour[i + 1]);
            assertEquals("pixel " + xyColour[i] + "," + xyColour[i + 1], Integer.toHexString(xyColour[i + 2]),
                    Integer.toHexString(argb >>> 24 == 0 ? 0 : argb));
        }
    }

    /** Copies the page with its script, style sheet and jQuery into the build folder, adds the driver and returns the log. */
    private String run(String page) throws Exception {
        // The work folder sits beside the test classes' location in the build tree. The
        // src/main/assets paths are relative, so the working directory must be the module root.
        File dir = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(),
                "editor-pages-test");
        dir.mkdirs();
        // The script and style sheet are copied fresh on each run, so the page loads the current
        // assets by their relative names.
        for (String name : new String[]{"editor.js", "editor.css"}) {
            Files.copy(new File("src/main/assets", name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The jQuery version is read from the webjar's Maven properties, so the path inside the
        // jar needs no fixed version.
        Properties jquery = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/META-INF/maven/org.webjars/jquery/pom.properties")) {
            jquery.load(in);
        }
        try (InputStream in = getClass().getResourceAsStream(
                "/META-INF/resources/webjars/jquery/" + jquery.getProperty("version") + "/jquery.min.js")) {
            Files.copy(in, new File(dir, "jquery.min.js").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // Fills every pixel of the 64x64 skin with BLUE, row by row: i % 64 is x and i / 64 is y.
        for (int i = 0; i < 64 * 64; i++) skin.setRGB(i % 64, i / 64, BLUE);
        for (int[] p : new int[][]{{14, 14}, {15, 14}, {14, 15}, {15, 15}, {16, 14}, {16, 15}}) skin.setRGB(p[0], p[1], WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(skin, "png", out);
        // The driver goes in right before </body>, so it runs after the page's own markup. SKIN
        // becomes the skin PNG's base64, which the driver puts into #SkinLoader.
        String html = new String(Files.readAllBytes(new File("src/main/assets", page).toPath()), StandardCharsets.UTF_8);
        File test = new File(dir, "test-" + page);
        Files.write(test.toPath(), html.replace("</body>",
                DRIVER.replace("SKIN", Base64.getEncoder().encodeToString(out.toByteArray())) + "</body>")
                .getBytes(StandardCharsets.UTF_8));

        Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--allow-file-access-from-files", "--user-data-dir=" + new File(dir, "profile").getAbsolutePath(),
                "--window-size=400,700", "--virtual-time-budget=10000", "--dump-dom", test.toURI().toString())
                .redirectError(new File(dir, "chromium.log")).start();
        // Errors go to chromium.log, so only the DOM comes through standard output.
        ByteArrayOutputStream dom = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        // Standard output is read to the end before waitFor, so a large DOM cannot fill the pipe
        // and stall the process.
        try (InputStream in = chromium.getInputStream()) {
            while ((n = in.read(buffer)) > 0) dom.write(buffer, 0, n);
        }
        // The test fails if Chromium has not exited within 60 seconds.
        assertTrue(chromium.waitFor(60, TimeUnit.SECONDS));
        // The pre's text is HTML-escaped in the dumped DOM. &amp; is turned back last, so an
        // escaped entity such as &amp;lt; is not decoded twice.
        Matcher m = Pattern.compile("<pre id=\"log\">(.*?)</pre>", Pattern.DOTALL).matcher(dom.toString("UTF-8"));
        assertTrue("no log in the page: " + dom, m.find());
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
