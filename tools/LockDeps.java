// Run by hand when android-deps.txt changes:  java tools/LockDeps.java android-deps.txt pom.xml
// Resolves the Android (AAR) dependency graph the way Gradle would (highest version wins,
// "[1.2.3]" strict ranges read as 1.2.3, a POM's missing <type> taken from the target's
// <packaging>) and writes the flat result into pom.xml between the BEGIN/END markers,
// each entry with a wildcard exclusion so that Maven does no transitive resolution of its own.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.*;
import org.w3c.dom.*;

public class LockDeps {
  /**
   * The local Maven repository, overridable with the maven.repo.local system property; download
   * hands the same path to mvn, so fetched POMs land where tryLoad and load look for them.
   */
  static final Path REPO = Paths.get(System.getProperty("maven.repo.local",
      System.getProperty("user.home") + "/.m2/repository"));
  /**
   * version is null when the POM leaves it to dependencyManagement, type is null when absent, and
   * scope defaults to "compile".
   */
  record Dep(String ga, String version, String type, String scope, boolean optional) {}
  /**
   * managed maps group:artifact to a dependencyManagement version; props holds the parent chain's
   * properties overlaid with the POM's own.
   */
  record Pom(String packaging, List<Dep> deps, Map<String, String> managed, Map<String, String> props) {}
  /**
   * Keyed "group:artifact:version", so each POM, parents included, is parsed once per run.
   */
  static final Map<String, Pom> poms = new HashMap<>();
  static final Set<String> SKIP = new HashSet<>(); // "skip group:artifact": a stand-in in stubs/ takes its place

