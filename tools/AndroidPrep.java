import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build-time helper (run by exec-maven-plugin in generate-sources).
 * Unpacks the AARs onto the class paths, makes their resources acceptable to aapt 1, runs aapt once for the app's
 * R class and the resources apk that Robolectric reads, writes each library's R class with the app's ids, and copies
 * the sources that compile (the pom's EXCLUDED list left out) to target/kotlin-sources for kotlinc.
 * Arguments: basedir targetDir appPackage frameworkRes failOnError
 */
public class AndroidPrep {
    static Path base, target;
    static String appPackage;

    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]);
        target = Paths.get(a[1]);
        appPackage = a[2];
        String framework = a[3];
        copyKotlinSources();
        List<Path> mainAars = aars(target.resolve("aar-main.txt"));
        List<Path> testAars = new ArrayList<>(aars(target.resolve("aar-test.txt")));
        testAars.removeAll(mainAars);
        String stamp = fingerprint(mainAars, testAars, framework);
        Path stampFile = target.resolve("android-prep.stamp");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes")) && Files.exists(target.resolve("robolectric/resources.ap_"))) {
            System.out.println("AndroidPrep: up to date");
            return;
        }
        Path aarDir = target.resolve("aars");
        deleteTree(aarDir);
        Map<Path, Path> unpacked = new LinkedHashMap<>();
        for (Path aar : mainAars) unpacked.put(aar, unpack(aar, aarDir, target.resolve("classes")));
        for (Path aar : testAars) unpack(aar, aarDir, target.resolve("test-classes"));

        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path roboDir = target.resolve("robolectric");
        Files.createDirectories(roboDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : unpacked.values()) {
            if (Files.isDirectory(dir.resolve("res"))) { cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", roboDir.resolve("resources.ap_").toString(),
                "--output-text-symbols", roboDir.toString()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(target.resolve("aapt.log").toFile()).start();
        if (p.waitFor() != 0) {
            System.err.println(Files.readString(target.resolve("aapt.log")));
            throw new IllegalStateException("aapt failed (target/aapt.log)");
        }
        Map<String, String> appSymbols = new HashMap<>();
        for (String line : Files.readAllLines(roboDir.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) appSymbols.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        List<String> missing = new ArrayList<>();
        Set<String> done = new HashSet<>(Set.of(appPackage));
        for (Path dir : unpacked.values()) {
            Path rTxt = dir.resolve("R.txt"), manifest = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(rTxt) || !Files.exists(manifest)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!m.find() || !done.add(m.group(1))) continue;
            writeLibraryR(m.group(1), Files.readAllLines(rTxt), appSymbols, rDir, missing);
        }
        Files.write(roboDir.resolve("missing-symbols.txt"), missing);
        Path config = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + roboDir.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + appPackage + "\n");
        Files.writeString(stampFile, stamp);
        System.out.println("AndroidPrep: " + unpacked.size() + " AARs, R classes written, " + missing.size() + " library symbols missing");
    }

    /** The pom's EXCLUDED list as path patterns relative to a source root. */
    static List<Pattern> excludes() throws IOException {
        String pom = Files.readString(base.resolve("pom.xml"));
        int from = pom.indexOf("<!-- EXCLUDED"), to = pom.indexOf("</excludes>", from);
        List<Pattern> list = new ArrayList<>();
        Matcher m = Pattern.compile("<exclude>([^<]+)</exclude>").matcher(pom.substring(from, to));
        while (m.find()) {
            String glob = m.group(1).trim();
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < glob.length(); i++) {
                char c = glob.charAt(i);
                if (glob.startsWith("**/", i)) { re.append("(.*/)?"); i += 2; }
                else if (c == '*' && glob.startsWith("**", i)) { re.append(".*"); i++; }
                else if (c == '*') re.append("[^/]*");
                else re.append(Pattern.quote(String.valueOf(c)));
            }
            list.add(Pattern.compile(re.toString()));
        }
        return list;
    }

    static void copyKotlinSources() throws IOException {
        List<Pattern> excluded = excludes();
        Path out = target.resolve("kotlin-sources");
        deleteTree(out);
        for (String root : List.of("src/main/java", "stubs")) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String rel = dir.relativize(f).toString().replace('\\', '/');
                    if (!(rel.endsWith(".java") || rel.endsWith(".kt"))) continue;
                    if (excluded.stream().anyMatch(x -> x.matcher(rel).matches())) continue;
                    Path dest = out.resolve(root.replace('/', '_')).resolve(rel);
                    Files.createDirectories(dest.getParent());
                    Files.copy(f, dest);
                }
            }
        }
    }

    static List<Path> aars(Path list) throws IOException {
        if (!Files.exists(list)) return List.of();
        String text = Files.readString(list).trim();
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static String fingerprint(List<Path> main, List<Path> test, String framework) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update((main + "|" + test + "|" + framework).getBytes(StandardCharsets.UTF_8));
        for (String root : List.of("src/main/res", "src/main/assets", "src/main/AndroidManifest.xml", "tools/AndroidPrep.java")) {
            Path dir = base.resolve(root);
            if (!Files.exists(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : files.sorted().collect(Collectors.toList())) {
                    if (Files.isRegularFile(f)) md.update((f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis()).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /** Unzips an AAR (named by its path in the local repository, so that equal file names stay apart). */
    static Path unpack(Path aar, Path aarDir, Path classesDir) throws IOException {
        Path parent = aar.getParent();
        String name = parent.getParent().getParent().getFileName() + "_" + aar.getFileName().toString().replace(".aar", "");
        Path dir = aarDir.resolve(name);
        unzip(Files.newInputStream(aar), dir, null);
        Files.createDirectories(classesDir);
        if (Files.exists(dir.resolve("classes.jar"))) unzip(Files.newInputStream(dir.resolve("classes.jar")), classesDir, "META-INF/");
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> jars = Files.list(libs)) {
                for (Path jar : jars.filter(j -> j.toString().endsWith(".jar")).collect(Collectors.toList())) {
                    unzip(Files.newInputStream(jar), classesDir, "META-INF/");
                }
            }
        }
        if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
        return dir;
    }

    static void unzip(InputStream in, Path dir, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skipPrefix != null && e.getName().startsWith(skipPrefix))) continue;
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites aapt2-era resource forms that aapt 1 refuses. */
    static void fixResources(Path res) throws IOException {
        Pattern styleable = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f), fixed = text;
                String folder = f.getParent().getFileName().toString();
                if (folder.startsWith("values")) {
                    fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    Matcher m = styleable.matcher(fixed);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String block = m.group().replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                        m.appendReplacement(sb, Matcher.quoteReplacement(block));
                    }
                    m.appendTail(sb);
                    fixed = sb.toString();
                } else if (folder.startsWith("layout")) {
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    static void writeLibraryR(String pkg, List<String> lines, Map<String, String> app, Path rDir, List<String> missing) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String key = f[1] + " " + f[2];
            String value = app.get(key);
            boolean array = f[0].equals("int[]");
            String v;
            if (value == null) {
                missing.add(pkg + " " + key);
                v = array ? "{ }" : "0";
            } else {
                v = value.substring(value.indexOf(' ') + 1);
            }
            types.computeIfAbsent(f[1], t -> new StringBuilder())
                    .append("    public static final ").append(array ? "int[]" : "int").append(' ').append(f[2]).append(" = ").append(v).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* Generated by tools/AndroidPrep.java: the library's symbols with the app's ids. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
