// Run by the build (maven-antrun-plugin, <java sourcefile=...>); Java 17, no dependencies.
// 1. unpacks every AAR of the build: classes.jar and libs/*.jar into target/classes (test-scoped AARs:
//    target/test-classes), where both compilers and Surefire find them; res/ and assets/ into work/;
// 2. lowers aapt2-only resource syntax for aapt v1 (<macro>, <aapt:attr> inline XML);
// 3. builds a small "android" shim package with the public framework resources that API 35
//    has and Debian's API-29 framework-res.apk lacks (android:lStar, system_accent colors, ...);
// 4. runs aapt v1 once for the resource apk and R.txt, and writes R.java for the app and each library package;
// 5. writes com/android/tools/test_config.properties, which Robolectric reads from the class path.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidRes {
  static final String AAPT_NS = "http://schemas.android.com/aapt";

  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (String a : args) o.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
    Path classes = Path.of(o.get("classes")), work = Path.of(o.get("work")), gen = Path.of(o.get("gen"));
    Path manifest = Path.of(o.get("manifest")).toAbsolutePath(), apk = Path.of(o.get("apk")).toAbsolutePath();
    String aapt = o.getOrDefault("aapt", "aapt");
    nonFinal = "false".equals(o.get("rFinal"));
    String framework = o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    long t0 = System.currentTimeMillis();

    deleteTree(work.resolve("res"));
    deleteTree(work.resolve("assets"));
    for (String a : o.getOrDefault("assets", "").split(",")) if (!a.isBlank() && Files.isDirectory(Path.of(a))) copyTree(Path.of(a), work.resolve("assets"));
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(classes);
    List<Path> resDirs = new ArrayList<>();
    int n = 0;
    for (String r : o.get("res").split(",")) { // the app's own res folders come first: they win
      Path dst = work.resolve("res").resolve(String.format("%03d-app", n++));
      copyTree(Path.of(r), dst);
      resDirs.add(dst);
    }
    Map<String, Set<String>> packages = new TreeMap<>(); // library package -> "type name" keys of its R.txt
    String appPackage = manifestPackage(Files.readString(manifest));
    List<Path> aars = aarList(o.get("aars")), mainAars = aarList(o.get("mainAars"));
    Path testClasses = Path.of(o.get("testClasses"));
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path resOut = work.resolve("res").resolve(String.format("%03d-%s", n++, name));
      boolean hasRes = false;
      Set<String> symbols = new TreeSet<>();
      String pkg = null;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String en = e.getName();
          if (e.isDirectory()) continue;
          if (en.equals("AndroidManifest.xml")) {
            pkg = manifestPackage(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
          } else if (en.equals("R.txt")) {
            for (String l : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
              String[] w = l.trim().split("\\s+");
              if (w.length >= 3) symbols.add(w[1] + " " + w[2]);
            }
          } else if (en.startsWith("res/")) {
            Path f = resOut.resolve(en.substring(4));
            Files.createDirectories(f.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
            hasRes = true;
          } else if (en.startsWith("assets/")) { // the app's assets and earlier libraries win
            Path f = work.resolve(en);
            Files.createDirectories(f.getParent());
            if (!Files.exists(f)) try (InputStream in = z.getInputStream(e)) { Files.copy(in, f); }
          } else if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
            try (InputStream in = z.getInputStream(e)) { unjar(in, mainAars.contains(aar) ? classes : testClasses, name); }
          }
        }
      }
      if (hasRes) resDirs.add(resOut);
      if (!symbols.isEmpty() && pkg != null && !pkg.equals(appPackage))
        packages.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(symbols);
    }

    lowerValues(resDirs);
    lowerInlineXml(resDirs);
    declareIds(resDirs);
    Path shim = buildShim(aapt, framework, Path.of(o.get("androidJar")), work.resolve("shim"));

    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--min-sdk-version", o.getOrDefault("minSdk", "21"), "--target-sdk-version", o.getOrDefault("targetSdk", "35"),
        "-M", manifest.toString(), "-I", framework, "-I", shim.toString(),
        "-J", work.resolve("aapt-r").toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    if (Files.isDirectory(work.resolve("assets"))) { cmd.add("-A"); cmd.add(work.resolve("assets").toString()); }
    Files.createDirectories(apk.getParent());
    Files.createDirectories(work.resolve("aapt-r"));
    run(cmd);

    // R.java from aapt's R.txt: the app's R has every resource, a library's R the names of its own R.txt
    // (as with AGP), all with the ids of this one table. aapt's --extra-packages would write the whole
    // table into every library's R (200 MB of source for ~80 packages).
    Map<String, String> table = new LinkedHashMap<>();
    for (String l : Files.readAllLines(work.resolve("R.txt"))) {
      String[] w = l.split("\\s+", 4);
      table.put(w[1] + " " + w[2], l);
    }
    writeR(gen, appPackage, table.keySet(), table);
    // packages of the project's own code that share this table (rPackages=a,b): the whole table, as the app's R
    for (String extra : o.getOrDefault("rPackages", "").split(","))
      if (!extra.isBlank() && !extra.equals(appPackage)) writeR(gen, extra.trim(), table.keySet(), table);
    int missing = 0;
    for (var e : packages.entrySet()) missing += writeR(gen, e.getKey(), e.getValue(), table);
    if (missing > 0) System.out.println("AndroidRes: " + missing + " library R.txt names not in the table (left out)");

    Path cfg = Path.of(o.get("testConfig")).resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPackage + "\n");
    System.out.printf("AndroidRes: %d AARs, %d res folders, %d R classes, %d ms%n",
        aars.size(), resDirs.size(), packages.size() + 1, System.currentTimeMillis() - t0);
  }

  static boolean nonFinal; // a library module (rFinal=false): its R is read at run time, so the app's R wins

  static int writeR(Path gen, String pkg, Set<String> keys, Map<String, String> table) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    int missing = 0;
    for (String k : keys) {
      String l = table.get(k);
      if (l == null) { missing++; continue; }
      String[] w = l.split("\\s+", 4); // int attr name 0x7f010000 | int[] styleable Name { 0x.., 0x.. }
      types.computeIfAbsent(w[1], t -> new StringBuilder()).append(nonFinal ? "    public static " : "    public static final ").append(w[0])
          .append(' ').append(w[2]).append('=').append(w[3]).append(";\n");
    }
    StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    for (var t : types.entrySet())
      sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
    Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.append("}\n"));
    return missing;
  }

  static List<Path> aarList(String file) throws IOException {
    return Arrays.stream(Files.readString(Path.of(file)).trim().split(File.pathSeparator))
        .filter(s -> s.endsWith(".aar")).map(Path::of).toList();
  }

  static String manifestPackage(String xml) {
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"").matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  // Unpacks a jar into the classes folder. Kotlin finds top-level functions through
  // META-INF/*.kotlin_module, so two different files of one name are both kept.
  static void unjar(InputStream in, Path classes, String owner) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String en = e.getName();
      if (e.isDirectory() || en.equals("META-INF/MANIFEST.MF") || en.endsWith("module-info.class")
          || en.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
      byte[] b = z.readAllBytes();
      Path f = classes.resolve(en);
      if (en.endsWith(".kotlin_module") && Files.exists(f) && !Arrays.equals(Files.readAllBytes(f), b)) {
        f = classes.resolve(en.replace(".kotlin_module", "-" + owner + ".kotlin_module"));
      }
      Files.createDirectories(f.getParent());
      Files.write(f, b);
    }
  }

  // values files: <macro name="x">value</macro> (aapt2 only) is substituted for every @macro/x
  // reference and dropped; <id name="x"/> becomes <item type="id" name="x"/>.
  static void lowerValues(List<Path> resDirs) throws IOException {
    Pattern def = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*");
    Map<String, String> macros = new HashMap<>();
    List<Path> xmls = new ArrayList<>();
    for (Path d : resDirs) try (Stream<Path> s = Files.walk(d)) {
      s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add);
    }
    Pattern androidAttr = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>");
    for (Path p : xmls) {
      if (!p.getParent().getFileName().toString().startsWith("values")) continue;
      String t = Files.readString(p), s = t;
      Matcher m = def.matcher(s);
      while (m.find()) macros.putIfAbsent(m.group(1), m.group(2).trim());
      s = def.matcher(s).replaceAll("");
      s = s.replaceAll("<id(\\s+name=)", "<item type=\"id\"$1").replace("</id>", "</item>"); // <id name="x"/>
      // a dimen holding a fraction (30%)
      s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      // aapt v1 refuses a format on a framework attr re-declared in a declare-styleable
      s = androidAttr.matcher(s).replaceAll(a -> Matcher.quoteReplacement(a.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
      if (!s.equals(t)) Files.writeString(p, s);
    }
    if (macros.isEmpty()) return;
    Pattern ref = Pattern.compile("@(?:[\\w.]+:)?macro/([\\w.]+)");
    for (Path p : xmls) {
      String t = Files.readString(p);
      if (!t.contains("macro/")) continue;
      String s = t;
      for (int i = 0; i < 10 && ref.matcher(s).find(); i++) { // macros may name macros
        s = ref.matcher(s).replaceAll(m -> {
          String v = macros.get(m.group(1));
          if (v == null) throw new IllegalStateException("undefined macro " + m.group() + " in " + p);
          return Matcher.quoteReplacement(v);
        });
      }
      Files.writeString(p, s);
    }
  }

  // aapt v1 resolves @id/x only after some file declared @+id/x: declare every such id up front.
  static void declareIds(List<Path> resDirs) throws IOException {
    Pattern plusId = Pattern.compile("@\\+id/([\\w.]+)");
    for (Path d : resDirs) {
      Set<String> ids = new TreeSet<>(), declared = new HashSet<>();
      Pattern idItem = Pattern.compile("<item\\s[^>]*(?:type=\"id\"[^>]*name=\"([^\"]+)\"|name=\"([^\"]+)\"[^>]*type=\"id\")");
      try (Stream<Path> s = Files.walk(d)) {
        for (Path p : (Iterable<Path>) s::iterator) {
          if (!p.toString().endsWith(".xml")) continue;
          boolean values = p.getParent().getFileName().toString().startsWith("values");
          Matcher m = (values ? idItem : plusId).matcher(Files.readString(p));
          while (m.find()) (values ? declared : ids).add(m.group(1) != null ? m.group(1) : m.group(2));
        }
      }
      ids.removeAll(declared);
      if (ids.isEmpty()) continue;
      Files.createDirectories(d.resolve("values"));
      Files.writeString(d.resolve("values/aapt1_ids.xml"), ids.stream()
          .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining("", "<resources>\n", "</resources>\n")));
    }
  }

  // <aapt:attr name="android:drawable"><vector .../></aapt:attr> (aapt2 only): the inline element
  // goes to a file of its own in the same folder, referenced from the parent's attribute.
  static void lowerInlineXml(List<Path> resDirs) throws Exception {
    List<Path> files = new ArrayList<>();
    for (Path d : resDirs) try (Stream<Path> s = Files.walk(d)) {
      s.filter(p -> p.toString().endsWith(".xml") && !p.getParent().getFileName().toString().startsWith("values"))
          .forEach(files::add);
    }
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    for (Path p : files) {
      if (!Files.readString(p).contains(AAPT_NS)) continue;
      Document doc = f.newDocumentBuilder().parse(p.toFile());
      String base = p.getFileName().toString().replaceAll("\\.xml$", "");
      String type = p.getParent().getFileName().toString().replaceAll("-.*", "");
      extractInline(doc, doc.getDocumentElement(), p.getParent(), base, type, new int[1]);
      write(doc, p);
    }
  }

  static void extractInline(Document doc, Element e, Path dir, String base, String type, int[] counter) throws Exception {
    for (Node c = e.getFirstChild(); c != null; ) {
      Node next = c.getNextSibling();
      if (c instanceof Element ce) {
        if (AAPT_NS.equals(ce.getNamespaceURI()) && "attr".equals(ce.getLocalName())) {
          Element inner = null;
          for (Node k = ce.getFirstChild(); k != null; k = k.getNextSibling()) if (k instanceof Element ke) inner = ke;
          String attr = ce.getAttribute("name"), name = base + "__" + counter[0]++;
          Document nd = ce.getOwnerDocument().getImplementation().createDocument(null, null, null);
          Element root = (Element) nd.importNode(inner, true);
          nd.appendChild(root);
          NamedNodeMap atts = doc.getDocumentElement().getAttributes(); // carry the xmlns declarations
          for (int i = 0; i < atts.getLength(); i++) {
            Attr a = (Attr) atts.item(i);
            if (a.getName().startsWith("xmlns") && !root.hasAttribute(a.getName()))
              root.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
          }
          extractInline(nd, root, dir, base, type, counter);
          write(nd, dir.resolve(name + ".xml"));
          String prefix = attr.contains(":") ? attr.substring(0, attr.indexOf(':')) : null;
          e.setAttributeNS(prefix == null ? null : e.lookupNamespaceURI(prefix), attr, "@" + type + "/" + name);
          e.removeChild(ce);
        } else {
          extractInline(doc, ce, dir, base, type, counter);
        }
      }
      c = next;
    }
  }

  static void write(Document d, Path p) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    t.transform(new DOMSource(d), new StreamResult(p.toFile()));
  }

  // Public framework resources of the android-all jar (API 35) that framework-res.apk (API 29)
  // lacks, as an extra "android" package (aapt -x gives it package id 0x01) at their real ids.
  static Path buildShim(String aapt, String framework, Path androidJar, Path dir) throws Exception {
    if (!Files.isRegularFile(androidJar)) throw new FileNotFoundException(androidJar.toString());
    Path apk = dir.resolve("android-shim.apk");
    if (Files.exists(apk)) return apk;
    Set<String> known = new HashSet<>();
    Process dump = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]{8} android:(\\w+/[^:]+):").matcher("");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(dump.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) if (m.reset(l).find()) known.add(m.group(1));
    }
    if (dump.waitFor() != 0) throw new IllegalStateException(aapt + " dump resources " + framework + " failed");
    StringBuilder defs = new StringBuilder(), pub = new StringBuilder();
    Map<String, String> def = Map.of("attr", "<attr name=\"%s\"/>", "color", "<color name=\"%s\">#0000</color>",
        "dimen", "<dimen name=\"%s\">0dp</dimen>", "string", "<string name=\"%s\"></string>",
        "style", "<style name=\"%s\"/>", "bool", "<bool name=\"%s\">false</bool>",
        "integer", "<integer name=\"%s\">0</integer>", "id", "<item type=\"id\" name=\"%s\"/>",
        "drawable", "<drawable name=\"%s\">#0000</drawable>", "array", "<array name=\"%s\"/>");
    int count = 0;
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidJar.toUri().toURL()}, null)) {
      for (String type : def.keySet()) {
        List<java.lang.reflect.Field> fields = Arrays.stream(Class.forName("android.R$" + type, false, cl).getFields())
            .filter(fl -> fl.getType() == int.class).toList();
        Map<Integer, Long> typeBytes = new HashMap<>(); // staged (flagged) APIs sit under another type byte: skip them
        for (var fl : fields) typeBytes.merge((fl.getInt(null) >> 16) & 0xff, 1L, Long::sum);
        int typeByte = Collections.max(typeBytes.entrySet(), Map.Entry.comparingByValue()).getKey();
        for (java.lang.reflect.Field fl : fields) {
          String name = type.equals("style") ? fl.getName().replace('_', '.') : fl.getName();
          if (known.contains(type + "/" + name) || ((fl.getInt(null) >> 16) & 0xff) != typeByte) continue;
          defs.append(String.format(def.get(type), name)).append('\n');
          pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, fl.getInt(null)));
          count++;
        }
      }
    }
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Files.writeString(dir.resolve("res/values/shim.xml"), "<resources>\n" + defs + pub + "</resources>\n");
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    System.out.println("AndroidRes: framework shim with " + count + " API 30+ resources");
    return apk;
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    List<String> out = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        // aapt's notes on the second "android" package (the shim) are expected
        if (l.contains("ResTable_typeSpec entry count inconsistent") || l.contains("is beyond type entryCount")
            || l.contains("is larger than entry count") || l.contains("Package not found for resource #01")) continue;
        out.add(l);
        System.out.println(l);
      }
    }
    if (p.waitFor() != 0) { // on stderr, which the pom turns into the build's error message (shown with -q too)
      out.forEach(System.err::println);
      throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed");
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
    }
  }
}