  public static void main(String[] args) throws Exception {
    Path in = Paths.get(args[0]), pomXml = Paths.get(args[1]);
    Map<String, String> bom = new HashMap<>();
    List<String[]> roots = new ArrayList<>(); // scope, ga, version
    for (String line : Files.readAllLines(in)) {
      // Each line reads "kind group:artifact[:version]", where kind is bom, skip or a scope such
      // as compile or test; '#' starts a comment.
      line = line.replaceAll("#.*", "").trim();
      if (line.isEmpty()) continue;
      String[] w = line.split("\\s+");
      String[] c = w[1].split(":");
      // A bom line only feeds versions to root lines after it, so it must come before the roots
      // that omit their version.
      if (w[0].equals("bom")) { bom.putAll(load(c[0] + ":" + c[1], c[2]).managed); continue; }
      if (w[0].equals("skip")) { SKIP.add(c[0] + ":" + c[1]); continue; }
      String ga = c[0] + ":" + c[1];
      String v = c.length > 2 ? c[2] : bom.get(ga);
      if (v == null) throw new IllegalStateException("no version for " + ga);
      roots.add(new String[] {w[0], ga, v});
    }
    Map<String, String> sel = new TreeMap<>();
    Map<String, String> type = new HashMap<>();
    Map<String, String> scope = new HashMap<>();
    // A root listed twice keeps its higher version.
    for (String[] r : roots) sel.merge(r[1], r[2], LockDeps::max);
    // Raising a version can bring a different POM with new dependencies, so the whole walk repeats
    // until a pass raises nothing and downloads nothing.
    while (true) {
      Set<String> missing = new TreeSet<>();
      boolean changed = false;
      // Rebuilt each pass, so only artifacts reachable under the current versions get a scope.
      scope.clear();
      // The compile pass walks only compile roots and the test pass walks every root; with
      // putIfAbsent, anything reachable from a compile root stays compile and the rest become
      // test.
      for (String wanted : List.of("compile", "test")) {
        Deque<String> q = new ArrayDeque<>();
        for (String[] r : roots) if (r[0].equals(wanted) || wanted.equals("test")) q.add(r[1]);
        Set<String> seen = new HashSet<>();
        while (!q.isEmpty()) {
          String ga = q.poll();
          if (!seen.add(ga)) continue;
          scope.putIfAbsent(ga, wanted);
          // tryLoad never downloads, so absent POMs are gathered and fetched together in one mvn
          // run.
          Pom p = tryLoad(ga, sel.get(ga));
          // This artifact's dependencies are not walked yet; the pass restarts after the download.
          if (p == null) { missing.add(ga + ":" + sel.get(ga)); continue; }
          // A POM's <dependencyManagement> holds its group's version constraints (as Gradle metadata
          // does): they raise the version of an artifact already in the graph, but add none.
          for (var mv : p.managed.entrySet()) {
            // Strips a range to its lower bound: "[1.2.3]" gives 1.2.3 and "[1.0,2.0)" gives 1.0;
            // a plain "1.2.3" has no leading bracket and stays as it is.
            String old = sel.get(mv.getKey()), mvv = mv.getValue().replaceAll("^[\\[(]([^,\\])]*).*$", "$1");
            if (old != null && !mvv.contains("${") && !max(old, mvv).equals(old)) {
              sel.put(mv.getKey(), mvv); changed = true;
            }
          }
          for (Dep d : p.deps) {
            // Optional dependencies and scopes such as test, provided or system are not followed.
            if (d.optional || !(d.scope.equals("compile") || d.scope.equals("runtime"))) continue;
            if (d.ga.startsWith("com.android.support:") || SKIP.contains(d.ga)) continue; // old support library: androidx replaces it
            // A dependency without a version takes it from the same POM's dependencyManagement.
            String v = d.version != null ? d.version : p.managed.get(d.ga);
            // Unresolvable versions are only reported on stderr; the run goes on.
            if (v == null || v.contains("${")) { System.err.println("skip " + d.ga + " in " + ga); continue; }
            v = v.replaceAll("^[\\[(]([^,\\])]*).*$", "$1");
            String old = sel.get(d.ga);
            String nv = old == null ? v : max(old, v);
            if (!nv.equals(old)) { sel.put(d.ga, nv); changed = true; }
            if (d.type != null) type.put(d.ga, d.type);
            // Queued even when already walked; the seen check drops repeats.
            q.add(d.ga);
          }
        }
      }
      // Kotlin-multiplatform roots point at their platform artifact (x -> x-android, x-jvm);
      // Gradle keeps the two at one version.
      for (String ga : new ArrayList<>(sel.keySet())) {
        // Example: "g:foo-android" gives root "g:foo"; when both are selected, both are set to the
        // higher of their versions.
        String root = ga.replaceAll("-(android|jvm)$", "");
        if (!root.equals(ga) && sel.containsKey(root)) {
          String v = max(sel.get(root), sel.get(ga));
          if (!v.equals(sel.get(root)) || !v.equals(sel.get(ga))) { sel.put(root, v); sel.put(ga, v); changed = true; }
        }
      }
      // A download restarts the pass regardless of changed, so the fetched POMs get walked.
      if (!missing.isEmpty()) { download(missing); continue; }
      if (!changed) break;
    }
    // Order: an artifact before the ones it depends on (a depth-first post-order, reversed), so that
    // the resource folders handed to aapt (first wins) overlay as Gradle's merge would.
    List<String> order = new ArrayList<>();
    Set<String> done = new HashSet<>();
    // Roots are visited last to first and the list is reversed, so earlier roots come first and
    // every artifact precedes its dependencies; the shared done set places each artifact once.
    for (int i = roots.size() - 1; i >= 0; i--) postOrder(roots.get(i)[1], sel, done, order);
    Collections.reverse(order);
    StringBuilder out = new StringBuilder();
    for (String ga : order) {
      String[] c = ga.split(":");
      // load is enough here because the loop only ends when no POM is missing.
      Pom p = load(ga, sel.get(ga));
      String t = type.getOrDefault(ga, p.packaging);
      // "bundle" packaging yields a plain jar file.
      if (t.equals("bundle")) t = "jar";
      // Pom-packaged artifacts have only a POM and are left out.
      if (t.equals("pom")) continue;
      // jar is Maven's default type and compile its default scope, so both are left unwritten.
      out.append("    <dependency><groupId>").append(c[0]).append("</groupId><artifactId>").append(c[1])
          .append("</artifactId><version>").append(sel.get(ga)).append("</version>")
          .append(t.equals("jar") ? "" : "<type>" + t + "</type>")
          .append(scope.get(ga).equals("compile") ? "" : "<scope>test</scope>")
          .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
    }
    String pom = Files.readString(pomXml);
    // (?s) lets the lazy match span lines; group 1 is the whole BEGIN line, and [ \t]* takes the
    // indentation before END along with the old entries.
    Matcher m = Pattern.compile("(?s)(<!-- BEGIN locked android deps[^\\n]*\\n).*?[ \\t]*(<!-- END locked android deps)").matcher(pom);
    if (!m.find()) throw new IllegalStateException("markers not found in " + pomXml);
    // Both markers are kept, so the tool can be run again on the same pom.xml.
    pom = pom.substring(0, m.end(1)) + out + "    " + pom.substring(m.start(2));
    Files.writeString(pomXml, pom);
    // The count includes pom-packaged artifacts that were left out of the output.
    System.out.println(sel.size() + " artifacts locked into " + pomXml);
  }

