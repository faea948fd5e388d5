/*
 * Finds which main sources compile by compiling them with the in-process javac, dropping every
 * file that reports an error and repeating until a round is error-free. Maven first regenerates R
 * and the library classes and writes the compile classpath used by every round. Each file is kept
 * with its root-relative path, which becomes the exclude text written between the markers in
 * pom.xml.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import javax.tools.*;

/**
 * Finds the set of files that compile: compiles every main source (src/main/java, stubs/lib, generated R), leaves out
 * each file that has an error, repeats until a round is clean, then writes that set as the compiler's excludes in
 * pom.xml (between the EXCLUDES markers, sorted). Run from the project root: java tools/Fixpoint.java
 * (it first runs `mvn generate-sources` for R and the library classes).
 */
public class Fixpoint {
  public static void main(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    Path base = Paths.get("").toAbsolutePath(), target = base.resolve("target"), cpFile = target.resolve("compile-cp.txt");
    // clean removes the previous stamp, so the resource step always redoes its work before the
    // rounds.
    int rc = new ProcessBuilder("mvn", "-B", "-q", "clean", "generate-sources", "dependency:build-classpath",
        "-DincludeScope=compile", "-Dmdep.outputFile=" + cpFile).inheritIO().start().waitFor();
    if (rc != 0) throw new IllegalStateException("mvn generate-sources failed");
    // AAR entries are left off the classpath; their classes were already extracted into
    // target/classes, which comes first.
    String cp = target.resolve("classes") + File.pathSeparator + Arrays.stream(Files.readString(cpFile).trim()
        .split(File.pathSeparator)).filter(e -> !e.endsWith(".aar")).collect(Collectors.joining(File.pathSeparator));

    Map<Path, String> rel = new TreeMap<>(); // file -> path under its source root
    for (String root : List.of("src/main/java", "stubs/lib", "target/generated-sources/r")) {
      Path r = base.resolve(root);
      if (!Files.isDirectory(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        // Backslashes become slashes so the exclude paths match on every platform.
        s.filter(f -> f.toString().endsWith(".java")).forEach(f -> rel.put(f, r.relativize(f).toString().replace('\\', '/')));
      }
    }
    Set<Path> in = new TreeSet<>(rel.keySet());
    Path out = Files.createTempDirectory("fixpoint");
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    for (int round = 1; ; round++) {
      DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<>();
      try (StandardJavaFileManager fm = javac.getStandardFileManager(diags, null, java.nio.charset.StandardCharsets.UTF_8)) {
        // Raising -Xmaxerrs and letting javac run through flow analysis despite errors reports as
        // many failing files as possible per round; dropping a file can break files that use it,
        // hence the loop.
        javac.getTask(null, fm, diags, List.of("-d", out.toString(), "-cp", cp, "-proc:none", "-nowarn", "-implicit:none",
            "--release", "17", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW"), null,
            fm.getJavaFileObjectsFromPaths(in)).call();
      }
      Set<Path> bad = new TreeSet<>();
      for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics()) {
        if (d.getKind() != Diagnostic.Kind.ERROR) continue;
        Path f = d.getSource() == null ? null : Paths.get(d.getSource().toUri());
        // An error not tied to a file in the set cannot be cured by leaving files out, so the run
        // stops.
        if (f == null || !in.contains(f)) throw new IllegalStateException("error outside a source file: " + d);
        bad.add(f);
      }
      System.out.printf("round %d: %d files, %d with errors%n", round, in.size(), bad.size());
      if (bad.isEmpty()) break;
      for (Path f : bad)
        if (f.startsWith(base.resolve("target"))) throw new IllegalStateException("generated R does not compile: " + f);
      in.removeAll(bad);
    }

    // Every file dropped in any round, as its root-relative path such as a/b/C.java, the form the
    // resource step reads back from the pom.
    List<String> ex = rel.keySet().stream().filter(f -> !in.contains(f)).map(rel::get).sorted().collect(Collectors.toList());
    Path pom = base.resolve("pom.xml");
    String p = Files.readString(pom), b = "<!-- EXCLUDES BEGIN", e = "<!-- EXCLUDES END -->";
    // i is the start of the line after the BEGIN marker's line and j the start of the END marker's
    // line; everything between is replaced.
    int i = p.indexOf('\n', p.indexOf(b)) + 1, j = p.lastIndexOf('\n', p.indexOf(e)) + 1;
    // The whitespace before the END marker sets the indent of each exclude line.
    String indent = p.substring(j, p.indexOf(e));
    Files.writeString(pom, p.substring(0, i) + ex.stream().map(x -> indent + "<exclude>" + x + "</exclude>\n")
        .collect(Collectors.joining()) + p.substring(j));
    // Counts the excludes that come from src/main/java rather than stubs/lib or generated R.
    long src = ex.stream().filter(x -> Files.exists(base.resolve("src/main/java").resolve(x))).count();
    System.out.printf("excluded %d files (%d under src/main/java); compiled %d; %.0f s%n", ex.size(), src, in.size(),
        (System.currentTimeMillis() - t0) / 1000.0);
  }
}