  static void postOrder(String ga, Map<String, String> sel, Set<String> done, List<String> order) throws Exception {
    if (!done.add(ga)) return;
    // Only artifacts in sel are followed, which drops skipped and old support-library ones because
    // the resolution walk never adds them.
    for (Dep d : load(ga, sel.get(ga)).deps)
      if (!d.optional && (d.scope.equals("compile") || d.scope.equals("runtime")) && sel.containsKey(d.ga))
        postOrder(d.ga, sel, done, order);
    order.add(ga);
  }

  static Pom tryLoad(String ga, String v) throws Exception {
    String[] c = ga.split(":");
    // Example: g.h:a at 1.0 maps to g/h/a/1.0/a-1.0.pom under REPO.
    Path f = REPO.resolve(c[0].replace('.', '/')).resolve(c[1]).resolve(v).resolve(c[1] + "-" + v + ".pom");
    return Files.exists(f) ? load(ga, v) : null;
  }

  static Pom load(String ga, String v) throws Exception {
    String key = ga + ":" + v;
    if (poms.containsKey(key)) return poms.get(key);
    String[] c = ga.split(":");
    Path f = REPO.resolve(c[0].replace('.', '/')).resolve(c[1]).resolve(v).resolve(c[1] + "-" + v + ".pom");
    // Fetches one POM at a time, as happens for parents first reached here.
    if (!Files.exists(f)) download(Set.of(key));
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    Element root = dbf.newDocumentBuilder().parse(f.toFile()).getDocumentElement();
    // Maven's default packaging is jar.
    String packaging = text(root, "packaging", "jar");
    Map<String, String> props = new HashMap<>();
    Element parent = child(root, "parent");
    if (parent != null) {
      // The parent is loaded first, so the properties read below override inherited ones of the
      // same name; the parent's dependencyManagement is not merged.
      props.putAll(load(text(parent, "groupId", null) + ":" + text(parent, "artifactId", null),
          text(parent, "version", null)).props);
    }
    Element pe = child(root, "properties");
    if (pe != null)
      for (Node n = pe.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element e) props.put(e.getTagName(), e.getTextContent().trim());
    // Put last, so project.version always equals the version asked for.
    props.put("project.version", v);
    Map<String, String> managed = new HashMap<>();
    List<Dep> deps = new ArrayList<>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element e)) continue;
      boolean mgmt = e.getTagName().equals("dependencyManagement");
      if (!mgmt && !e.getTagName().equals("dependencies")) continue;
      // getElementsByTagName searches all descendants, not only direct children.
      NodeList l = e.getElementsByTagName("dependency");
      for (int i = 0; i < l.getLength(); i++) {
        Element d = (Element) l.item(i);
        String dga = text(d, "groupId", null) + ":" + text(d, "artifactId", null);
        String dv = text(d, "version", null);
        // One substitution pass per property; a value still holding "${" after it is ignored by
        // the callers.
        if (dv != null) for (var en : props.entrySet()) dv = dv.replace("${" + en.getKey() + "}", en.getValue());
        // Import-scoped entries are not followed, so their versions never reach managed.
        if (mgmt) { if (dv != null && !"import".equals(text(d, "scope", ""))) managed.put(dga, dv); continue; }
        deps.add(new Dep(dga, dv, text(d, "type", null), text(d, "scope", "compile"),
            "true".equals(text(d, "optional", "false"))));
      }
    }
    Pom p = new Pom(packaging, deps, managed, props);
    poms.put(key, p);
    return p;
  }

  static Element child(Element e, String tag) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element c && c.getTagName().equals(tag)) return c;
    return null;
  }

  static String text(Element e, String tag, String def) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element c && c.getTagName().equals(tag)) return c.getTextContent().trim();
    return def;
  }

  // Fetches the POMs of the given g:a:v through Maven itself, in one invocation.
  static void download(Set<String> gavs) throws Exception {
    System.out.println("fetching " + gavs.size() + " POMs");
    Path dir = Files.createTempDirectory("lockdeps");
    // A throwaway project that lists each wanted POM as a pom-type dependency with a wildcard
    // exclusion, so Maven fetches exactly these and none of their dependencies.
    StringBuilder sb = new StringBuilder("<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId>"
        + "<artifactId>x</artifactId><version>1</version><dependencies>\n");
    for (String gav : gavs) {
      String[] c = gav.split(":");
      sb.append("<dependency><groupId>").append(c[0]).append("</groupId><artifactId>").append(c[1])
          .append("</artifactId><version>").append(c[2]).append("</version><type>pom</type>")
          .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
    }
    Files.writeString(dir.resolve("pom.xml"), sb + "</dependencies></project>\n");
    // mvn must be on the PATH; inheritIO shows its output in this console.
    Process pr = new ProcessBuilder("mvn", "-q", "-Dmaven.repo.local=" + REPO.toAbsolutePath(),
        "-f", dir.resolve("pom.xml").toString(), "dependency:resolve")
        .inheritIO().start();
    // A failed fetch aborts the whole run.
    if (pr.waitFor() != 0) throw new IllegalStateException("mvn failed fetching " + gavs);
  }

  // Maven-like ordering: numeric parts numerically; a qualifier (alpha, beta, rc) sorts before the release.
  static String max(String a, String b) { return cmp(a, b) >= 0 ? a : b; }
  static int cmp(String a, String b) {
    // Example: "1.0.0-rc01" against "1.0.0" splits into [1,0,0,rc01] and [1,0,0]; at the fourth
    // part "rc01" ranks 1 and the empty part ranks 2, so the release is higher.
    String[] x = a.split("[.-]"), y = b.split("[.-]");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      String p = i < x.length ? x[i] : "", q = i < y.length ? y[i] : "";
      // Differing ranks decide at once; equal ranks are compared within their kind.
      int r = rank(p) != rank(q) ? Integer.compare(rank(p), rank(q)) : compareSame(p, q);
      if (r != 0) return r;
    }
    return 0;
  }
  static int rank(String s) { // number or empty (release) > qualifier
    if (s.isEmpty() || s.matches("\\d+")) return 2;
    return 1;
  }
  static int compareSame(String p, String q) {
    // Numbers compare by value, so 1.10 is above 1.9.
    if (p.matches("\\d+") && q.matches("\\d+")) return Long.compare(Long.parseLong(p), Long.parseLong(q));
    // Example: "1.0" against "1.0.1" meets "" and "1", so the empty part loses and 1.0.1 is
    // higher.
    if (p.isEmpty() || q.isEmpty()) return p.isEmpty() ? (q.matches("\\d+") ? -1 : 1) : (p.matches("\\d+") ? 1 : -1);
    return p.compareTo(q); // alpha01 < beta01 < rc01
  }
}
